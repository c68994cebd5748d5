/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.nativ.NativeUnifiedADData, one self-rendered
 * ad: a plain title, description and a local placeholder image (file:// URI, no network). Binding it
 * to a view (bindAdToView) puts the "广告" logo into the container, makes the clickable views report
 * onADClicked, and reports onADExposed once on the main looper.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedADData {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mImageUrl;
    private NativeADEventListener mEventListener;
    private List<View> mClickableViews = new ArrayList<>();
    private TextView mLogoView;
    private boolean mExposed;
    private boolean mDestroyed;

    NativeUnifiedADData(Context context) {
        mImageUrl = PlaceholderAds.imageUri(context, StandIn.GDT.color, "gdt");
    }

    public String getTitle() {
        return StandIn.GDT.title;
    }

    public String getDesc() {
        return StandIn.GDT.desc;
    }

    public String getIconUrl() {
        return mImageUrl;
    }

    public String getImgUrl() {
        return mImageUrl;
    }

    /**
     * The images of a three-image ad; this one is a single-image ad, so the list is empty.
     */
    public List<String> getImgList() {
        return new ArrayList<>();
    }

    /**
     * Not an app download ad.
     */
    public boolean isAppAd() {
        return false;
    }

    /**
     * Resumes a video ad after the page returns; an image ad has nothing to resume.
     */
    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        unbindClicks();
        if (mLogoView != null && mLogoView.getParent() instanceof NativeAdContainer) {
            ((NativeAdContainer) mLogoView.getParent()).removeView(mLogoView);
        }
        mLogoView = null;
        mEventListener = null;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        mEventListener = listener;
    }

    /**
     * logoParams places the "广告" logo inside the container; each of clickableViews then reports
     * clicks to the event listener.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        if (mDestroyed || container == null) {
            return;
        }
        if (mLogoView != null && mLogoView.getParent() instanceof NativeAdContainer) {
            ((NativeAdContainer) mLogoView.getParent()).removeView(mLogoView);
        }
        mLogoView = new TextView(context);
        mLogoView.setText(PlaceholderAds.LABEL);
        mLogoView.setTextColor(Color.WHITE);
        mLogoView.setTextSize(10);
        mLogoView.setGravity(Gravity.CENTER);
        mLogoView.setBackgroundColor(StandIn.GDT.color);
        container.addView(mLogoView, logoParams != null ? logoParams
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        unbindClicks();
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(v -> {
                    if (!mDestroyed && mEventListener != null) {
                        mEventListener.onADClicked();
                    }
                });
                mClickableViews.add(view);
            }
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mExposed && !mDestroyed && mEventListener != null) {
                    mExposed = true;
                    mEventListener.onADExposed();
                }
            }
        });
    }

    private void unbindClicks() {
        for (View view : mClickableViews) {
            view.setOnClickListener(null);
        }
        mClickableViews = new ArrayList<>();
    }
}
