/*
 * Rectangle GradientDrawable styled either as a filled shape or as a one-dp outline in a single
 * colour, which also carries the text colour that goes with that style. Factory.fromAttributes
 * styles a new drawable from layout attributes, while Factory.create returns an unstyled one for
 * applyStyleRes or applyStyleType to style. Both attribute paths go through apply, which takes an
 * explicit background colour or else the colour of the button type. Every path ends in
 * applyColors, which sets the radius, fill, stroke and mTextColor together and can restyle the
 * same drawable any number of times.
 */
package com.tallatix.android.ui.theme.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;

/**
 * TDButton 的背景：圆角矩形，实心（主色填充、白字）或描边（主色边框、主色文字）。
 * 颜色来自 R.styleable.TDButton 的属性、style 资源或预设的样式类型（TDButton.STYLE_1..4）。
 * 按下、禁用的效果由 TDButton 通过透明度处理。
 */
public class TDButtonDrawable extends GradientDrawable {

    // R.styleable.TDButton 中各属性的下标（与 attrs 声明顺序一致）
    private static final int ATTR_BACKGROUND_COLOR = 0;
    private static final int ATTR_BUTTON_TYPE = 1;
    /**
     * This flag is read only when building from layout attributes; applyStyleRes and
     * applyStyleType take isBorderModel from the caller.
     */
    private static final int ATTR_IS_MODEL_BORDER = 5;
    private static final int ATTR_RADIUS = 6;
    private static final int ATTR_TEXT_COLOR = 7;

    /**
     * Converted to pixels in applyColors and never rounded below one pixel.
     */
    private static final float STROKE_WIDTH_DP = 1f;

    // 样式类型，与 TDButton.STYLE_1..STYLE_4 的取值相同（STYLE_4 与 STYLE_3 同为 3）
    private static final int STYLE_1 = 1;
    private static final int STYLE_2 = 2;
    private static final int STYLE_3 = 3;

    /**
     * Null on a drawable from create() until a style is applied; after that it always holds a
     * colour.
     */
    private ColorStateList mTextColor;

    private TDButtonDrawable() {
        setShape(RECTANGLE);
    }

    public boolean hasTextColor() {
        return mTextColor != null;
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    /**
     * 按 style 资源中的 TDButton 属性改变样式；style 中未给颜色时用样式类型 1
     */
    public void applyStyleRes(Context context, int resId, boolean isBorderModel) {
        // Recycling in finally returns the TypedArray even if apply throws.
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TDButton);
        try {
            apply(context, a, isBorderModel);
        } finally {
            a.recycle();
        }
    }

    /**
     * 按预设样式类型改变样式，未知类型按类型 1 处理
     */
    public void applyStyleType(Context context, int type, boolean isBorderModel) {
        // No custom text colour is passed here, so applyColors derives it from the fill mode.
        applyColors(context, colorOfType(context, type), isBorderModel,
                context.getResources().getDimension(R.dimen.td_button_corner_radius), null);
    }

    private void apply(Context context, TypedArray a, boolean isBorderModel) {
        int color;
        // hasValue tells an absent background colour from one set to transparent, so only a
        // missing value falls back to the type colour.
        if (a.hasValue(ATTR_BACKGROUND_COLOR)) {
            color = a.getColor(ATTR_BACKGROUND_COLOR, Color.TRANSPARENT);
        } else {
            color = colorOfType(context, a.getInt(ATTR_BUTTON_TYPE, STYLE_1));
        }
        // The radius falls back to the td_button_corner_radius dimension, and textColor is null
        // when unset, leaving applyColors to choose a default.
        float radius = a.getDimension(ATTR_RADIUS, context.getResources().getDimension(R.dimen.td_button_corner_radius));
        ColorStateList textColor = a.getColorStateList(ATTR_TEXT_COLOR);
        applyColors(context, color, isBorderModel, radius, textColor);
    }

    private void applyColors(Context context, int color, boolean isBorderModel, float radius, ColorStateList textColor) {
        setCornerRadius(radius);
        if (isBorderModel) {
            setColor(Color.TRANSPARENT);
            // For example, density 2.75 gives round(2.75) = 3 px, while density 0.4 would round to
            // 0 and is raised to 1.
            int strokeWidth = Math.max(1, Math.round(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density));
            setStroke(strokeWidth, color);
            mTextColor = textColor != null ? textColor : ColorStateList.valueOf(color);
        } else {
            setColor(color);
            // Width 0 clears any stroke left from an earlier outline style on the same drawable.
            setStroke(0, Color.TRANSPARENT);
            mTextColor = textColor != null ? textColor
                    : ColorStateList.valueOf(ContextCompat.getColor(context, R.color.td_button_text_on_fill));
        }
        // Asks the attached callback to redraw with the new style.
        invalidateSelf();
    }

    private static int colorOfType(Context context, int type) {
        int res;
        // Any value other than 2 or 3 gets STYLE_1's colour.
        switch (type) {
            case STYLE_2:
                res = R.color.td_button_style_2;
                break;
            case STYLE_3:
                res = R.color.td_button_style_3;
                break;
            case STYLE_1:
            default:
                res = R.color.td_button_style_1;
                break;
        }
        return ContextCompat.getColor(context, res);
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * 空白的 drawable，之后由 applyStyleRes / applyStyleType 设置样式
         */
        public static TDButtonDrawable create() {
            return new TDButtonDrawable();
        }

        /**
         * 按布局中 TDButton 的属性创建
         */
        public static TDButtonDrawable fromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
            TDButtonDrawable drawable = new TDButtonDrawable();
            // defStyleAttr lets a theme attribute supply defaults, and defStyleRes 0 means there
            // is no fallback style resource.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TDButton, defStyleAttr, 0);
            try {
                // The border flag comes from the same attributes and defaults to the filled style.
                drawable.apply(context, a, a.getBoolean(ATTR_IS_MODEL_BORDER, false));
            } finally {
                a.recycle();
            }
            return drawable;
        }
    }
}
