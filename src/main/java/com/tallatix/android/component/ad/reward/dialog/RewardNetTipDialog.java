/*
 * A two-button prompt with a remember box whose state is read and written through SP.INSTANCE
 * under key_net_tip_remember_me. The box starts from the stored value. Later only closes the
 * dialog. Continue closes it, stores true if the box is ticked, then runs the callback, so
 * setCallback must have been called before the user can press continue.
 */
package com.tallatix.android.component.ad.reward.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.reader.BookActivity;

public class RewardNetTipDialog extends TransparentBaseDialog {
    private Context context;
    private CheckBox rememberCheckBox;
    private Runnable callback;

    public RewardNetTipDialog(Context context) {
        this(context, R.style.TANUNCStyle);
    }

    public RewardNetTipDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bottom_reward_video_net_tig_layout);

        bindViews();
    }

    @Override
    public void show() {
        // The window is kept unfocusable only while it is attached, then focus is allowed again,
        // so it appears without taking focus first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only when the dialog is shown from a BookActivity do the status bar flags of its window
        // follow the reader's status-bar setting.
        if (this.context != null && this.context instanceof BookActivity) {
            CommonUtils.setStatusBarFlags(getWindow(), ((BookActivity) this.context).getReaderSettings().isStatebar());
        }
    }

    private void bindViews() {
        rememberCheckBox = findViewById(R.id.readme_checked);
        rememberCheckBox.setChecked(SP.INSTANCE.getBooleanValue("key_net_tip_remember_me"));

        findViewById(R.id.btn_later_say).setOnClickListener(this::onLaterClick);
        findViewById(R.id.btn_continue_see).setOnClickListener(this::onContinueClick);
    }

    private void onLaterClick(View view) {
        dismiss();
    }

    private void onContinueClick(View view) {
        dismiss();

        // Only a ticked box writes; unticking never writes false, so once true is stored the box
        // opens ticked on every later show.
        if (rememberCheckBox.isChecked()) {
            SP.INSTANCE.setValue("key_net_tip_remember_me", true);
        }
        callback.run();
    }
}
