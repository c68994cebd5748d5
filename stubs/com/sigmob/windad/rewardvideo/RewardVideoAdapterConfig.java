/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.rewardvideo.RewardVideoAdapterConfig, what a
 * reward video adapter is set up with: its strategy, the listener it reports to, and the strategy's
 * options.
 */
package com.sigmob.windad.rewardvideo;

import com.sigmob.sdk.base.models.ADStrategy;

import java.util.Map;

public class RewardVideoAdapterConfig {

    private ADStrategy mStrategy;
    private RewardVideoAdapterListener mAdapterListener;
    private Map<String, Object> mOptions;

    private RewardVideoAdapterConfig() {
    }

    public static RewardVideoAdapterConfig create() {
        return new RewardVideoAdapterConfig();
    }

    public void setStrategy(ADStrategy strategy) {
        mStrategy = strategy;
    }

    public ADStrategy getStrategy() {
        return mStrategy;
    }

    public void setAdapterListener(RewardVideoAdapterListener listener) {
        mAdapterListener = listener;
    }

    public RewardVideoAdapterListener getAdapterListener() {
        return mAdapterListener;
    }

    public void setOptions(Map<String, Object> options) {
        mOptions = options;
    }
}
