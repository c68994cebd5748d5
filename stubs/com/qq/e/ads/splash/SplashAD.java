/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.splash.SplashAD. fetchAndShowIn(container)
 * answers on the main looper: with onNoAD (error 5004) when com.qq.e.comm.StandIn.setNoFill(true),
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

import com.qq.e.comm.StandIn;
import com.tallatix.stub.ad.PlaceholderAds;

public class SplashAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final View mSkipContainer;
    private final String mAppId;
    private final String mPosId;
    private final SplashADListener mListener;
    private final int mFetchDelay;
    private PlaceholderAds.SplashFrame mSplashView;
    private int mSecondsLeft;
    private boolean mDismissed;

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
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final boolean noFill = StandIn.isNoFill();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null || isGone()) {
                    return;
                }
                if (noFill || container == null) {
                    mListener.onNoAD(StandIn.noAdError());
                    return;
                }
                mSplashView = PlaceholderAds.createSplash(mActivity, StandIn.COLOR, StandIn.TITLE);
                mSplashView.getAdView().setOnClickListener(v -> {
                    if (!mDismissed) {
                        mListener.onADClicked();
                    }
                });
                View skipView = mSkipContainer != null ? mSkipContainer : mSplashView.getSkipView();
                if (mSkipContainer != null) {
                    mSplashView.getSkipView().setVisibility(View.GONE);
                }
                skipView.setOnClickListener(v -> dismiss());
                container.removeAllViews();
                container.addView(mSplashView);
                mListener.onADPresent();
                mListener.onADExposure();
                mSecondsLeft = PlaceholderAds.SPLASH_SECONDS;
                tick();
            }
        });
    }

    private final Runnable mTick = this::tick;

    private void tick() {
        if (mDismissed) {
            return;
        }
        if (isGone() || mSplashView.getParent() == null) {
            mDismissed = true;
            return;
        }
        if (mSecondsLeft <= 0) {
            dismiss();
            return;
        }
        mSplashView.setSecondsLeft(mSecondsLeft);
        mListener.onADTick(mSecondsLeft * 1000L);
        mSecondsLeft--;
        mHandler.postDelayed(mTick, 1000);
    }

    private void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        mHandler.removeCallbacks(mTick);
        mListener.onADDismissed();
    }

    private boolean isGone() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }
}
