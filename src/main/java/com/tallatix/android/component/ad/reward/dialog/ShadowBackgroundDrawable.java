/*
 * Paints a white rounded rectangle over a translucent rounded shadow whose blur and offset are 5
 * dp each. applyTo installs it as a view's background and turns on software layering. setBounds
 * rebuilds both rectangles from the new bounds, so draw depends on bounds having been set.
 * setAlpha and setColorFilter change only the shadow paint, so the white fill is unaffected by
 * them.
 */
package com.tallatix.android.component.ad.reward.dialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.tallatix.android.common.util.CommonUtils;

public class ShadowBackgroundDrawable extends Drawable {

    private RectF shadowRect;
    private RectF contentRect;
    /**
     * The four sizes are converted from dp to pixels once, when the drawable is created.
     */
    private int shadowRadius = CommonUtils.dpToPx(5);
    private int cornerRadius = CommonUtils.dpToPx(5);
    private int shadowDx = CommonUtils.dpToPx(5);
    private int shadowDy = CommonUtils.dpToPx(5);
    private Paint shadowPaint;
    private Paint fillPaint;
    private int fillColor = Color.WHITE;
    /**
     * An ARGB colour with alpha 0x4d, about 30 percent opaque; the same value colours both the
     * shadow paint and its layer.
     */
    private int shadowColor = Color.parseColor("#4dffc72c");

    public ShadowBackgroundDrawable() {
        shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Both rectangles are inset by shadowRadius and shifted back by shadowDx and shadowDy.
        // With all three at 5 dp, the left and top edges stay on the bounds, while the right and
        // bottom edges move in by 10 dp. That gap holds the shadow, which the layer casts 5 dp
        // right and down with a 5 dp blur.
        contentRect = new RectF(left + shadowRadius - shadowDx, top + shadowRadius - shadowDy, right - shadowRadius - shadowDx, bottom - shadowRadius - shadowDy);
        shadowRect = new RectF(left + shadowRadius - shadowDx, top + shadowRadius - shadowDy, right - shadowRadius - shadowDx, bottom - shadowRadius - shadowDy);
    }

    public static void applyTo(View view) {
        ShadowBackgroundDrawable drawable = new ShadowBackgroundDrawable();
        // Paint shadow layers are drawn only with software rendering.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The shadow rectangle is drawn first, so the white fill covers it and only the offset
        // blur shows.
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
