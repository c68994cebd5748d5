/*
 * An ImageSpan that aligns its drawable with the surrounding text. getSize sets the line's font
 * metrics around the drawable's height plus padding. draw places the drawable in the middle of the
 * line box that the text layout passes in.
 */
package com.tallatix.android.ui.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图片与文字对其的span
 **/

public class CenteredImageSpan extends ImageSpan {

    private int padding;

    public CenteredImageSpan(Drawable b, float padding) {
        super(b);
        // Padding is truncated to whole pixels; 2.7 becomes 2.
        this.padding = (int) padding;
    }

    public CenteredImageSpan(Drawable b, int verticalAlignment, float padding) {
        super(b, verticalAlignment);
        this.padding = (int) padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // Metrics are only written when the layout asks for them by passing a non-null fm.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // A quarter of the font height shifts the drawable relative to the text. For a
            // drawable of 40 and a font of 20, this gives centerY 15.
            int centerY = drHeight / 2 - fontHeight / 4;

            // With drawable 40, font 20 and padding 0, ascent is −25 and descent is 15, so the
            // line spans exactly the drawable's 40 pixels. Padding widens both sides.
            fm.ascent = -drHeight / 2 - fontHeight / 4 - padding;
            fm.top = fm.ascent;
            fm.bottom = centerY + padding;
            fm.descent = drHeight / 2 - fontHeight / 4 + padding;

        }
        // The width is the bounds' right edge, so bounds must be set before the span is measured.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // The bounds' bottom is taken as the height, which assumes the bounds start at top 0.
        int drHeight = b.getBounds().bottom;
        // Centres the drawable in the line box. With top 0, bottom 60 and height 40, transY is 10.
        int transY = (bottom - top - drHeight) / 2 + top ;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }
}
