/*
 * Picks the info-flow ad presenter for one AdConfig, so the loader never names a concrete ad
 * class. The ad type chooses between JSON-content ads and SDK-backed ads, and for SDK ads the
 * union name chooses the wrapper.
 */
package com.dordevel.ffadsdk.AdViews.infoflow;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.infoflow.impl.BaiduAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.GdtAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.JsonAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.SimpleAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.TouTiaoAdView;
import com.dordevel.ffadsdk.ad.model.AdConfig;

class AdViewFactory {
    /**
     * Type 0 builds a JsonAdView and type 2 a SimpleAdView, which parses the same way. Type 1 maps
     * UNION_QQ, UNION_TOUTIAO or UNION_BAIDU to its wrapper. Any other type or union name returns
     * null.
     */
    public static BaseInfoFlowAd create(Context context, String appId, String posId, AdConfig adView,  int index, InfoFlowListener listenerHolder) {
        switch (adView.getAdType()) {
            case 0:
                return new JsonAdView(context, index, appId, posId, adView, listenerHolder);
            case 1:
                switch (adView.getUnion().getName()) {
                    case "UNION_QQ":
                        return new GdtAdView(context, index, appId, posId, adView, listenerHolder);
                    case "UNION_TOUTIAO":
                        return new TouTiaoAdView(context, index, appId, posId, adView, listenerHolder);
                    case "UNION_BAIDU":
                        return new BaiduAdView(context, index, appId, posId, adView, listenerHolder);
                    default:
                        return null;
                }
            case 2:
                return new SimpleAdView(context, index, appId, posId, adView, listenerHolder);

        }
        return  null;
    }
}
