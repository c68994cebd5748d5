/*
 * Defines string keys for custom player events: skip, reward, voice, skip-time display, companion
 * click, end card display and dissShade. Each key's value equals its field name.
 */
package com.sigmob.sdk.base.models;

/**
 * 自定义的播放器事件，key
 *
 */

public class PlayerEventKeys {

    /**
     * 跳过按钮的点击事件
     */
    public static final String skipAd = "skipAd";

    /**
     * 奖励回调
     */
    public static final String reward = "reward";

    /**
     * 声音
     */
    public static final String voice = "voice";

    public static final String showSkipTime = "showSkipTime";

    public static final String companionClick = "companionClick";

    public static final String endcardShow = "endcardShow";

    public static final String dissShade = "dissShade";
}
