/*
 * Wraps the TTAdSdk feed ad API as an info-flow presenter. onPrepare initialises the SDK with the
 * union app ID and requests one feed ad for the union position ID. The first ad's title,
 * description and images fill data. The layout is built and registered with the SDK for clicks and
 * show events, then the listener is told the ad loaded and was exposed. The exposed flag limits
 * show handling to the first event.
 */
package com.dordevel.ffadsdk.AdViews.infoflow.impl;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.dordevel.ffadsdk.AdApp;
import com.dordevel.ffadsdk.AdViews.infoflow.BaseInfoFlowAd;
import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowListener;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import java.util.ArrayList;
import java.util.List;

public class TouTiaoAdView extends BaseInfoFlowAd {
    private TTAdNative nativeAdApi;
    /**
     * Set on the first SDK show event, so shown and exposure are sent once per presenter.
     */
    private Boolean exposed;

    public TouTiaoAdView(Context context,  int adIndex, String appId, String posId, AdConfig adSource, InfoFlowListener listenerHolder) {
        super(context,  adIndex, appId, posId, adSource, listenerHolder);
        // With autoplay set, bindAdView passes false as setAdListener's second argument.
        this.autoPlay =true;
        this.exposed =false;
    }

    @Override
    public void render(){
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Runs on every onPrepare, using the application context from AdApp rather than the
        // presenter's context.
        TTAdSdk.init(AdApp.getContext(), new TTAdConfig.Builder()
                .appId(adSource.getUnion().getAppId())
                .useTextureView(false)
                .appName(AdUtils.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(AdApp.isDebug())
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build());
        nativeAdApi = TTAdSdk.getAdManager().createAdNative(context);
        // One ad is requested because only the first returned ad is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSource.getUnion().getPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        nativeAdApi.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                fail(new FFAdError(10007,channelId,code,message));
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if(ads == null || ads.isEmpty()) {
                    Logger.error("toutiao FeedAdLoaded: ad is empty!");
                    fail(new FFAdError(10007,channelId,0,"返回广告列表为空"));
                } else {
                    TTFeedAd feedAd = ads.get(0);
                    // bindFeedAd fills data before bindAdView hands it to the new layout. The
                    // adView check guards the registration and both notify calls.
                    bindFeedAd(feedAd);
                    completeSuccess();
                    bindAdView();
                    if (adView != null) {
                        // The layout serves as both container and clickable view. Regular and
                        // creative clicks are handled alike.
                        feedAd.registerViewForInteraction(adView, adView, new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                                reportClick();
                                notifyClicked();
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                reportClick();
                                notifyClicked();
                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                                // Later show events are ignored once exposed is true.
                                if(!exposed){
                                    notifyShown();
                                    reportExposure();
                                    exposed = true;
                                }
                            }
                        });
                        notifyAdLoaded();
                        notifyExposed();
                    }
                }
            }
        });
    }

    /**
     * Image modes 2, 3 and 4 map to the image-text, single and group templates. They also copy
     * every image URL plus source, title and description. Any other mode leaves data untouched,
     * and reportImages still runs but finds no images. Example: mode 4 with three images gives
     * I_GROUP_IMAGE_INFO and three URLs.
     */
    protected void bindFeedAd(TTFeedAd feedAd) {

        int mode = feedAd.getImageMode();
        ArrayList<String> targets = new ArrayList();
        switch (mode) {
            case 2:
                data.setTemplate("I_IMAGE_TEXT_INFO");
                break;
            case 3:
                data.setTemplate("I_SINGLE_IMAGE_INFO");
                break;
            case 4:
                data.setTemplate("I_GROUP_IMAGE_INFO");
                break;
        }
        if (mode >= 2 && mode <= 4) {
            for(int i = 0; i < feedAd.getImageList().size(); ++i) {
                targets.add(feedAd.getImageList().get(i).getImageUrl());
            }

            data.setImages(targets);
            data.setSource(this.adSource.getSource());
            data.setTitle(feedAd.getTitle());
            data.setDescription(feedAd.getDescription());
        }

        reportImages();
    }
}
