/*
 * An ImageView that drops to half opacity while pressed, by overriding setPressed, which touch
 * handling calls on press and release.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变半透明的图片按钮
 */
public class TransparentImageView extends ImageView {

    private static final float PRESSED_ALPHA = 0.5f;

    public TransparentImageView(Context context) {
        super(context);
    }

    public TransparentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // This sets the whole view's alpha on every press change, so an alpha set elsewhere, such
        // as 0.8, becomes 1 after the first release.
        setAlpha(pressed ? PRESSED_ALPHA : 1f);
    }
}
