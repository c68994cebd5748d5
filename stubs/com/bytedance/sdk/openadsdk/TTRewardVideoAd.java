/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTRewardVideoAd. It plays
 * nothing. showRewardVideoAd answers on the main looper with onAdShow, onSkippedVideo and onAdClose:
 * closed without reward, unless a test has called StandIn.PANGLE.setRewardGranted(true), in which case
 * onVideoComplete and onRewardVerify(true, amount, name) come before the close. An ad is shown once;
 * showing it again answers onVideoError.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.tallatix.stub.ad.StandIn;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;
    private TTAppDownloadListener mDownloadListener;
    private boolean mShown;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The stand-in's ad opens a page, not a download, so this listener hears nothing.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final boolean again = mShown;
        mShown = true;
        final boolean rewarded = StandIn.PANGLE.isRewardGranted();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (again) {
                    mListener.onVideoError();
                    return;
                }
                mListener.onAdShow();
                if (rewarded) {
                    mListener.onVideoComplete();
                    mListener.onRewardVerify(true, mSlot.getRewardAmount(), "");
                } else {
                    mListener.onSkippedVideo();
                }
                mListener.onAdClose();
            }
        });
    }
}
