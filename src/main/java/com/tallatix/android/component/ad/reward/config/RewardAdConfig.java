/*
 * Shared constants for the rewarded-video controllers: log tags, storage keys, a load retry cap,
 * load-state codes, app and slot ids, and two cache lifetimes.
 */
package com.tallatix.android.component.ad.reward.config;

import java.util.concurrent.TimeUnit;

/**
 * 激励视频的配置，控制相关变量、超时时间等
 */

public interface RewardAdConfig {

    // 日志tag
    String incentiveVideoTag = "incentiveVideo";
    String csjRewardTag = "CSJ-Reward-Vedio ";
    String gdtRewardTag = "GDT-Reward-Vedio ";

    // 存储键
    String netTipRememberKey = "key_net_tip_remember_me";
    String lastWatchRewardTimeKey = "key_lastest_watch_reward_video_time";

    /******************** 请求广告相关配置 ***********************/
    int maxLoadRetries = 20;

    // 状态
    int stateIdle = 0;
    int stateLoading = stateIdle + 1;
    int stateLoaded = stateLoading + 1;
    /**
     * Each state adds one to the previous, giving idle 0 and loading 1. Cached reuses loaded's
     * value, so both are 2 and cannot be told apart by number.
     */
    int stateCached = stateLoaded;


    /**
     * 应用/广告位配置
     */
    String rewardAppId = "YOUR_APP_ID";
    String rewardPosId = "YOUR_POS_ID";

    /**
     * 超时时间 ************************************************************************
     */
    long shortExpiryMillis = TimeUnit.MINUTES.toMillis(25);
    /**
     * Twenty-five minutes is 1,500,000 ms and bounds the GDT cache. Fifty-five minutes is
     * 3,300,000 ms and bounds the CSJ cache.
     */
    long longExpiryMillis = TimeUnit.MINUTES.toMillis(55);
}
