/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.rewardvideo.RewardVideoListener, what
 * RewardVideoManager tells the app.
 */
package com.sigmob.windad.rewardvideo;

import com.sigmob.windad.WindAdError;

public interface RewardVideoListener {

    void onVideoAdLoadSuccess(String placementId);

    void onVideoAdPreLoadSuccess(String placementId);

    void onVideoAdPreLoadFail(String placementId);

    void onVideoAdLoadError(WindAdError error, String placementId);

    void onVideoAdPlayStart(String placementId);

    void onVideoAdPlayEnd(String placementId);

    void onVideoAdPlayError(WindAdError error, String placementId);

    void onVideoAdClicked(String placementId);

    void onVideoAdClosed(RewardInfo info, String placementId);
}
