/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.rewardvideo.RewardInfo, how a reward video
 * ended: complete when it was watched to the end and the reward is due.
 */
package com.sigmob.windad.rewardvideo;

public class RewardInfo {

    private final boolean mComplete;

    public RewardInfo(boolean complete) {
        mComplete = complete;
    }

    public boolean isComplete() {
        return mComplete;
    }

    @Override
    public String toString() {
        return "RewardInfo{complete=" + mComplete + "}";
    }
}
