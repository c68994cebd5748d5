/*
 * Switches of the ByteDance Pangle (CSJ) SDK stand-in (stubs/com/bytedance/sdk/openadsdk): the real
 * SDK is closed and no registry serves it. A test sets these to reach the project's no-ad and reward
 * paths; the stand-ins read them on every load and show.
 */
package com.bytedance.sdk.openadsdk;

import com.tallatix.stub.ad.AdSwitch;

public final class StandIn {

    /**
     * Colour and texts of the plain ad every Pangle stand-in serves.
     */
    public static final int COLOR = 0xFFE53935;
    public static final String TITLE = "穿山甲示例广告";
    public static final String DESC = "这是一条穿山甲占位广告";

    /**
     * Pangle's "no ad" error.
     */
    public static final int NO_AD_CODE = 20001;
    public static final String NO_AD_MESSAGE = "没有广告";

    private static final AdSwitch SWITCH = new AdSwitch();

    private StandIn() {
    }

    /**
     * With true, every later load answers onError(20001, ...) instead of an ad.
     */
    public static void setNoFill(boolean noFill) {
        SWITCH.setNoFill(noFill);
    }

    public static boolean isNoFill() {
        return SWITCH.isNoFill();
    }

    /**
     * With true, a shown reward video plays to the end and grants the reward; by default it is
     * closed without reward.
     */
    public static void setRewardGranted(boolean granted) {
        SWITCH.setRewardGranted(granted);
    }

    public static boolean isRewardGranted() {
        return SWITCH.isRewardGranted();
    }
}
