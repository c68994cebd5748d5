/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.splash.SplashAD. fetchAndShowIn(container)
 * answers on the main looper: with onNoAD (error 5004) when com.tallatix.stub.ad.StandIn.GDT.setNoFill(true),
 * otherwise it puts a full-size placeholder ad into the container and reports onADPresent and
 * onADExposure, then onADTick each second for 5 seconds and onADDismissed. A tap on the ad reports
 * onADClicked; the skip button (the app's skip view when it gave one) dismisses at once. The
 * countdown stops if the activity finishes or the ad is taken out of its container.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.SplashCountdown;
import com.tallatix.stub.ad.StandIn;

public class SplashAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final View mSkipContainer;
    private final String mAppId;
    private final String mPosId;
    private final SplashADListener mListener;
    private final int mFetchDelay;
    private final SplashCountdown mCountdown;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this(activity, null, appId, posId, listener, fetchDelay);
    }

    /**
     * skipContainer is the app's own skip button; the SDK's is then hidden.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        mActivity = activity;
        mSkipContainer = skipContainer;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
        mFetchDelay = fetchDelay;
        mCountdown = new SplashCountdown(mHandler, new SplashCountdown.Callback() {
            @Override
            public boolean isGone() {
                return SplashAD.this.isGone();
            }

            @Override
            public void onTick(int secondsLeft) {
                mListener.onADTick(secondsLeft * 1000L);
            }

            @Override
            public void onDismissed() {
                mListener.onADDismissed();
            }
        });
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final boolean noFill = StandIn.GDT.isNoFill();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || isGone()) {
                    return;
                }
                if (noFill || container == null) {
                    mListener.onNoAD(new AdError(StandIn.GDT.noAdCode, StandIn.GDT.noAdMessage));
                    return;
                }
                PlaceholderAds.SplashFrame splashView = PlaceholderAds.createSplash(mActivity, StandIn.GDT.color,
                        StandIn.GDT.title);
                splashView.getAdView().setOnClickListener(v -> {
                    if (!mCountdown.isEnded()) {
                        mListener.onADClicked();
                    }
                });
                View skipView = mSkipContainer != null ? mSkipContainer : splashView.getSkipView();
                if (mSkipContainer != null) {
                    splashView.getSkipView().setVisibility(View.GONE);
                }
                skipView.setOnClickListener(v -> mCountdown.dismiss());
                container.removeAllViews();
                container.addView(splashView);
                mListener.onADPresent();
                mListener.onADExposure();
                mCountdown.start(splashView);
            }
        });
    }

    private boolean isGone() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }
}
