/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.banner.BannerView, the legacy banner. It
 * serves a plain placeholder ad: loadAD() answers on the main looper with onADReceiv() (or onNoAD
 * when com.qq.e.comm.StandIn.setNoFill(true)), the exposure is reported once the loaded banner is
 * attached to a window, and a tap reports a click. Nothing touches the network.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.StandIn;
import com.tallatix.stub.ad.PlaceholderAds;

public class BannerView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private final String mPosId;
    private AbstractBannerADListener mListener;
    /**
     * Seconds between refreshes as the app set them. The stand-in serves the same ad every time, so
     * it does not refresh on its own.
     */
    private int mRefreshSeconds;
    private boolean mLoaded;
    private boolean mExposed;
    private boolean mDestroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        mAppId = appId;
        mPosId = posId;
    }

    public void setRefresh(int seconds) {
        mRefreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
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
                adView.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onADClicked();
                    }
                });
                addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, PlaceholderAds.dp(getContext(), 50)));
                mLoaded = true;
                mExposed = false;
                mListener.onADReceiv();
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
