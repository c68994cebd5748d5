/*
 * Loads one native ad from the Baidu union and renders it as a single 16:9 image. onPrepare
 * requests the ad and, on a usable response, stores it in nativeAd, builds the layout and notifies
 * the listener. renderAd then places the image and wires exposure and click reporting. release
 * clears nativeAd so later renders stop.
 */
package com.dordevel.ffadsdk.AdViews.adview.provider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.a.a.a_2;
import com.baidu.a.a.d_2;
import com.baidu.a.a.e_2;
import com.baidu.a.a.f_2;
import com.dordevel.ffadsdk.AdViews.adview.AdViewListener;
import com.dordevel.ffadsdk.AdViews.adview.BaseAdView;
import com.dordevel.ffadsdk.Common.Downloader.ImageDownloader;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.AdViewHelper;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.dordevel.ffadsdk.ad.listener.AdListenerHolder;

import java.util.List;

public class BaiduAdView extends BaseAdView {

    /**
     * Set from the first element of a successful response and cleared by release; renderAd, its
     * show callback and its click handler all use it.
     */
    private e_2 nativeAd;

    public BaiduAdView(Context context, int i, String appId, String posId, AdConfig adConfig, AdViewListener listener) {
        super(context, i, appId, posId, adConfig, listener);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // This static call gets the union app id before the request object, which takes the union
        // position id, is built.
        a_2.a(this.context, adSource.getUnion().getAppId());
        new a_2(context, adSource.getUnion().getPosId(), new a_2.b_2() {
            @Override
            public void onNativeFail(d_2 error) {
                // Every failure path here reports code 10007 with channelId and 0, differing only
                // in the message.
                BaiduAdView.this.fail(new FFAdError(10007, channelId, 0, "百度加载错误"));
            }

            @Override
            public void onNativeLoad(List<e_2> nativeResponses) {
                Logger.log("调用百度成功");
                // A null or empty list fails the load instead of being indexed.
                if (nativeResponses == null || nativeResponses.isEmpty()) {
                    fail(new FFAdError(10007, channelId, 0, "返回数据为空"));
                    return;
                }

                // Only the first response is kept; any others are ignored.
                nativeAd = nativeResponses.get(0);
                // Only single-image responses are supported
                if (nativeAd.n() != null && nativeAd.n().size() > 1) {
                    fail(new FFAdError(10007, channelId, 0, "返回类型不正确"));
                } else if (nativeAd.d() != null) {
                    // createLayout must come before notifyAdsLoaded, which does nothing while
                    // adLayout is null.
                    createLayout();
                    adLayout.setSourceName("百度");
                    adLayout.label.setStyle(4);
                    completeSuccess();
                    notifyAdsLoaded();
                } else {
                    fail(new FFAdError(10007, channelId, 0, "返回类型getImageUrl为null"));
                }
            }

        }).a(new f_2.a_2().c(1).a());
    }

    @Override
    public void renderAd() {
        // Both are null before a successful load, and nativeAd is null again after release.
        if (nativeAd == null || adLayout == null) {
            return;
        }

        final View imageView = createImageView();
        // createImageView returns null when nativeAd.d() is null, which leaves the layout
        // untouched.
        if (imageView == null) {
            return;
        }

        // Keeps the image at a 16:9 ratio of the layout width
        adLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // For example, a layout 1080 px wide gives 1080 * 9 / 16 = 607 px after integer
                // division. Each call to renderAd adds another such listener.
                imageView.getLayoutParams().height = (right - left) * 9 / 16;
            }
        });

        // Clearing first means a repeated render swaps the image rather than stacking a second
        // one.
        adLayout.removeAllViews();
        adLayout.addView(imageView);

        AdViewHelper.addAdView(context, adLayout, new AdListenerHolder.AdListener() {
            @Override
            public void onShow() {
                // On show, the ad object is handed the layout before the exposure is reported.
                nativeAd.a(adLayout);
                reportExposure();
            }

            @Override
            public void onHide() {

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nativeAd.b(imageView);
                reportClick();
                // notifyDismissed sends onAdDismissed to the listener after the click is reported.
                notifyDismissed();
            }
        });
    }

    private View createImageView() {
        // The value of d() is the URL ImageDownloader fetches below.
        if (nativeAd == null || nativeAd.d() == null) {
            return null;
        }

        ImageView imageView = new ImageView(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The height is replaced next by a
        // screen-width-based value, for example 607 px for a 1080 px screen, until the layout
        // listener resizes it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.height = AdUtils.getScreenWidth(context) * 9 / 16;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Each call starts a new download of the image into this view.
        ImageDownloader imageDownloader = new ImageDownloader(context, imageView);
        imageDownloader.execute(new String[]{this.nativeAd.d()});
        return imageView;
    }

    @Override
    protected void release() {
        // The base release runs before nativeAd is cleared.
        super.release();
        // After this, renderAd returns early.
        this.nativeAd = null;

    }
}
