/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's
 * com.mobile.auth.gatewayauth.utils.TimeUtils, which no package registry serves. Times are
 * written as "yyyy-MM-dd HH:mm:ss.SSS" in local time.
 */
package com.mobile.auth.gatewayauth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private TimeUtils() {
    }

    public static String now() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }

    /**
     * 解析失败或为空时返回 0
     */
    public static long parseTime(String time) {
        if (time == null || time.isEmpty()) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
