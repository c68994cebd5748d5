/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTNativeAd, a
 * self-rendered ad: a plain title, description and a local placeholder image (file:// URI, no
 * network), a large-image ad (image mode 3) that opens a page (interaction type 3). Registering views
 * (registerViewForInteraction) makes them report clicks and reports onAdShow once on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.stub.ad.PlaceholderAds;
import com.tallatix.stub.ad.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTNativeAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mImageUrl;
    private Activity mDownloadActivity;
    private boolean mShown;

    TTNativeAd(Context context) {
        mImageUrl = PlaceholderAds.imageUri(context, StandIn.PANGLE.color, "csj");
    }

    public String getTitle() {
        return StandIn.PANGLE.title;
    }

    public String getDescription() {
        return StandIn.PANGLE.desc;
    }

    public TTImage getIcon() {
        return new TTImage(640, 320, mImageUrl);
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        images.add(new TTImage(640, 320, mImageUrl));
        return images;
    }

    /**
     * 2 small image, 3 large image, 4 three images, 5 video.
     */
    public int getImageMode() {
        return 3;
    }

    /**
     * 2 browser, 3 landing page, 4 app download, 5 phone call.
     */
    public int getInteractionType() {
        return 3;
    }

    /**
     * The Activity a download ad's confirm dialog uses.
     */
    public void setActivityForDownloadApp(Activity activity) {
        mDownloadActivity = activity;
    }

    /**
     * clickView reports onAdClicked.
     */
    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(clickView), Collections.<View>emptyList(),
                listener);
    }

    /**
     * Each of clickViews reports onAdClicked and each of creativeViews onAdCreativeClick (a view in
     * both lists counts as creative).
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onAdClicked(v, TTNativeAd.this);
                        }
                    });
                }
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                if (view != null) {
                    view.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onAdCreativeClick(v, TTNativeAd.this);
                        }
                    });
                }
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mShown && listener != null) {
                    mShown = true;
                    listener.onAdShow(TTNativeAd.this);
                }
            }
        });
    }
}
