/*
 * Maps one AdConfig to a concrete splash presenter. It chooses by type code and, for
 * union-platform configs, by platform name, passing identical constructor arguments to each. Any
 * unknown type or platform name yields null, which SplashAdController passes through unchanged.
 */
package com.dordevel.ffadsdk.AdViews.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.AdViews.splash2.AlternateSplashAd;
import com.dordevel.ffadsdk.AdViews.splash2.BaiduSplashAd;
import com.dordevel.ffadsdk.AdViews.splash2.NativeSplashAd;
import com.dordevel.ffadsdk.AdViews.splash2.QqSplashAdView;
import com.dordevel.ffadsdk.AdViews.splash2.SigmobSplashAdView;
import com.dordevel.ffadsdk.AdViews.splash2.ToutiaoSplashAd;
import com.dordevel.ffadsdk.ad.model.AdConfig;

class SplashAdFactory {
    public static BaseSplashAd create(Context context, String appId, String channelId, AdConfig adSource, int order, SplashAdListener listener, ViewGroup container) {
        BaseSplashAd fAd = null;
        // 0: 自有素材, 1: 联盟平台, 2: 备用素材
        switch (adSource.getType()) {
            case 0:
                fAd = new NativeSplashAd(context, order, appId, channelId, adSource, listener, container);
                break;
            // Type 2 gets its own class, which behaves like the type 0 presenter.
            case 2:
                fAd = new AlternateSplashAd(context, order, appId, channelId, adSource, listener, container);
                break;
            case 1:
                // Names are matched exactly, so any other spelling or case yields null.
                // getPlatform() must return non-null for type 1 configs.
                switch (adSource.getPlatform().getName()) {
                    case "UNION_BAIDU":
                        fAd = new BaiduSplashAd(context, order, appId, channelId, adSource, listener, container);
                        break;
                    case "UNION_TOUTIAO":
                        fAd = new ToutiaoSplashAd(context, order, appId, channelId, adSource, listener, container);
                        break;
                    case "UNION_QQ":
                        fAd = new QqSplashAdView(context, order, appId, channelId, adSource, listener, container);
                        break;

                    case "UNION_SIGMOB":
                        fAd = new SigmobSplashAdView(context, order, appId, channelId, adSource, listener, container);
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return fAd;
    }
}
