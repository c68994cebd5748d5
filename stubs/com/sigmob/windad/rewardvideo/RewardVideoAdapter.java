/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.rewardvideo.RewardVideoAdapter, the base of
 * the reward video adapters RewardVideoManager builds by class name (each needs a public no-argument
 * constructor). It hears activity lifecycle events; by default it does nothing with them.
 */
package com.sigmob.windad.rewardvideo;

import android.app.Activity;

import com.sigmob.windad.ActivityLifecycleListener;

public abstract class RewardVideoAdapter implements ActivityLifecycleListener {

    private RewardVideoAdapterConfig mAdapterConfig;

    public void setAdapterConfig(RewardVideoAdapterConfig config) {
        mAdapterConfig = config;
    }

    protected RewardVideoAdapterConfig getAdapterConfig() {
        return mAdapterConfig;
    }

    public abstract void init();

    public abstract void loadAd(WindVideoAdRequest request);

    public abstract boolean isReady(String placementId);

    public abstract void playAd(Activity activity, WindVideoAdRequest request);

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
