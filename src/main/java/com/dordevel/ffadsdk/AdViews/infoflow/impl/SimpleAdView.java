/*
 * Behaves exactly like JsonAdView; AdViewFactory builds it for ad type 2, so type 2 content
 * parses, binds and reports like type 0.
 */
package com.dordevel.ffadsdk.AdViews.infoflow.impl;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowListener;
import com.dordevel.ffadsdk.ad.model.AdConfig;

public class SimpleAdView extends JsonAdView {
    public SimpleAdView(Context context, int adIndex, String appId, String posId, AdConfig adSource, InfoFlowListener listenerHolder) {
        super(context, adIndex, appId, posId, adSource, listenerHolder);
    }
}
