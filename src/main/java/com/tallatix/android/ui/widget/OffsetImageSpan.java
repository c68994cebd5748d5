/*
 * Image span drawn with baseline alignment and then moved vertically by an amount proportional to
 * the font descent.
 */
package com.tallatix.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 可上下微调位置的图片span。
 * 图片底边默认落在文字基线上；offset 为字体下沉高度（descent）的百分比：
 * 正数向下移（100 时底边与 descent 对齐），负数向上移（-100 时底边高出基线一个 descent）。
 */
public class OffsetImageSpan extends ImageSpan {

    private final int offset;

    public OffsetImageSpan(Drawable drawable, int offset) {
        super(drawable, ALIGN_BASELINE);
        this.offset = offset;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Integer arithmetic: descent 8 and offset 50 give 8 * 50 / 100 = 4 pixels down, and
        // offset -50 gives -4.
        int shift = fm.descent * offset / 100;
        // y is the baseline, so y - bounds.bottom puts the drawable's bottom on it before the
        // shift; getSize is not overridden, so the measured line height does not include the
        // shift.
        int transY = y - drawable.getBounds().bottom + shift;
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
