/*
 * Draws a stroked arc that spins while it grows and then shrinks. A single ValueAnimator sweeps an
 * int from 0 to 360 over 1.5 seconds. Each frame sets the rotation and sweep fields and calls
 * invalidateSelf, so draw rotates the canvas about the centre of the bounds and paints the arc
 * from the top. The caller's Runnable fires once per turn after the rotation passes 270, which
 * lets a caller chain the next step. The finished flag enforces that once-per-turn rule and is
 * reset on every start.
 */
package com.tallatix.android.component.ad.reward.dialog;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

public class LoadingArcDrawable extends Drawable {
    public static final String TAG = "ROTATE";

    private Paint paint;
    int sweepAngle = 0;
    private int rotation;
    private boolean finished = false;
    private ValueAnimator animator;
    private PropertyValuesHolder holder;

    public LoadingArcDrawable(int color) {
        super();
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(6);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.rotate(rotation, getBounds().left + getBounds().width() / 2, getBounds().top + getBounds().height() / 2);
        // The oval is inset 10 pixels from each bound edge, which keeps the 6-pixel stroke inside
        // the bounds; -90 starts the arc at twelve o'clock.
        canvas.drawArc(new RectF(getBounds().left + 10f,
                        getBounds().top + 10f,
                        getBounds().right - 10f,
                        getBounds().bottom - 10f),
                -90,
                sweepAngle,
                false,
                paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Starts one turn of the arc; the callback runs once the rotation passes 270 degrees.
     */
    public void startAnimation(Runnable callback) {

        finished = false;

        // The animator and its listener are built only while the field is null. A later call with
        // a different Runnable keeps running the one captured first, until stopAnimation clears
        // the field.
        if (animator == null) {
            animator = new ValueAnimator();
            holder = PropertyValuesHolder.ofInt(TAG, 0, 360);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setValues(holder);
            animator.setDuration(1500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (Integer) animation.getAnimatedValue(TAG);
                    // Worked values: at rotation 30 the sweep is held at 20 so a short arc always
                    // shows; at 120 the sweep is 120; at 300 it is 60. The arc therefore widens to
                    // a half circle at 180 and then narrows again.
                    if (rotation < 40) {
                        sweepAngle = 20;
                    } else if (rotation < 180) {
                        sweepAngle = rotation;
                    } else {
                        sweepAngle = 360 - rotation;
                    }
                    invalidateSelf();

                    if (rotation > 270 && !finished) {
                        callback.run();
                        finished = true;
                    }
                }
            });
        }

        animator.start();
    }

    public void stopAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }
}
