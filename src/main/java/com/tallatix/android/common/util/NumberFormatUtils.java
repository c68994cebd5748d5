/*
 * Formats counts for display, switching to 万 (ten thousand) and 亿 (hundred million) units with one
 * truncated decimal.
 */
package com.tallatix.android.common.util;

import java.util.Locale;

/**
 * 数量显示格式
 */
public class NumberFormatUtils {

    /**
     * 一万以下原样显示，一万起显示为"1.2万"，一亿起显示为"1.2亿"（一位小数，整数时不带 .0）
     */
    public static String formatCount(long count) {
        if (count < 10000L) {
            return String.valueOf(count);
        }
        if (count < 100000000L) {
            return oneDecimal(count / 10000.0) + "万";
        }
        return oneDecimal(count / 100000000.0) + "亿";
    }

    /**
     * For 123456, the value 12.3456 times 10 is 123.456, floored to 123 and divided back to 12.3,
     * giving "12.3万". For 20000 the text "2.0" is trimmed to "2".
     */
    private static String oneDecimal(double value) {
        // 截断而非四舍五入，避免 99999 显示成 "10万"
        double truncated = Math.floor(value * 10) / 10;
        String text = String.format(Locale.US, "%.1f", truncated);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text;
    }
}
