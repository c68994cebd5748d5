/*
 * Reads this app's version name, version code and package name from the PackageManager, falling
 * back to an empty or zero value when the Application or package info is unavailable. Exiting
 * closes every page through ActivityStack. A restart first registers a one-shot alarm that
 * relaunches the launcher activity shortly afterwards.
 */
package com.tallatix.android.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.component.log.core.Logger;

/**
 * 应用版本信息与退出/重启
 */
public class AppExitUtils {

    /** 重启时，进程结束后再次启动的延迟 */
    private static final long RESTART_DELAY = 500L;

    /**
     * 结束所有页面并退出应用
     */
    public static void exitApp() {
        exitApp(false);
    }

    /**
     * 结束所有页面并退出应用
     *
     * @param restart true 时退出后重新打开启动页
     */
    public static void exitApp(boolean restart) {
        Context context = ApplicationData.instance;
        // Without an Application context nothing is done, not even the restart alarm.
        if (context == null) {
            return;
        }
        if (restart) {
            // The alarm is registered before the pages are closed. It lives in the system
            // AlarmManager, so it still fires after the app has gone.
            scheduleRestart(context);
        }
        ActivityStack.getInstance().exitApp(context);
    }

    /**
     * 版本名，如 "6.35"；取不到时为 ""
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * 版本号（versionCode）；取不到时为 0
     */
    public static int getAppVersion() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P the long code is cast to int, so only its low 32 bits are returned.
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * 应用包名；Application 尚未创建时取清单包名（与 R 同包）
     */
    public static String getPackageName() {
        Context context = ApplicationData.instance;
        if (context != null) {
            return context.getPackageName();
        }
        // Before the Application exists, the package of the generated R class is returned instead.
        return R.class.getPackage().getName();
    }

    private static PackageInfo getPackageInfo() {
        Context context = ApplicationData.instance;
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppExitUtils", "Package info not found: " + e.getMessage());
            return null;
        }
    }

    private static void scheduleRestart(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // makes the launch begin a fresh task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // CANCEL_CURRENT replaces any earlier pending restart with request code 0. FLAG_IMMUTABLE
        // exists only from Android M.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(context, 0, launch, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC fires at wall-clock time 500 ms later and does not wake a sleeping device.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY, pending);
        }
    }
}
