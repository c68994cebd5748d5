/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTSplashAd, a loaded
 * splash ad. getSplashView() is a full-size placeholder ad with a "跳过" button. Setting the
 * interaction listener reports onAdShow on the main looper and starts the SDK's 5-second countdown,
 * which ends with onAdTimeOver; "跳过" reports onAdSkip and a tap on the ad onAdClicked. After
 * setNotAllowSdkCountdown() the app counts: no countdown and no skip button. The countdown stops if
 * the view is taken out of its container.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    /**
     * 3: the ad opens a landing page.
     */
    private static final int INTERACTION_TYPE = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PlaceholderAds.SplashFrame mSplashView;
    private final Runnable mTick = this::tick;
    private AdInteractionListener mListener;
    private boolean mNotAllowSdkCountdown;
    private boolean mShown;
    private boolean mEnded;
    private int mSecondsLeft;

    TTSplashAd(Context context) {
        mSplashView = PlaceholderAds.createSplash(context, StandIn.PANGLE.color, StandIn.PANGLE.title);
        mSplashView.getAdView().setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
        mSplashView.getSkipView().setOnClickListener(v -> {
            if (mEnded) {
                return;
            }
            end();
            if (mListener != null) {
                mListener.onAdSkip();
            }
        });
    }

    public View getSplashView() {
        return mSplashView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShown || mListener == null) {
                    return;
                }
                mShown = true;
                mListener.onAdShow(mSplashView, INTERACTION_TYPE);
                if (!mNotAllowSdkCountdown) {
                    mSecondsLeft = PlaceholderAds.SPLASH_SECONDS;
                    tick();
                }
            }
        });
    }

    public void setNotAllowSdkCountdown() {
        mNotAllowSdkCountdown = true;
        mHandler.removeCallbacks(mTick);
        mSplashView.getSkipView().setVisibility(View.GONE);
    }

    private void tick() {
        if (mEnded || mNotAllowSdkCountdown) {
            return;
        }
        if (mSplashView.getParent() == null) {
            end();
            return;
        }
        if (mSecondsLeft <= 0) {
            end();
            if (mListener != null) {
                mListener.onAdTimeOver();
            }
            return;
        }
        mSplashView.setSecondsLeft(mSecondsLeft);
        mSecondsLeft--;
        mHandler.postDelayed(mTick, 1000);
    }

    private void end() {
        mEnded = true;
        mHandler.removeCallbacks(mTick);
    }
}
