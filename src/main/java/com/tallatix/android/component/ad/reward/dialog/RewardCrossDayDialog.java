/*
 * Shows a notice with a fixed title and message about the reward-video day changing. It runs an
 * optional callback once the user closes it, by the button or by the back key.
 */
package com.tallatix.android.component.ad.reward.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;

/**
 * 激励视频日期发生变化时的提示框
 */
public class RewardCrossDayDialog extends TransparentBaseDialog {
    private Context context;
    private Runnable callback;

    public RewardCrossDayDialog(Context context) {
        this(context, R.style.TANUNCStyle);
    }

    public RewardCrossDayDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_reward_video_cross_day);

        ((TextView) findViewById(R.id.title)).setText("温馨提示");

        ((TextView) findViewById(R.id.myTextDesc)).setText("亲爱的用户，新的一天开始了，每日任务将会清零重新计算，您今天的累计观看次数可能会改变哦。");

        Button continueButton = findViewById(R.id.btn_continue_see);
        continueButton.setText("我知道了");
        continueButton.setOnClickListener(this::onContinueClick);
    }

    private void onContinueClick(View v) {
        dismissWithCallback();
    }

    /**
     * The base handling runs first, then dismissWithCallback, so back runs the callback just as
     * the button does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissWithCallback();
    }

    /**
     * Dismisses before running the callback; with no callback set, it only closes.
     */
    private void dismissWithCallback() {
        dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The window is unfocusable only while super.show() attaches it and is made focusable right
     * after. It therefore appears without taking focus during attachment, then takes touch and key
     * input as usual.
     */
    @Override
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
