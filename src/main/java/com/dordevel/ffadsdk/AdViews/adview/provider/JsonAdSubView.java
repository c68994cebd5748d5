/*
 * JsonAdView with no added code; AdViewFactory creates it for config type 2, so it loads and
 * renders the same way.
 */
package com.dordevel.ffadsdk.AdViews.adview.provider;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.adview.AdViewListener;
import com.dordevel.ffadsdk.ad.model.AdConfig;

public class JsonAdSubView extends JsonAdView {

    public JsonAdSubView(Context context, int i, String appId, String posId, AdConfig adConfig, AdViewListener listener) {
        super(context, i, appId, posId, adConfig, listener);
    }
}
