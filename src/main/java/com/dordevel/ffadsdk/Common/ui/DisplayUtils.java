/*
 * Converts a pixel width into the dp value that template ads expect, dividing by the display
 * density read from the context's resources.
 */
package com.dordevel.ffadsdk.Common.ui;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * 模板广告期望的宽度（dp）：把像素宽度按屏幕密度换算
     *
     * @param widthPx 宽度（像素）
     */
    public static float getExpressWidth(Context context, int widthPx) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0) {
            // A density of zero or less returns the raw pixel width; otherwise, for example, 1080
            // px at density 3.0 gives 360.
            return widthPx;
        }
        return widthPx / density;
    }
}
