/*
 * Builds an Intent that opens the app from the application context. It prefers the package's
 * launcher Intent and falls back to LoadingActivity with the MAIN action and LAUNCHER category.
 */
package com.tallatix.android.common.util;

import android.content.Context;
import android.content.Intent;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.ui.view.LoadingActivity;

/**
 * 常用 Intent
 */
public class IntentHelper {

    /**
     * 打开应用的 Intent：应用已在运行时回到原有任务，否则从启动页开始
     */
    public static Intent createLaunchIntent() {
        // ApplicationData.instance is used without a null check, so this must only be called after
        // the application object is set.
        Context context = ApplicationData.instance;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(context, LoadingActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // NEW_TASK is needed because the Intent is not started from an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
