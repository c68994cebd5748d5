/*
 * Base class for every splash presenter. It keeps the listener and host container given at
 * construction. It forwards display, click and close events to the listener only while the
 * presenter is not released, so no callback reaches the host after release. Subclasses define how
 * the onResume, onPause and onStop calls, which SplashAdManager relays from the host, affect
 * closing.
 */
package com.dordevel.ffadsdk.AdViews.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.AdPresenter;
import com.dordevel.ffadsdk.ad.model.AdConfig;

public abstract class BaseSplashAd extends AdPresenter {

    protected SplashAdListener listener;
    /**
     * Set by SplashAdController.instantiateAd from its resume flag. Subclasses read it to decide
     * how a dismissal and a later resume interact before the ad closes.
     */
    public Boolean resumeOnReturn;
    protected ViewGroup container;

    public BaseSplashAd(Context context, int order, String appId, String channelId, AdConfig adSource, SplashAdListener listener, ViewGroup vg) {
        super(context, order, appId, channelId, adSource);
        this.listener = listener;
        this.container = vg;
    }

    protected void notifyAdClose() {
        if (listener != null && !released) {
            Logger.log("开屏回调广告关闭");
            listener.onAdClose();
        }
    }

    protected void notifyAdDisplay() {
        if (listener != null && !released) {
            Logger.log("开屏回调展示成功");
            listener.onAdDisplay();
        }
    }

    protected void notifyAdClick() {
        if (listener != null && !released) {
            Logger.log("开屏回调展示点击");
            listener.onAdClick();
        }
    }

    /**
     * Defaults return empty text. NativeSplashAd overrides both, and SplashAdController forwards
     * whichever presenter is current to SplashAdManager.
     */
    public String getClickThrough() {
        return "";
    }

    public String getClickType() {
        return "";
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();
}
