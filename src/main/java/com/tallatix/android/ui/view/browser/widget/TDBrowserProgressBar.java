/*
 * Progress bar for page loading that mixes real progress with a simulated climb, and draws a
 * loading image inside the filled part. A reset to 0 starts a 1.5 second animation that pushes
 * progress toward 80 without ever lowering it, while real values from setProgress move the bar
 * past that. onDraw reads the current progress on each frame to place the image. show and hide
 * share the fade animation, and setShowEnabled(false) hides the bar and turns both into no-ops.
 */
package com.tallatix.android.ui.view.browser.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.ui.widget.AnimUtils;

/**
 * 类描述：BrowserProgress条
 */
public class TDBrowserProgressBar extends ProgressBar {
    private ValueAnimator progressAnimator;
    private int screenWidth;
    private RectF progressRect = new RectF();
    private Bitmap loadingBitmap;
    private boolean mShowEnable = true;

    public TDBrowserProgressBar(Context context) {
        super(context);
        init();
    }

    public TDBrowserProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The screen width is read once here, so onDraw scales against the width at creation time
     * rather than the view's own width.
     */
    private void init() {
        screenWidth = ScreenUtils.getScreenWidth();
        Resources res = getContext().getResources();
        loadingBitmap = BitmapFactory.decodeResource(res, R.drawable.browser_loading);

    }

    // 模拟加载进度：超过 70 之后增长放慢
    private void animateProgress() {
        // The animator is built once and reused; later calls cancel the running one and start it
        // again from 0.
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(0, 150);
            progressAnimator.setDuration(1500);
            progressAnimator.setInterpolator(new DecelerateInterpolator(0.5f));
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int progress = Integer.parseInt(animation.getAnimatedValue().toString());
                    // Values above 70 are compressed by a factor of 8, so the raw range 70..150
                    // maps to 70..80; for example, a raw value of 110 gives (110 - 70) / 8 + 70 =
                    // 75, and the end value 150 gives 80.
                    if (progress > 70) {
                        progress = (progress - 70) / 8 + 70;
                    }
                    // The simulated value is applied only when it does not go below the current
                    // progress, so a higher real value is never pulled back. The call goes to
                    // super so that it skips the filtering in the override.
                    if (progress >= getProgress()) {
                        TDBrowserProgressBar.super.setProgress(progress);
                    }
                }
            });
        } else {
            progressAnimator.cancel();
        }
        progressAnimator.start();
    }

    @Override
    public void setProgress(int progress) {
        // 100 is always applied; 0 resets the bar and starts the simulation; values up to 80 are
        // applied only when they raise progress; values above 80 are always applied, even if that
        // lowers the bar.
        if (progress == 100) {
            super.setProgress(100);
        } else if (progress == 0) {
            super.setProgress(0);
            animateProgress();
        } else if ((progress <= 80 && progress > getProgress()) || (progress > 80)) {
            super.setProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadingBitmap != null) {
            int progress = getProgress();
            // w is the right edge of the filled part in pixels, and x moves at half that rate. For
            // example, with screenWidth 1080, progress 50 and max 100, w = 540 and x = 270.
            int w = screenWidth * progress / getMax();
            float x = screenWidth / 2f * progress / 100;
            // The image keeps its natural width while it fits before w. Otherwise it is squeezed
            // to end at w. With a 100 px image and the example above, 370 <= 540, so the image
            // spans 270..370.
            if (x + loadingBitmap.getWidth() <= w) {
                progressRect.set(x, 0, loadingBitmap.getWidth() + x, getHeight());
            } else {
                progressRect.set(x, 0, w, getHeight());
            }
            canvas.drawBitmap(loadingBitmap, null, progressRect, null);
        }
    }

    private AlphaAnimation fadeAnimation;

    public void show() {
        if(!mShowEnable){
            return;
        }
        // Cancelling a pending fade-out from hide stops it from hiding the bar again after it has
        // been made visible here.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (!mShowEnable) {
            return;
        }
        // The returned animation is kept so that a later show can cancel it.
        fadeAnimation = AnimUtils.fadeOut(TDBrowserProgressBar.this, 200, null, true);
    }

    public void setShowEnabled(boolean enabled){
        mShowEnable = enabled;
        if (!mShowEnable){
            setVisibility(GONE);
        }
    }
}
