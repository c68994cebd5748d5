/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTNativeExpressAd, an
 * SDK-rendered (express) ad. render() builds the placeholder ad view at the accepted width and
 * answers on the main looper with onRenderSuccess(view, width, height in dp) and then onAdShow (once);
 * a tap on the view reports onAdClicked. It opens a page (interaction type 3), so the download
 * listener hears nothing.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final AdSlot mSlot;
    private ExpressAdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    private TTAppDownloadListener mDownloadListener;
    private int mSlideIntervalTime;
    private TextView mAdView;
    private boolean mShown;

    TTNativeExpressAd(Context context, AdSlot slot) {
        mContext = context;
        mSlot = slot;
    }

    /**
     * Milliseconds between carousel slides; the stand-in's banner has one slide.
     */
    public void setSlideIntervalTime(int millis) {
        mSlideIntervalTime = millis;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislikeCallback = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * 2 browser, 3 landing page, 4 app download, 5 phone call.
     */
    public int getInteractionType() {
        return 3;
    }

    public void render() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float widthDp = mSlot.getExpressViewAcceptedWidth() > 0 ? mSlot.getExpressViewAcceptedWidth()
                        : mContext.getResources().getDisplayMetrics().widthPixels
                        / mContext.getResources().getDisplayMetrics().density;
                // A height of 0 lets the ad choose: a 640x100 banner.
                float heightDp = mSlot.getExpressViewAcceptedHeight() > 0 ? mSlot.getExpressViewAcceptedHeight()
                        : widthDp * 100f / 640f;
                if (mAdView == null) {
                    mAdView = PlaceholderAds.createView(mContext, StandIn.PANGLE.color, StandIn.PANGLE.title);
                    mAdView.setLayoutParams(new ViewGroup.LayoutParams(PlaceholderAds.dp(mContext, widthDp),
                            PlaceholderAds.dp(mContext, heightDp)));
                    mAdView.setOnClickListener(v -> {
                        if (mListener != null) {
                            mListener.onAdClicked(v, getInteractionType());
                        }
                    });
                }
                if (mListener == null) {
                    return;
                }
                mListener.onRenderSuccess(mAdView, widthDp, heightDp);
                if (!mShown) {
                    mShown = true;
                    mListener.onAdShow(mAdView, getInteractionType());
                }
            }
        });
    }
}
