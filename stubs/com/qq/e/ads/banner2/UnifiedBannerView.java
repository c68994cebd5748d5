/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.banner2.UnifiedBannerView. It serves a plain
 * placeholder ad: loadAD() answers on the main looper with onADReceive() (or onNoAD when
 * com.qq.e.comm.StandIn.setNoFill(true)), the exposure is reported once the loaded banner is attached
 * to a window, and a tap reports a click. Nothing touches the network.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.StandIn;
import com.tallatix.stub.ad.PlaceholderAds;

public class UnifiedBannerView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private final UnifiedBannerADListener mListener;
    /**
     * Seconds between refreshes as the app set them. The stand-in serves the same ad every time, so
     * it does not refresh on its own.
     */
    private int mRefreshSeconds;
    private boolean mLoaded;
    private boolean mExposed;
    private boolean mDestroyed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void setRefresh(int seconds) {
        mRefreshSeconds = seconds;
    }

    public void loadAD() {
        final boolean noFill = StandIn.isNoFill();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (noFill) {
                    mListener.onNoAD(StandIn.noAdError());
                    return;
                }
                removeAllViews();
                TextView adView = PlaceholderAds.createView(getContext(), StandIn.COLOR, StandIn.TITLE);
                adView.setOnClickListener(v -> mListener.onADClicked());
                addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, PlaceholderAds.dp(getContext(), 50)));
                mLoaded = true;
                mExposed = false;
                mListener.onADReceive();
                exposeIfShown();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.post(this::exposeIfShown);
    }

    private void exposeIfShown() {
        if (mLoaded && !mExposed && !mDestroyed && isAttachedToWindow() && mListener != null) {
            mExposed = true;
            mListener.onADExposure();
        }
    }
}
