/*
 * Switches of the Baidu Mobads SDK stand-in (stubs/com/baidu/mobads and stubs/com/baidu/a/a): the
 * real SDK is closed and no registry serves it. A test sets these to reach the project's no-ad paths;
 * the stand-ins read them on every load.
 */
package com.baidu.mobads;

import com.tallatix.stub.ad.AdSwitch;

public final class StandIn {

    /**
     * Colour and texts of the plain ad every Baidu stand-in serves.
     */
    public static final int COLOR = 0xFF3949AB;
    public static final String TITLE = "百度示例广告";
    public static final String DESC = "这是一条百度占位广告";

    /**
     * The reason banner and splash failures carry.
     */
    public static final String NO_AD_REASON = "无广告返回";

    private static final AdSwitch SWITCH = new AdSwitch();

    private StandIn() {
    }

    /**
     * With true, every later load fails (onAdFailed / onNativeFail) instead of serving an ad.
     */
    public static void setNoFill(boolean noFill) {
        SWITCH.setNoFill(noFill);
    }

    public static boolean isNoFill() {
        return SWITCH.isNoFill();
    }
}
