/*
 * Switches of the Sigmob SDK stand-in (stubs/com/sigmob): the real SDK is closed and no registry
 * serves it. A test sets these to reach the project's no-ad and reward paths; the stand-ins read them
 * on every load and play.
 */
package com.sigmob.windad;

import com.tallatix.stub.ad.AdSwitch;

public final class StandIn {

    /**
     * Colour and title of the plain ad the Sigmob splash stand-in serves.
     */
    public static final int COLOR = 0xFF43A047;
    public static final String TITLE = "Sigmob 示例广告";

    private static final AdSwitch SWITCH = new AdSwitch();

    private StandIn() {
    }

    /**
     * With true, every later splash and reward video load fails with WindAdError.ERROR_SIGMOB_NO_AD.
     */
    public static void setNoFill(boolean noFill) {
        SWITCH.setNoFill(noFill);
    }

    public static boolean isNoFill() {
        return SWITCH.isNoFill();
    }

    /**
     * With true, a played reward video runs to the end and closes with a complete RewardInfo; by
     * default it is closed without reward.
     */
    public static void setRewardGranted(boolean granted) {
        SWITCH.setRewardGranted(granted);
    }

    public static boolean isRewardGranted() {
        return SWITCH.isRewardGranted();
    }
}
