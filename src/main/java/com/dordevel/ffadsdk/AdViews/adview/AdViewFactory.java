/*
 * Builds the BaseAdView subclass for one AdConfig, choosing by the config's type and, for union
 * ads, by the union name; callers get null for any combination it does not map.
 */
package com.dordevel.ffadsdk.AdViews.adview;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.adview.provider.BaiduAdView;
import com.dordevel.ffadsdk.AdViews.adview.provider.GdtNativeExpressAd;
import com.dordevel.ffadsdk.AdViews.adview.provider.JsonAdSubView;
import com.dordevel.ffadsdk.AdViews.adview.provider.JsonAdView;
import com.dordevel.ffadsdk.AdViews.adview.provider.ToutiaoFeedAd;
import com.dordevel.ffadsdk.ad.model.AdConfig;

public class AdViewFactory {

    public static BaseAdView create(Context context, String appId, String posId, AdConfig adConfig, int i, AdViewListener listener) {
        // Type 0 goes to JsonAdView and type 2 to its subclass JsonAdSubView, while type 1 is
        // resolved through the union name.
        switch (adConfig.getType()) {
            case 0:
                return new JsonAdView(context, i, appId, posId, adConfig, listener);
            case 1:
                switch (adConfig.getUnion().getName()) {
                    case "UNION_QQ":
                        return new GdtNativeExpressAd(context, i, appId, posId, adConfig, listener);
                    case "UNION_TOUTIAO":
                        return new ToutiaoFeedAd(context, i, appId, posId, adConfig, listener);
                    case "UNION_BAIDU":
                        return new BaiduAdView(context, i, appId, posId, adConfig, listener);
                }
                // Type 1 with any union name other than the three above ends here.
                return null;
            case 2:
                return new JsonAdSubView(context, i, appId, posId, adConfig, listener);
        }

        return null;
    }
}
