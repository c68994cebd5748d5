/*
 * Shows a bottom sheet with a member-reading introduction and one of two actions chosen by type.
 * TYPE_GET_MEMBER shows the get-member button, and any other value, including TYPE_LOGIN, shows
 * the login button. Login marks is_show_getmember as true and opens a FastLoginDialog on the same
 * activity. Get-member opens the level-up dialog. Every action, close included, then dismisses
 * this dialog.
 */
package com.tallatix.android.ui.theme.dialog;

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
import com.tallatix.android.ui.view.base.BaseActivity;

public class MemberReadBottomDialog extends TransparentBaseDialog {

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_GET_MEMBER = 1;
    private BaseActivity activity;
    private TextView loginButton, introView, getMemberButton;
    /**
     * Read only in bindViews, so changing it after onCreate has no visible effect.
     */
    private int type;

    public MemberReadBottomDialog(BaseActivity activity, int type) {
        super(activity, R.style.TANCStyle);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_read_bottom_dialog);
        bindViews();
        applyWindowLayout(getWindow());
    }

    public void bindViews() {
        loginButton = findViewById(R.id.bottom_dialog_login);
        getMemberButton = findViewById(R.id.bottom_dialog_getmember);
        introView = findViewById(R.id.bottom_dialog_intro);
        // The intro text is formatted with the current member reward value from the application's
        // data manager.
        String content = activity.getResources().getString(R.string.read_bottom_member_dialog, ApplicationData.instance.getDataManager().getMemberReceiveValue());
        introView.setText(content);

        // Exactly one action button is visible. For example, a type of 0 or any value other than 1
        // shows login.
        if (type == TYPE_GET_MEMBER) {
            getMemberButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            getMemberButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.dialog_close).setOnClickListener(this::onCloseClicked);

        loginButton.setOnClickListener(this::onLoginClicked);

        getMemberButton.setOnClickListener(this::onGetMemberClicked);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onLoginClicked(View v) {
        SP.INSTANCE.setValue("is_show_getmember", true);
        // The login sheet is shown before this one is dismissed, both on the same activity.
        new FastLoginDialog(activity).show();
        dismiss();
    }

    private void onGetMemberClicked(View v) {
        DialogHelper.showLevelUpDialog(activity);
        dismiss();
    }

    /**
     * Returns early with no window. Otherwise the sheet is pinned to the bottom at full width with
     * wrapped height.
     */
    public void applyWindowLayout(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.BookShelf_bottom_DialogAnimation);
    }

}
