/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTFeedAd, a feed ad (see
 * TTNativeAd). It is an image ad, so the video listener hears nothing; getAdView gives the
 * placeholder ad view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

public class TTFeedAd extends TTNativeAd {

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    private final Context mContext;
    private View mAdView;
    private VideoAdListener mVideoAdListener;

    TTFeedAd(Context context) {
        super(context);
        mContext = context;
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = PlaceholderAds.createView(mContext, StandIn.PANGLE.color, StandIn.PANGLE.title);
        }
        return mAdView;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        mVideoAdListener = listener;
    }
}
