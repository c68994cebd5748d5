/*
 * Draws one line of text that moves from right to left across the view in an endless loop. Its
 * position comes from elapsed uptime, not from a fixed step per frame. init measures the text and
 * the available width, falling back to the screen width before layout, and onSizeChanged and
 * onTextChanged keep both numbers current. startScroll records the start time and switches onDraw
 * to custom drawing, which requests a new frame on every draw until stopScroll returns drawing to
 * TextView.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 单行跑马灯文字（公告）：调用 init 量好文字和宽度后，startScroll 让文字从右向左循环滚动
 */
public class AutoScrollTextView extends TextView {

    /**
     * 滚动速度，dp/秒
     */
    private static final float SPEED_DP_PER_SECOND = 40f;

    private String text = "";
    private float textLength;
    private float viewWidth;
    /**
     * While true, onDraw replaces TextView's own drawing.
     */
    private boolean isStarting;
    private long startTime;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 量出当前文字的长度和可滚动的宽度；还没布局时用屏幕宽度
     */
    public void init(WindowManager windowManager) {
        text = getText() == null ? "" : getText().toString();
        textLength = getPaint().measureText(text);
        viewWidth = getWidth();
        if (viewWidth == 0 && windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            viewWidth = metrics.widthPixels;
        }
    }

    public void startScroll() {
        isStarting = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            viewWidth = w;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        this.text = text == null ? "" : text.toString();
        textLength = getPaint().measureText(this.text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isStarting) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centers the ascent-to-descent height of the text in the padded area; ascent is negative,
        // so subtracting it moves the baseline down from the top of the text box.
        float baseline = getPaddingTop() + (contentHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;

        // 文字从右边缘进入，完全移出左边缘后重新开始
        float cycle = viewWidth + textLength;
        float speed = SPEED_DP_PER_SECOND * getResources().getDisplayMetrics().density / 1000f;
        // For example, at density 2 the speed is 0.08 px per ms. With viewWidth 1000 and
        // textLength 200 the cycle is 1200, so after 5000 ms the distance is 400 and the text
        // starts at x 600, and at 15000 ms it wraps back to 0. A zero cycle would give NaN from
        // the float remainder, so the distance is held at 0.
        float distance = cycle > 0 ? ((SystemClock.uptimeMillis() - startTime) * speed) % cycle : 0;
        canvas.drawText(text, viewWidth - distance, baseline, paint);
        // Asks for the next frame, which keeps the loop going without a timer; once isStarting is
        // false the early return skips this.
        postInvalidateOnAnimation();
    }
}
