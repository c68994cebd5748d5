/*
 * Switches of the Tencent GDT SDK stand-in (stubs/com/qq/e): the real SDK is closed and no registry
 * serves it. A test sets these to reach the project's no-ad and reward paths; the stand-ins read
 * them on every load and show.
 */
package com.qq.e.comm;

import com.qq.e.comm.util.AdError;
import com.tallatix.stub.ad.AdSwitch;

public final class StandIn {

    /**
     * Colour and texts of the plain ad every GDT stand-in serves.
     */
    public static final int COLOR = 0xFF1E88E5;
    public static final String TITLE = "优量汇示例广告";
    public static final String DESC = "这是一条广点通占位广告";

    /**
     * GDT's "no ad" error code.
     */
    public static final int NO_AD_CODE = 5004;

    private static final AdSwitch SWITCH = new AdSwitch();

    private StandIn() {
    }

    /**
     * With true, every later load answers onNoAD / onError with error 5004 instead of an ad.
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

    public static AdError noAdError() {
        return new AdError(NO_AD_CODE, "没有广告");
    }
}
