/*
 * Text button drawn in one of three looks chosen from two fields: progress, clamped to 0..100, and
 * inUse. Progress strictly between 0 and 100 counts as loading and takes precedence over inUse: a
 * partly filled rounded rectangle is drawn and the text becomes the percentage. Otherwise an
 * outline is drawn when in use and a solid fill when not. setProgress and setStatus both refresh
 * the text colour and redraw, and setStatus resets progress to 0, which ends loading.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;

/**
 * 带下载进度的按钮（字体“使用/使用中”）。
 * 进度在 1~99 之间为加载中：按钮按进度填充并显示百分比；setStatus 设置结束后的状态和文字。
 */
public class ProgressButton extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Corner radius of 14dp converted to pixels once, at construction.
     */
    private final float radius;
    /**
     * Border width of 1dp in pixels, also used to inset the drawn rectangle.
     */
    private final float strokeWidth;
    /**
     * Kept within 0..100 by setProgress.
     */
    private int progress;
    private boolean inUse;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setGravity(Gravity.CENTER);
        // Gives the starting state, not loading and not in use, its text colour.
        updateTextColor();
    }

    /**
     * 设置按钮状态并结束加载
     *
     * @param inUse 是否为“使用中”（置灰）
     * @param text  按钮文字
     */
    public void setStatus(boolean inUse, String text) {
        this.inUse = inUse;
        this.progress = 0;
        setText(text);
        updateTextColor();
        invalidate();
    }

    /**
     * 下载进度 0~100，1~99 时显示为加载中
     */
    public void setProgress(int progress) {
        // Clamping turns -5 into 0 and 150 into 100, and both of those end loading.
        this.progress = Math.max(0, Math.min(100, progress));
        if (isLoading()) {
            // Text changes only while loading; at 0 or 100 the current text is left as it is.
            setText(this.progress + "%");
        }
        updateTextColor();
        invalidate();
    }

    public boolean isLoading() {
        return progress > 0 && progress < 100;
    }

    private void updateTextColor() {
        int color;
        if (isLoading()) {
            color = R.color.progress_button_loading_text;
        } else if (inUse) {
            color = R.color.progress_button_in_use;
        } else {
            color = R.color.progress_button_text;
        }
        // color holds a resource id until it is resolved here.
        setTextColor(ContextCompat.getColor(getContext(), color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2f;
        // Inset by half the stroke so the 1dp border lies entirely inside the view instead of
        // being cut at its edges.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        int accent = ContextCompat.getColor(getContext(), R.color.progress_button_color);
        if (isLoading()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.progress_button_progress));
            canvas.save();
            // The clip limits the fill to the left share of the width: progress 40 on a 200px
            // button ends the fill at x = 80.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
            // The border is drawn after the restore, without the clip, so it outlines the whole
            // button over the fill.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(accent);
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else if (inUse) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.progress_button_in_use));
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accent);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // super draws the text last, on top of the shapes.
        super.onDraw(canvas);
    }
}
