/*
 * Supplies the overlay tint colours through default methods, so an implementer can override one
 * getter to change one mode's tint while the constants stay shared.
 */
package com.tallatix.android.ui.theme.daynight;

import android.graphics.Color;

/**
 * 日夜间着色使用的颜色：日间不着色，夜间叠加半透明黑色
 */
public interface IDayNightOption {

    int DAY_COLOR = Color.TRANSPARENT;
    int NIGHT_COLOR = 0x73000000;

    default int getDefaultColor() {
        return Color.TRANSPARENT;
    }

    default int getDayColor() {
        return DAY_COLOR;
    }

    default int getNightColor() {
        return NIGHT_COLOR;
    }
}
