/*
 * Tells the user that reading is free of ads for a number of minutes given by
 * TDAdvertUtil.getLimitTimeFreeAdvertCacheTime. It runs an optional callback once the user closes
 * it, by the button or by the back key. Like the other dialogs here, it attaches its window
 * without focus and copies the reader's status-bar setting when hosted by a BookActivity.
 */
package com.tallatix.android.component.ad.reward.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.sdk.utils.TDAdvertUtil;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.reader.BookActivity;

public class RewardNoAdDialog extends TransparentBaseDialog {
    private Context context;
    private Runnable callback;

    public RewardNoAdDialog(Context context) {
        this(context, R.style.TANUNCStyle);
    }

    public RewardNoAdDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_reward_video_no_ad_tig);

        ((TextView) findViewById(R.id.myTextDesc)).setText(buildMessage());

        findViewById(R.id.btn_continue_see).setOnClickListener(this::onContinueClick);
    }

    private void onContinueClick(View v) {
        dismissWithCallback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The callback runs on back as well as on the button, after the base back handling.
        dismissWithCallback();
    }

    /**
     * Dismisses first, then runs the callback if one is set; a null callback just closes the
     * dialog.
     */
    private void dismissWithCallback() {
        dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void show() {
        // The window is unfocusable only while super.show() attaches it, then focusable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied only under a BookActivity, where the window's status bar follows the reader's
        // setting.
        if (this.context != null && this.context instanceof BookActivity) {
            CommonUtils.setStatusBarFlags(getWindow(), ((BookActivity) this.context).getReaderSettings().isStatebar());
        }
    }

    /**
     * %s inserts the minutes in string form whatever type the call returns; the text is built
     * once, in onCreate.
     */
    private String buildMessage() {
        return String.format("现在起%s分钟内，您可享受在阅读器内阅读免广告打扰特权", TDAdvertUtil.getLimitTimeFreeAdvertCacheTime());
    }
}
