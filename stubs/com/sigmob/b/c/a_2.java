/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.b.c.a_2 is the obfuscated WindSplashAD. Built, it
 * loads and shows in the container, answering its b_2 listener on the main looper: a(error, id)
 * when WindAds is not started (ERROR_SIGMOB_NOT_INIT) or com.tallatix.stub.ad.StandIn.SIGMOB.setNoFill(true)
 * (ERROR_SIGMOB_NO_AD); otherwise a full-size placeholder ad, a() (presented), and after a 5-second
 * countdown c() (closed). "跳过" closes at once, a tap on the ad reports b(). The countdown stops if
 * the activity finishes or the ad is taken out of its container. Nothing touches the network.
 */
package com.sigmob.b.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;
import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

public class a_2 {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The no-fill switch as it stood when the ad was built.
     */
    private final boolean mNoFill = StandIn.SIGMOB.isNoFill();
    private final Runnable mTick = this::tick;
    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final g_2 mRequest;
    private final b_2 mListener;
    private PlaceholderAds.SplashFrame mSplashView;
    private int mSecondsLeft;
    private boolean mEnded;

    public a_2(Activity activity, ViewGroup container, g_2 request, b_2 listener) {
        mActivity = activity;
        mContainer = container;
        mRequest = request;
        mListener = listener;
        mHandler.post(this::show);
    }

    private void show() {
        if (mListener == null || isGone()) {
            return;
        }
        String placementId = mRequest == null ? null : mRequest.getPlacementId();
        if (!WindAds.initialized) {
            mEnded = true;
            mListener.a(WindAdError.ERROR_SIGMOB_NOT_INIT, placementId);
            return;
        }
        if (mNoFill || mContainer == null) {
            mEnded = true;
            mListener.a(WindAdError.ERROR_SIGMOB_NO_AD, placementId);
            return;
        }
        mSplashView = PlaceholderAds.createSplash(mActivity, StandIn.SIGMOB.color, StandIn.SIGMOB.title);
        mSplashView.getAdView().setOnClickListener(v -> {
            if (!mEnded) {
                mListener.b();
            }
        });
        mSplashView.getSkipView().setOnClickListener(v -> close());
        mContainer.removeAllViews();
        mContainer.addView(mSplashView);
        mListener.a();
        mSecondsLeft = PlaceholderAds.SPLASH_SECONDS;
        tick();
    }

    private void tick() {
        if (mEnded) {
            return;
        }
        if (isGone() || mSplashView.getParent() == null) {
            mEnded = true;
            return;
        }
        if (mSecondsLeft <= 0) {
            close();
            return;
        }
        mSplashView.setSecondsLeft(mSecondsLeft);
        mSecondsLeft--;
        mHandler.postDelayed(mTick, 1000);
    }

    private void close() {
        if (mEnded) {
            return;
        }
        mEnded = true;
        mHandler.removeCallbacks(mTick);
        mListener.c();
    }

    private boolean isGone() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }
}
