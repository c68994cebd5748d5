/*
 * Splash presenter for type-2 configs. It behaves exactly like NativeSplashAd and only adds a
 * constructor that passes every argument through.
 */
package com.dordevel.ffadsdk.AdViews.splash2;

import android.content.Context;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.ad.model.AdConfig;

public class AlternateSplashAd extends NativeSplashAd {

    public AlternateSplashAd(Context context, int order, String appId, String channelId, AdConfig adSource, SplashAdListener listener, ViewGroup container) {
        super(context, order, appId, channelId, adSource, listener, container);
    }
}
