/*
 * Replaces only the alpha channel of an ARGB color and keeps its red, green and blue.
 */
package com.tallatix.android.common.util;

import android.graphics.Color;

/**
 * 颜色工具
 */
public class ColorUtil {

    /**
     * 把颜色的透明度设为 fraction（0~1，超出按边界），如白色 0.5 得到半透明白
     */
    public static int applyAlpha(int color, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        // Rounds to the nearest level, for example 0.5 × 255 = 127.5, which becomes 128.
        int alpha = Math.round(255 * f);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
