/*
 * Loads one feed ad, checks its image mode, and builds and attaches its view only when renderAd is
 * called. onPrepare initializes the SDK, creates the native loader and requests one ad. The load
 * callback keeps the first ad in feedAd and rejects any image mode other than 5 or 3. For an
 * accepted ad it creates adLayout, records the source and view type, and completes the load.
 * renderAd then adds the view from createAdView, keeps it at 16:9 of the layout width, and
 * registers the layout for click and exposure reporting.
 */
package com.dordevel.ffadsdk.AdViews.adview.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dordevel.ffadsdk.AdApp;
import com.dordevel.ffadsdk.AdViews.adview.AdViewListener;
import com.dordevel.ffadsdk.AdViews.adview.BaseAdView;
import com.dordevel.ffadsdk.Common.Downloader.ImageDownloader;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import java.util.List;

/**
 * Wraps one Pangle (Toutiao) feed ad. Only image modes 5 and 3 are accepted. The view is built and
 * attached in renderAd(), not when the ad loads.
 */
public class ToutiaoFeedAd extends BaseAdView {

    /**
     * Created in onPrepare and used only to issue the feed request.
     */
    private TTAdNative adNative;
    /**
     * Assigned before the image-mode check, so it can be non-null after a rejected load; renderAd
     * therefore also checks adLayout.
     */
    private TTFeedAd feedAd;

    public ToutiaoFeedAd(Context context, int priority, String channelId, String positionId, AdConfig config, AdViewListener listener) {
        super(context, priority, channelId, positionId, config, listener);
    }

    @Override
    public void renderAd() {
        // Both fields must be set, which in this class happens only after a successful
        // onFeedAdLoad.
        if (feedAd != null && adLayout != null) {
            final View adView = createAdView();
            // This returns null only when the SDK's getAdView returns null; in that case nothing
            // is attached or registered.
            if (adView == null) {
                return;
            }
            adLayout.addView(adView);
            // keep the ad view at a 16:9 ratio of the layout width
            adLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The child height follows the layout width at 9/16, e.g. a width of 1080
                    // gives 1080 * 9 / 16 = 607 after integer division.
                    int adWidth = right - left;
                    int adHeight = adWidth * 9 / 16;
                    adView.getLayoutParams().height = adHeight;
                }
            });
            // The layout is passed as both the container and the clickable view, so a tap anywhere
            // on it counts as a click. Both click callbacks report in the same way.
            feedAd.registerViewForInteraction(adLayout, adLayout, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    reportClick();
                    notifyDismissed();
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    reportClick();
                    notifyDismissed();
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    // The exposure report depends on the SDK's show callback, which fires only
                    // after registerViewForInteraction.
                    reportExposure();
                }
            });
        }
    }

    @Override
    public void onPrepare() {
        // The SDK is initialized on every onPrepare, before createAdNative. It uses the
        // application context from AdApp and the app id from the source config.
        TTAdSdk.init(AdApp.getContext(), new TTAdConfig.Builder()
                .appId(adSource.getSourceConfig().getAppId())
                .useTextureView(false)
                .appName(AdUtils.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build());
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        // Requests one ad for the configured position id, with an accepted image size of 1280x720,
        // which is the same 16:9 ratio used for the view sizing.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSource.getSourceConfig().getPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1280, 720)
                .setAdCount(1)
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.log("调用穿山甲失败");
                fail(new FFAdError(10007, channelId, code, message));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                Logger.log("调用穿山甲成功");
                // A null or empty result fails the load, and no layout is created.
                if (list == null || list.isEmpty()) {
                    fail(new FFAdError(10007, channelId, 0, "返回数据为空"));
                    return;
                }
                feedAd = list.get(0);
                // Any mode other than 5 or 3 fails the load. For example, mode 2 is rejected here,
                // even though feedAd has already been assigned.
                if (feedAd.getImageMode() != 5 && feedAd.getImageMode() != 3) {
                    fail(new FFAdError(10007, channelId, 0, "返回类型不对"));
                    return;
                }
                if (feedAd.getImageMode() == 5) {
                    feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoError(int errorCode, int extraCode) {

                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ad) {

                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ad) {

                        }

                        @Override
                        public void onProgressUpdate(long current, long duration) {

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ad) {

                        }
                    });
                }
                // Must precede setSource and viewType, which dereference adLayout.
                createLayout();

                adLayout.setSource("穿山甲");
                // Mode 5 gives view type 2 and mode 3 gives view type 4, the only two modes that
                // reach this point.
                if (feedAd.getImageMode() == 5) {
                    adLayout.viewType.setType(2);
                } else {
                    adLayout.viewType.setType(4);
                }
                // Only the layout is ready at this point. The ad view itself is created later, in
                // renderAd().
                completeSuccess();
                notifyAdsLoaded();
                return;
            }
        });

    }

    /**
     * Mode 5 uses the SDK's own view, sized to the screen width with a 9/16 height; for example, a
     * width of 720 gives a height of 405. Any other mode builds an ImageView of the same height
     * and fills it from the first image URL.
     */
    private View createAdView() {
        if (feedAd.getImageMode() == 5) {
            RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParam.width = AdUtils.getScreenWidth(context);
            relativeParam.height = AdUtils.getScreenWidth(context) * 9 / 16;
            View adView = feedAd.getAdView();
            adView.setLayoutParams(relativeParam);
            return adView;
        } else {
            ImageView adImage = new ImageView(context);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are zeroed so that the image starts at the layout's top-left corner.
            imageParams.topMargin = 0;
            imageParams.leftMargin = 0;
            imageParams.height = AdUtils.getScreenWidth(context) * 9 / 16;
            adImage.setLayoutParams(imageParams);
            // CENTER_CROP fills the full 16:9 box by cropping images whose ratio differs.
            adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageDownloader imageDownloader = new ImageDownloader(context, adImage);
            // Only the first entry of the image list is downloaded; the ImageView is returned at
            // once, while the download fills it.
            imageDownloader.execute(feedAd.getImageList().get(0).getImageUrl());
            return adImage;
        }
    }

    @Override
    protected void release() {
        // Only base release runs here; feedAd and adNative keep their references.
        super.release();

    }
}
