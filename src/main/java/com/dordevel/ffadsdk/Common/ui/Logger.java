/*
 * Sends SDK messages to logcat under one fixed tag; debug and log both write at debug level, and
 * info writes at info level.
 */
package com.dordevel.ffadsdk.Common.ui;

import android.util.Log;

import com.dordevel.ffadsdk.AdApp;

/**
 * SDK 日志，输出到 logcat。debug/info/log 只在 AdApp.isDebug() 时输出，error 总是输出。
 */
public class Logger {

    private static final String TAG = "ffadsdk";

    private Logger() {
    }

    public static void debug(String msg) {
        if (AdApp.isDebug()) {
            // String.valueOf turns a null message into the text "null", so Log never receives a
            // null.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (AdApp.isDebug()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        if (AdApp.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
