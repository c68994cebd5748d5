/*
 * Declares every reward video stage with no default bodies, so an implementer must supply all
 * seventeen methods, even ones it leaves empty.
 */
package com.tallatix.android.component.ad.reward.tracking;

/**
 * 激励视频广告各阶段的回调：请求、填充/缓存、展示、播放、奖励与关闭
 */
public interface RewardAdCallback {

    void onRequest();

    void onLoading();

    void onFillIn();

    void onLoaded();

    void onCached();

    void onError();

    void onNone();

    void onShow();

    void onExpose();

    void onClick();

    void onPlay();

    void onPlayComplete();

    void onPlayClickAd();

    void onVideoComplete();

    void onReward();

    void onClose();

    void onLoadingClose();
}
