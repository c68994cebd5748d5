/*
 * Shared by the closed ad SDK banner stand-ins under stubs/ (GDT BannerView and UnifiedBannerView): a
 * banner that serves the plain placeholder ad. loadAD() answers on the main looper with no-fill or
 * the ad, the exposure is reported once the loaded banner is attached to a window, and a tap reports
 * a click; the SDK's own class passes each on to its listener. Nothing here touches the network.
 */
package com.tallatix.stub.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PlaceholderBanner extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mColor;
    private final String mTitle;
    /**
     * Seconds between refreshes as the app set them. The stand-in serves the same ad every time, so
     * it does not refresh on its own.
     */
    private int mRefreshSeconds;
    private boolean mLoaded;
    private boolean mExposed;
    private boolean mDestroyed;

    protected PlaceholderBanner(Context context, int color, String title) {
        super(context);
        mColor = color;
        mTitle = title;
    }

    /**
     * The SDK's listener, null while none is set.
     */
    protected abstract Object listener();

    protected abstract boolean isNoFill();

    protected abstract void onNoAd();

    protected abstract void onReceived();

    protected abstract void onClicked();

    protected abstract void onExposed();

    public void setRefresh(int seconds) {
        mRefreshSeconds = seconds;
    }

    public void loadAD() {
        final boolean noFill = isNoFill();
        mHandler.post(() -> {
            if (mDestroyed || listener() == null) {
                return;
            }
            if (noFill) {
                onNoAd();
                return;
            }
            removeAllViews();
            TextView adView = PlaceholderAds.createView(getContext(), mColor, mTitle);
            adView.setOnClickListener(v -> {
                if (listener() != null) {
                    onClicked();
                }
            });
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, PlaceholderAds.dp(getContext(), 50)));
            mLoaded = true;
            mExposed = false;
            onReceived();
            exposeIfShown();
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
        if (mLoaded && !mExposed && !mDestroyed && isAttachedToWindow() && listener() != null) {
            mExposed = true;
            onExposed();
        }
    }
}
