/*
 * Keeps a single line of text within the view's width by shrinking the text size one pixel at a
 * time, from a remembered maximum down to about half of it. The maximum is captured in the
 * constructor and again on every setTextSize call. Text changes, width changes and size changes
 * all rerun refitText. refitText writes its result through super.setTextSize, so the fitted size
 * never replaces the remembered maximum.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 字号自适应的单行文字：放不下时逐步缩小字号（不小于设定字号的一半），放得下时用原字号
 */
public class TDFontFitTextView extends TextView {

    /**
     * Text size in pixels as last set through the constructor or setTextSize; the fit always
     * starts from here.
     */
    private float maxTextSize;
    private float minTextSize;
    private final Paint testPaint = new Paint();

    public TDFontFitTextView(Context context) {
        this(context, null);
    }

    public TDFontFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDFontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
        minTextSize = maxTextSize / 2f;
        setMaxLines(1);
    }

    private void refitText(String text, int width) {
        // Compound padding covers the padding plus any compound drawables, so only the space left
        // for the glyphs counts.
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // During construction the width is still 0, so this return also keeps refitText from
        // reaching testPaint or using maxTextSize before those fields are set.
        if (available <= 0) {
            return;
        }
        testPaint.set(getPaint());
        float size = maxTextSize;
        testPaint.setTextSize(size);
        // Example: max 40px, min 20px, text 300px wide at 40px, 250px available; the size drops
        // 39, 38, ... until it fits or is no longer above 20. At the smallest size the text can
        // still overflow.
        while (size > minTextSize && testPaint.measureText(text) > available) {
            size -= 1f;
            testPaint.setTextSize(size);
        }
        // Skips a redundant size change when the fitted size is already in use.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        minTextSize = maxTextSize / 2f;
        refitText(getText().toString(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the fit, so height-only changes are ignored.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
