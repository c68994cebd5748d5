/*
 * Tells whether any activity can handle an Intent, using the package manager of the application
 * context.
 */
package com.tallatix.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tallatix.android.common.application.ApplicationData;

/**
 * Intent 工具
 */
public class IntentUtils {

    /**
     * 是否有页面能处理该 Intent
     */
    public static boolean isResolvable(Intent intent) {
        Context context = ApplicationData.instance;
        if (intent == null || context == null) {
            return false;
        }
        // resolveActivity is tried first, and queryIntentActivities with MATCH_DEFAULT_ONLY is the
        // fallback. A null intent or a missing application context gives false.
        return intent.resolveActivity(context.getPackageManager()) != null
                || !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
