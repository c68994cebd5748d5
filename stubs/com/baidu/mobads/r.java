/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.mobads.r is the obfuscated SplashAd. Built, it
 * loads and shows in the container, answering on the main looper: onAdFailed when
 * StandIn.BAIDU.setNoFill(true), otherwise a full-size placeholder ad, onAdPresent, and after a 5-second
 * countdown onAdDismissed ("跳过" dismisses at once). A tap on the ad reports onAdClick when the ad
 * may be clicked; no page opens, so a t listener hears onLpClosed right after. The countdown stops if
 * the ad is taken out of its container. a() destroys it. Nothing touches the network.
 */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.baidu.a.a.f_2;
import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.SplashCountdown;
import com.tallatix.stub.ad.StandIn;

public class r {

    private static String sAppSid;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The no-fill switch as it stood when the ad was built.
     */
    private final boolean mNoFill = StandIn.BAIDU.isNoFill();
    private final Context mContext;
    private final ViewGroup mContainer;
    private final s mListener;
    private final String mAdPlaceId;
    private final boolean mCanClick;
    private final f_2 mParameters;
    private final SplashCountdown mCountdown;
    private PlaceholderAds.SplashFrame mSplashView;

    public r(Context context, ViewGroup container, s listener, String adPlaceId, boolean canClick) {
        this(context, container, listener, adPlaceId, canClick, null);
    }

    public r(Context context, ViewGroup container, s listener, String adPlaceId, boolean canClick,
             f_2 parameters) {
        mContext = context;
        mContainer = container;
        mListener = listener;
        mAdPlaceId = adPlaceId;
        mCanClick = canClick;
        mParameters = parameters;
        mCountdown = new SplashCountdown(mHandler, () -> mListener.onAdDismissed());
        mHandler.post(this::show);
    }

    /**
     * setAppSid: the app id every Baidu ad is requested under.
     */
    public static void a(Context context, String appSid) {
        sAppSid = appSid;
    }

    /**
     * destroy.
     */
    public void a() {
        mCountdown.end();
        mHandler.removeCallbacksAndMessages(null);
        if (mSplashView != null && mSplashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);
        }
    }

    private void show() {
        if (mCountdown.isEnded() || mListener == null) {
            return;
        }
        if (mNoFill || mContainer == null) {
            mCountdown.end();
            mListener.onAdFailed(StandIn.BAIDU.noAdMessage);
            return;
        }
        mSplashView = PlaceholderAds.createSplash(mContext, StandIn.BAIDU.color, StandIn.BAIDU.title);
        mSplashView.getAdView().setOnClickListener(v -> {
            if (mCountdown.isEnded() || !mCanClick) {
                return;
            }
            mListener.onAdClick();
            if (mListener instanceof t) {
                mHandler.post(() -> ((t) mListener).onLpClosed());
            }
        });
        mSplashView.getSkipView().setOnClickListener(v -> mCountdown.dismiss());
        mContainer.removeAllViews();
        mContainer.addView(mSplashView);
        mListener.onAdPresent();
        mCountdown.start(mSplashView);
    }
}
