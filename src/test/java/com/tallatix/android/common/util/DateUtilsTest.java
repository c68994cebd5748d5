/*
 * Checks that DateUtils.isSameDay compares calendar days in the default time zone, not UTC days or
 * days of the year. The tests set the zone to Asia/Shanghai and build each timestamp through the
 * same zone.
 */
package com.tallatix.android.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtilsTest {

    /**
     * The tests change the JVM-wide default zone, so the original is captured here and restored
     * after each test.
     */
    private final TimeZone mDefault = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefault);
    }

    /**
     * Calendar months start at 0, so month - 1 converts from 1-based months. clear() zeroes every
     * field first, so only the given values count, read in the default zone in force at the call.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTimeInMillis();
    }

    @Test
    public void daysChangeAtLocalMidnight() {
        // a day in China starts eight hours before a UTC day does
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));

        assertTrue(DateUtils.isSameDay(at(2024, 3, 5, 0, 0, 0, 0), at(2024, 3, 5, 23, 59, 59, 999)));
        assertFalse(DateUtils.isSameDay(at(2024, 3, 5, 23, 59, 59, 999), at(2024, 3, 6, 0, 0, 0, 0)));
        // 07:00 and 09:00 in Shanghai are 23:00 on March 5 and 01:00 on March 6 in UTC, yet they
        // must count as one day.
        assertTrue(DateUtils.isSameDay(at(2024, 3, 6, 7, 0, 0, 0), at(2024, 3, 6, 9, 0, 0, 0)));
        // Half an hour apart but across New Year, so the year changes as well as the day.
        assertFalse(DateUtils.isSameDay(at(2023, 12, 31, 23, 30, 0, 0), at(2024, 1, 1, 0, 30, 0, 0)));
        // same day of the year, another year
        assertFalse(DateUtils.isSameDay(at(2023, 3, 6, 12, 0, 0, 0), at(2024, 3, 5, 12, 0, 0, 0)));
        // a red dot never tapped keeps time 0
        assertFalse(DateUtils.isSameDay(0L, at(2024, 3, 5, 12, 0, 0, 0)));
    }
}
