/*
 * Decides whether the screen has a notch. On Android 9 and later it reads the DisplayCutout from
 * the decor view's root window insets. Earlier systems are routed by the lowercased
 * Build.MANUFACTURER to a manufacturer-specific check: a static method called by reflection
 * through invokeBoolean, a system feature flag, or a system property. Reflection errors and
 * manufacturers with no check all end in false.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 刘海屏判断
 */
public class NotchUtils {

    /** vivo FtFeature 中"有刘海"的特性值 */
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * 是否为刘海屏。Android 9 起取窗口的 DisplayCutout（需在视图附着到窗口后调用），
     * 之前的系统按厂商接口判断
     */
    public static boolean hasNotch(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Root window insets are null until the decor view is attached to a window, so an
            // earlier call reports no notch even on a notched screen.
            if (insets == null) {
                return false;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            // A cutout with no bounding rectangles counts as no notch.
            return cutout != null && !cutout.getBoundingRects().isEmpty();
        }
        // A null MANUFACTURER becomes "", matches none of the checks and falls through to false.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return invokeBoolean(activity.getClassLoader(), "com.huawei.android.util.HwNotchSizeUtil",
                    "hasNotchInScreen", null, null);
        }
        if (manufacturer.contains("oppo")) {
            return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }
        if (manufacturer.contains("vivo")) {
            return invokeBoolean(activity.getClassLoader(), "android.util.FtFeature",
                    "isFeatureSupport", int.class, VIVO_NOTCH);
        }
        if (manufacturer.contains("xiaomi")) {
            try {
                Class<?> props = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method getInt = props.getMethod("getInt", String.class, int.class);
                // Reads an integer system property through reflection, with 0 as the default. Only
                // the value 1 counts as a notch, and any reflection or cast failure lands in the
                // catch and gives false.
                return (Integer) getInt.invoke(null, "ro.miui.notch", 0) == 1;
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Calls a public static method by name: with no argument when argType is null, otherwise with
     * the single argument arg of type argType. A non-Boolean or null result gives false, and so
     * does any thrown error such as a missing class or method.
     */
    private static boolean invokeBoolean(ClassLoader loader, String className, String method,
                                         Class<?> argType, Object arg) {
        try {
            Class<?> cls = loader.loadClass(className);
            Object result = argType == null
                    ? cls.getMethod(method).invoke(null)
                    : cls.getMethod(method, argType).invoke(null, arg);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable e) {
            return false;
        }
    }
}
