/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.rewardvideo.RewardVideoAdapterListener, what
 * a reward video adapter reports to RewardVideoManager.
 */
package com.sigmob.windad.rewardvideo;

import com.sigmob.sdk.base.models.ADStrategy;
import com.sigmob.windad.WindAdError;

public interface RewardVideoAdapterListener {

    void adapterDidSetUpRewardVideoAd(ADStrategy strategy);

    void adapterDidFailToSetUpRewardVideoAd(ADStrategy strategy, WindAdError error, String placementId);

    void adapterDidReceiveRewardVideoAd(ADStrategy strategy, String placementId);

    void adapterDidPreLoadSuccessRewardVideoAd(ADStrategy strategy, String placementId);

    void adapterDidLoadAdSuccessRewardVideoAd(ADStrategy strategy, String placementId);

    void adapterDidFailToLoadRewardVideoAd(ADStrategy strategy, WindAdError error, String placementId);

    void adapterDidStartPlayingRewardVideoAd(ADStrategy strategy, String placementId);

    void adapterDidPlayCompleteRewardVideoAd(ADStrategy strategy, String placementId);

    void adapterDidPlayEndRewardVideoAd(ADStrategy strategy, String placementId);

    void adapterDidFailToPlayRewardVideoAd(ADStrategy strategy, WindAdError error, String placementId);

    void adapterDidCloseRewardVideoAd(ADStrategy strategy, RewardInfo info, String placementId);

    void adapterDidAdClick(ADStrategy strategy, String placementId);
}
