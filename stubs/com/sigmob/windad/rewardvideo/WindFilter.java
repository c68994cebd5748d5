/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.rewardvideo.WindFilter, RewardVideoManager's
 * verdict on a load: go on, reuse the ready strategies, too soon, or queue it.
 */
package com.sigmob.windad.rewardvideo;

public enum WindFilter {
    WindFilterKeepGoing,
    WindFilterReadyLoadInterval,
    WindFilterLoadInterval,
    WindFilterBreak
}
