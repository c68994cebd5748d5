/*
 * A loading dialog that showAndStart drives with three effects. A 15-second CountDownTimer swaps
 * among three tips, and a 15-second animation shows a percentage that settles on a random figure.
 * A spinner alternates between a LoadingArcDrawable turn and a 450 ms spin of the play icon, each
 * starting the other past 270 degrees, until the stopped flag is set. The cancel button runs the
 * callback, then cancelAndDismiss; back calls cancelAndDismiss alone, which cancels the timer and
 * every animator before dismissing.
 */
package com.tallatix.android.component.ad.reward.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class RewardProgressDialog extends TransparentBaseDialog {

    public static final String TAG = "TADU";

    private Context context;
    private TextView contentText;
    private TextView percentText;
    private ImageView iconView;
    private ImageView playView;
    private LoadingArcDrawable spinner;
    private Runnable callback;

    private CountDownTimer timer;
    private ValueAnimator progressAnimator;
    private ValueAnimator rotateAnimator;

    /**
     * Makes each icon spin start the next arc turn only once; rotateIcon resets it at the start of
     * each spin.
     */
    private boolean rotationDone = false;
    /**
     * Set by stopLoading and checked by startRotation, so the arc and icon chain ends at the next
     * handoff.
     */
    private boolean stopped = false;
    private List<String> tips = Arrays.asList(
            "视频加载中，离免广告只差几秒等待",
            "正在努力加载视频哦，请不要走开",
            "静等几秒，视频不出来可关闭重试哦");

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public RewardProgressDialog(Context context) {
        this(context, R.style.TANUNCStyle);
    }


    public RewardProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startCountdown() {
        cancelTimer();
        timer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Counts elapsed whole seconds. For example, with 9400 ms left, 9400 / 1000 = 9
                // and second = 6, which shows the second tip. Seconds up to 5 show the first tip,
                // 6 to 10 the second, and above 10 the third.
                int second = 15 - (int) (millisUntilFinished / 1000);
                if (second <= 5) {
                    contentText.setText(tips.get(0));
                } else if (6 <= second && second <= 10) {
                    contentText.setText(tips.get(1));
                } else {
                    contentText.setText(tips.get(2));
                }
            }

            // Nothing is done on finish, so the third tip stays on screen after 15 seconds.
            public void onFinish() {

            }
        };
        timer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_center_reward_video_progress_layout);
        bindViews();
    }

    private void bindViews() {
        contentText = findViewById(R.id.txt_content);
        percentText = findViewById(R.id.txt_percent);
        iconView = findViewById(R.id.img_vedio_icon);
        playView = findViewById(R.id.img_vedio_play);
        spinner = new LoadingArcDrawable(Color.parseColor("#ffdf45"));
        iconView.setImageDrawable(spinner);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
    }

    /**
     * The callback runs before the timer and animations stop and the dialog closes.
     */
    private void onCancelClick(View v) {
        if (callback != null) {
            callback.run();
        }
        cancelAndDismiss();
    }

    @Override
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.context != null && this.context instanceof BookActivity) {
            CommonUtils.setStatusBarFlags(getWindow(), ((BookActivity) this.context).getReaderSettings().isStatebar());
        }
    }

    public void cancelAndDismiss() {
        cancelTimer();
        stopLoading();
        dismiss();
    }

    /**
     * The timer starts before show and the animations after it. startLoading needs the views bound
     * in onCreate, which Dialog.show runs on first display.
     */
    public void showAndStart() {
        startCountdown();
        show();
        startLoading();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndDismiss();
    }

    private void startLoading() {
        // Cleared here so a dialog stopped earlier can run its spinner chain again.
        stopped = false;
        startRotation();
        animateProgress();
    }

    // The arc spinner and the play icon rotation trigger each other in turn until stopped.
    private void startRotation() {
        if (!stopped) {
            spinner.startAnimation(this::onRotationFinished);
        }
    }

    private void onRotationFinished() {
        rotateIcon();
    }

    /**
     * stopped is set before anything is cancelled, so any later handoff into startRotation does
     * nothing.
     */
    private void stopLoading() {
        stopped = true;
        spinner.stopAnimation();
        stopRotation();
        stopProgress();
    }

    /**
     * The icon animator is built once and reused until stopRotation drops it. Its listener calls
     * startRotation, which continues the chain only while stopped is false.
     */
    private void rotateIcon() {
        rotationDone = false;

        if (rotateAnimator == null) {
            // Animates the rotation property of the play icon from 0 to 360 degrees.
            rotateAnimator = ObjectAnimator.ofFloat(playView, "rotation", 0f, 360f);
            rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimator.setDuration(450);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if ((Float) animation.getAnimatedValue() > 270 && !rotationDone) {
                        startRotation();
                        rotationDone = true;
                    }
                }
            });
        }
        rotateAnimator.start();
    }

    // Simulated loading percentage; it stops at a random value from 85 to 93.
    private void animateProgress() {

        Random random = new Random();
        int[] cVals = new int[]{1, 3, 5, 7};
        int finishPro = 85 + random.nextInt(9);

        PropertyValuesHolder animHolder = PropertyValuesHolder.ofInt(TAG, 0, 99);
        // A new animator is built on every call, unlike the reused icon animator.
        progressAnimator = new ValueAnimator();
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.setValues(animHolder);
        progressAnimator.setDuration(15000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int pro = (Integer) animation.getAnimatedValue(TAG);

                // Frames at 0 show 1%, so the text never reads 0%.
                if (pro <= 0) {
                    percentText.setText("1%");
                }

                if (0 < pro && pro < 85) {
                    // A divisor from 1, 3, 5 and 7 is drawn on every frame, and the text changes
                    // only when pro divides by it, so the figure jumps irregularly. For example,
                    // pro 21 updates with 1, 3 or 7 but not with 5.
                    if (pro % cVals[random.nextInt(cVals.length)] == 0) {
                        percentText.setText(pro + "%");
                    }
                }

                // From 85 on, every frame shows the fixed finishPro, so the figure stays there
                // while the animation runs on toward 99.
                if (pro >= 85) {
                    percentText.setText(finishPro + "%");
                }
            }
        });
        progressAnimator.start();
    }

    private void stopRotation() {
        // Clears any view animation on the icon and cancels a running animator. The field is
        // nulled so the next rotateIcon builds a new one.
        playView.clearAnimation();
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        rotateAnimator = null;
    }

    private void stopProgress() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        progressAnimator = null;
    }
}
