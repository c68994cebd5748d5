/*
 * Wraps the com.baidu native ad classes as an info-flow presenter. onPrepare initialises with the
 * union app ID and requests with the union position ID. When the result passes its check, it fills
 * data and builds the layout, then notifies loaded and exposed. Exposure reports also go back to
 * expressAdApi, and render installs click handling.
 */
package com.dordevel.ffadsdk.AdViews.infoflow.impl;

import android.content.Context;
import android.view.View;

import com.baidu.a.a.a_2;
import com.baidu.a.a.d_2;
import com.baidu.a.a.e_2;
import com.baidu.a.a.f_2;
import com.dordevel.ffadsdk.AdViews.infoflow.BaseInfoFlowAd;
import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowListener;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.dordevel.ffadsdk.Common.ui.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaiduAdView extends BaseInfoFlowAd {
    private e_2 expressAdApi;
    /**
     * Makes render take effect only once.
     */
    private boolean exposed = false;
    public BaiduAdView(Context context, int adIndex, String appId, String posId, AdConfig adSource, InfoFlowListener listenerHolder) {
        super(context,   adIndex, appId, posId, adSource, listenerHolder);

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        a_2.a(this.context, this.adSource.getUnion().getAppId());
        a_2 baiduNativeAd = new a_2(this.context, this.adSource.getUnion().getPosId(), new a_2.b_2() {
            @Override
            public void onNativeFail(d_2 reason) {
                Logger.error("用百度回调加载失败");
                fail(new FFAdError(10007,channelId,0,"百度加载失败"));
            }

            @Override
            public void onNativeLoad(List<e_2> ads) {
                Logger.info("调用百度成功");
                if(ads == null || ads.isEmpty()) {
                    fail(new FFAdError(10007,channelId,0,"百度加载失败"));
                }else {

                    // Only the first returned ad is used. A false result from a(context) fails the
                    // load instead of binding it.
                    expressAdApi  = ads.get(0);
                    if (expressAdApi.a(context)){
                        // data must be filled before bindAdView hands it to the new layout. The
                        // layout must exist before the notify calls use it.
                        bindBaiduAd(expressAdApi);
                        completeSuccess();
                        bindAdView();
                        if (adView != null){
                            notifyAdLoaded();
                            notifyExposed();
                        }
                    }else{
                        Logger.error("百度广告无效");
                        fail(new FFAdError(10007,channelId,0,"百度广告无效"));
                    }
                }
            }
        });
        baiduNativeAd.a(new f_2.a_2().c(1).a());
    }

    /**
     * Reached through the layout's onShow listener. It also tells the listener the ad was shown,
     * then passes the layout to expressAdApi.
     */
    @Override
    protected void reportExposure() {
        super.reportExposure();
        notifyShown();
        expressAdApi.a(adView);
    }

    @Override
    public void render() {

        // Later calls return at once, so the click listener is set at most once.
        if (exposed) return;
        exposed = true;
        Logger.debug("回调render,百度");

        if (expressAdApi != null) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expressAdApi.b(adView);
                    reportClick();
                    notifyClicked();
                }
            });
        }

    }



    /**
     * When n() has more than one entry, all of them become images under the group template.
     * Otherwise, when n() is null or has one or no entries, d() is the only image. Example: three
     * entries give three images and I_GROUP_IMAGE_INFO; one entry gives just d() and
     * I_SINGLE_IMAGE_INFO.
     */
    protected void bindBaiduAd(e_2 baiduAd) {

        ArrayList<String> targets = new ArrayList();
        if (baiduAd.n() != null && baiduAd.n().size() > 1) {

            for (int i = 0; i<baiduAd.n().size(); i++) {
                targets.add(baiduAd.n().get(i));
            }
            data.setTemplate("I_GROUP_IMAGE_INFO");
        } else {
            targets.add(baiduAd.d());
            data.setTemplate("I_SINGLE_IMAGE_INFO");
        }
        this.data.setImages(targets);
        this.data.setSource(adSource.getSource());
        this.data.setTitle(baiduAd.a());
        this.data.setDescription(baiduAd.b());
        reportImages();
    }
}
