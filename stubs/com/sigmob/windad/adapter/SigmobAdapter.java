/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.adapter.SigmobAdapter, the reward video
 * adapter of the "sigmob" strategy. It plays nothing. loadAd answers on the main looper that the
 * placement is ready; playAd answers start and then close without reward (RewardInfo not complete),
 * unless a test has called com.tallatix.stub.ad.StandIn.SIGMOB.setRewardGranted(true), in which case the video
 * plays to the end and closes complete. A played ad must be loaded again.
 */
package com.sigmob.windad.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.sdk.base.models.ADStrategy;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardvideo.RewardInfo;
import com.sigmob.windad.rewardvideo.RewardVideoAdapter;
import com.sigmob.windad.rewardvideo.RewardVideoAdapterListener;
import com.sigmob.windad.rewardvideo.WindVideoAdRequest;
import com.tallatix.stub.ad.StandIn;

import java.util.HashSet;
import java.util.Set;

public class SigmobAdapter extends RewardVideoAdapter {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mReadyPlacements = new HashSet<>();

    public SigmobAdapter() {
    }

    @Override
    public void init() {
        RewardVideoAdapterListener listener = getAdapterConfig().getAdapterListener();
        if (listener != null) {
            listener.adapterDidSetUpRewardVideoAd(getAdapterConfig().getStrategy());
        }
    }

    @Override
    public void loadAd(final WindVideoAdRequest request) {
        final String placementId = request.getPlacementId();
        final boolean noFill = StandIn.SIGMOB.isNoFill();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoAdapterListener listener = getAdapterConfig().getAdapterListener();
                ADStrategy strategy = getAdapterConfig().getStrategy();
                if (noFill) {
                    mReadyPlacements.remove(placementId);
                    if (listener != null) {
                        listener.adapterDidFailToLoadRewardVideoAd(strategy, WindAdError.ERROR_SIGMOB_NO_AD, placementId);
                    }
                    return;
                }
                mReadyPlacements.add(placementId);
                if (listener != null) {
                    listener.adapterDidLoadAdSuccessRewardVideoAd(strategy, placementId);
                }
            }
        });
    }

    @Override
    public boolean isReady(String placementId) {
        return mReadyPlacements.contains(placementId);
    }

    @Override
    public void playAd(Activity activity, WindVideoAdRequest request) {
        final String placementId = request.getPlacementId();
        final boolean ready = mReadyPlacements.remove(placementId);
        final boolean rewarded = StandIn.SIGMOB.isRewardGranted();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoAdapterListener listener = getAdapterConfig().getAdapterListener();
                ADStrategy strategy = getAdapterConfig().getStrategy();
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.adapterDidFailToPlayRewardVideoAd(strategy, WindAdError.ERROR_SIGMOB_NOT_READY, placementId);
                    return;
                }
                listener.adapterDidStartPlayingRewardVideoAd(strategy, placementId);
                if (rewarded) {
                    listener.adapterDidPlayCompleteRewardVideoAd(strategy, placementId);
                    listener.adapterDidPlayEndRewardVideoAd(strategy, placementId);
                }
                listener.adapterDidCloseRewardVideoAd(strategy, new RewardInfo(rewarded), placementId);
            }
        });
    }
}
