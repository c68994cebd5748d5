/*
 * Converts dp to pixels with the current display density, parses integers without throwing, and
 * wraps Android Base64 so that null input gives empty output instead of an error.
 */
package com.tallatix.android.common.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;

import com.tallatix.android.common.application.ApplicationData;

import java.nio.charset.StandardCharsets;

/**
 * 尺寸换算、数字解析，以及 Base64 编解码
 */
public class DensityUtil {

    private static float density() {
        // Falls back to the system resources while ApplicationData.instance is still null, so
        // conversions work before the application object is set.
        Resources resources = ApplicationData.instance != null
                ? ApplicationData.instance.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        return dp * density();
    }

    public static int dp2px(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: at density 2.75, 3dp is 8.25px
        // and becomes 8, while 5dp is 13.75px and becomes 14.
        return (int) (dpToPx(dp) + 0.5f);
    }

    /**
     * 解析整数，空或非法时为 0
     */
    public static int toInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Trims first, so " 42 " parses to 42; a value past the int range such as "3000000000"
            // also throws NumberFormatException and gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 字节转 Base64 文本（不换行）
     */
    public static String encodeBytes(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Base64 文本转字节
     */
    public static byte[] decodeBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        // DEFAULT accepts input with or without line breaks, so text made by encodeBytes with
        // NO_WRAP decodes here too.
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Base64 文本解码为 UTF-8 字符串
     */
    public static String decodeString(String text) {
        return new String(decodeBytes(text), StandardCharsets.UTF_8);
    }
}
