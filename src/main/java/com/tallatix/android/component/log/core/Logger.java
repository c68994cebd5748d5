/*
 * Writes app log messages to logcat through Log.println, filling placeholders with String.format
 * when arguments are passed. Every public method ends in print, which drops messages below WARN
 * unless ApplicationData.debugEnabled is set, uses the default tag for a null or empty one and
 * prints a null message as "null". Messages longer than one logcat entry are split into
 * consecutive pieces under the same tag and priority.
 */
package com.tallatix.android.component.log.core;

import android.util.Log;

import com.tallatix.android.common.application.ApplicationData;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * 应用日志工具，输出到 logcat。
 * info/debug 只在 ApplicationData.debugEnabled 为 true 时输出，warn/error 总是输出。
 * 带 Object... 参数的方法按 String.format 填充 msg 中的占位符。
 */
public class Logger {

    private static final String DEFAULT_TAG = "tadu-wenxue";

    /**
     * logcat 单条日志的长度上限，超出部分分段输出
     */
    private static final int MAX_LENGTH = 4000;

    private Logger() {
    }

    public static void info(String msg) {
        print(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void info(String msg, Object... args) {
        print(Log.INFO, DEFAULT_TAG, format(msg, args));
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg, Object... args) {
        print(Log.INFO, tag, format(msg, args));
    }

    public static void debug(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void debug(String msg, Object... args) {
        print(Log.DEBUG, DEFAULT_TAG, format(msg, args));
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void warn(String msg, Object... args) {
        print(Log.WARN, DEFAULT_TAG, format(msg, args));
    }

    public static void error(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, format(msg, args));
    }

    public static void error(String tag, Throwable throwable) {
        print(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is returned unformatted, so a literal "%" in it is printed
        // as is instead of raising a format error.
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.getDefault(), msg, args);
        } catch (IllegalFormatException e) {
            // 占位符与参数不符时原样输出
            return msg;
        }
    }

    private static void print(int priority, String tag, String msg) {
        // Log priorities rise from VERBOSE to ASSERT, so this passes WARN and ERROR and filters
        // VERBOSE, DEBUG and INFO.
        if (priority < Log.WARN && !ApplicationData.debugEnabled) {
            return;
        }
        if (tag == null || tag.length() == 0) {
            tag = DEFAULT_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        if (msg.length() <= MAX_LENGTH) {
            Log.println(priority, tag, msg);
            return;
        }
        // Pieces are cut by character count, e.g. a 9000-character message prints as 4000, 4000
        // and 1000 characters.
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.println(priority, tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
    }
}
