/*
 * Shows a bottom sheet of login options. Each option starts its flow through DialogHelper or
 * LoginActivity and then dismisses the dialog. The member_receive text, when the layout has it, is
 * filled with the member reward value from the application's data manager. Only the close button
 * writes false to the is_show_getmember preference, which MemberReadBottomDialog sets to true
 * before opening this dialog.
 */
package com.tallatix.android.ui.theme.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * @des 快速登录弹出框
 */

public class FastLoginDialog extends TransparentBaseDialog implements View.OnClickListener{

    BaseActivity activity;

    public FastLoginDialog(Activity activity) {
        super(activity);
        // Callers must pass a BaseActivity. Any other Activity fails this cast with a
        // ClassCastException at construction.
        this.activity = (BaseActivity) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.fast_login_dialog);
        applyWindowLayout(getWindow());
        initViews();
    }


    private void initViews(){
        findViewById(R.id.login_dialog_close).setOnClickListener(this);
        findViewById(R.id.login_dialog_wechat).setOnClickListener(this);
        findViewById(R.id.login_dialog_qq).setOnClickListener(this);
        findViewById(R.id.login_dialog_sina).setOnClickListener(this);
        findViewById(R.id.login_dialog_phone).setOnClickListener(this);
        TextView memberReceiveTv = findViewById(R.id.member_receive);
        // Skipped when the inflated layout has no member_receive view.
        if (memberReceiveTv != null){
            memberReceiveTv.setText(activity.getString(R.string.member_receive, ApplicationData.instance.getDataManager().getMemberReceiveValue()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_dialog_close:
                // Only an explicit close clears the flag. The login buttons dismiss the dialog
                // without touching it.
                SP.INSTANCE.setValue("is_show_getmember", false);
                dismiss();
                break;
            case R.id.login_dialog_wechat:
                // Each third-party login is started with an empty string as its second argument,
                // and the dialog is closed without waiting for the result.
                DialogHelper.loginWithWechat(activity, "");
                dismiss();
                break;
            case R.id.login_dialog_qq:
                DialogHelper.loginWithQQ(activity, "");
                dismiss();
                break;
            case R.id.login_dialog_sina:
                DialogHelper.loginWithWeibo(activity, "");
                dismiss();
                break;
            case R.id.login_dialog_phone:
                // Phone login opens LoginActivity from the host activity.
                Intent intentlongin = new Intent(activity, LoginActivity.class);
                activity.startActivity(intentlongin);
                dismiss();
                break;
        }
    }

    private void applyWindowLayout(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Full width, with the height wrapping the options and the sheet pinned to the bottom
        // edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.BookShelf_bottom_DialogAnimation);
    }
}
