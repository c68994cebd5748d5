/*
 * Holds string identifiers for ad lifecycle events, grouped by interstitial, splash, rewarded
 * video and MRAID, each value prefixed with "com.sigmob.action.". The class is a pure constant
 * holder: it has no state or methods, and the private constructor means it is used only through
 * its static fields.
 */
package com.sigmob.sdk.base.models;

public class AdActions {
    public static final String interstitialFail = "com.sigmob.action.interstitial.fail";
    public static final String interstitialShow = "com.sigmob.action.interstitial.show";
    public static final String interstitialDismiss = "com.sigmob.action.interstitial.dismiss";
    public static final String interstitialClick = "com.sigmob.action.interstitial.click";
    public static final String splashSkip = "com.sigmob.action.splash.skip";
    public static final String splashPlay = "com.sigmob.action.splash.play";
    public static final String splashPlayFail = "com.sigmob.action.splash.playFail";
    public static final String rewardedVideoPlay = "com.sigmob.action.rewardedvideo.play";
    public static final String rewardedVideoPlayFail = "com.sigmob.action.rewardedvideo.playFail";
    public static final String rewardedVideoClose = "com.sigmob.action.rewardedvideo.Close";
    public static final String rewardedVideoSkip = "com.sigmob.action.rewardedvideo.skip";
    public static final String rewardedVideoComplete = "com.sigmob.action.rewardedvideo.complete";
    /**
     * mraidPlayFail is the only constant outside the interstitial, splash and rewarded video
     * groups.
     */
    public static final String mraidPlayFail = "com.sigmob.action.mraid.playFail";


    private AdActions() {
        // Prevent instantiation of this class.
    }
}
