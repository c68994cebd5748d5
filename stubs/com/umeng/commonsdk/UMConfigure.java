/*
 * Stand-in for the closed Umeng common SDK (com.umeng.commonsdk.UMConfigure), which no package
 * registry serves. It has only the members this project calls. It sends nothing: it keeps the
 * arguments of init in memory, where a test can read them.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean sInitialized;
    private static volatile int sDeviceType;
    private static volatile String sPushSecret;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        sDeviceType = deviceType;
        sPushSecret = pushSecret;
        sInitialized = true;
    }

    // ---- for tests: what the stand-in was given ----

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static int getDeviceType() {
        return sDeviceType;
    }

    public static String getPushSecret() {
        return sPushSecret;
    }

    public static void reset() {
        sInitialized = false;
        sDeviceType = 0;
        sPushSecret = null;
    }
}
