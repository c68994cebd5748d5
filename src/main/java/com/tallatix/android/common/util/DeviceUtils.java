/*
 * Guesses the device's system family from its manufacturer and brand so the app can show the
 * settings path for enabling the desktop-shortcut permission on that system. Each check is
 * independent, so a device can match more than one of them or none.
 */
package com.tallatix.android.common.util;

import android.os.Build;

import java.util.Locale;

/**
 * 按厂商判断系统（ROM），用于提示各系统开启"桌面快捷方式"权限的路径
 */
public class DeviceUtils {

    /** 设置-安全-应用权限-权限管理 */
    public static boolean isSecurityPermissionRom() {
        return isManufacturer("huawei", "honor");
    }

    /** 设置-更多设置-权限管理 */
    public static boolean isMoreSettingsRom() {
        return isManufacturer("vivo");
    }

    /** 设置-应用程序-权限-所有权限 */
    public static boolean isAllPermissionsRom() {
        return isManufacturer("zte", "nubia");
    }

    /** 设置-更多应用-权限管理 / 授权管理 */
    public static boolean isMoreAppsRom() {
        return isManufacturer("xiaomi", "redmi");
    }

    /** 设定-系统-安全-应用程序许可 */
    public static boolean isAppLicenseRom() {
        return isManufacturer("htc");
    }

    /** 设置-应用管理-权限管理 */
    public static boolean isAppManagementRom() {
        return isManufacturer("oppo", "realme", "oneplus", "meizu");
    }

    /**
     * Lowercases both Build fields and tests each name as a substring of either, so a device with
     * manufacturer "Xiaomi" and brand "Redmi" matches both listed names, and a null field never
     * matches.
     */
    private static boolean isManufacturer(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
