/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.common.logging.SigmobLog, the SDK's log,
 * written to logcat under the tag "sigmob".
 */
package com.sigmob.sdk.base.common.logging;

import android.util.Log;

public final class SigmobLog {

    private static final String TAG = "sigmob";

    private SigmobLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
