/*
 * Public entry point for splash ads. Each load call builds a new SplashAdController into the
 * inherited ad field and starts it. The host's onResume, onPause and onStop calls are recorded on
 * that controller and forwarded to its current presenter. getTitle and getDescription expose the
 * current ad's click type and click-through, and return empty text before anything is loaded.
 */
package com.dordevel.ffadsdk.AdViews.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.Common.ui.ListLoader;
import com.dordevel.ffadsdk.Common.ui.Logger;

public class SplashAdManager extends ListLoader<SplashAdController> {

    public SplashAdManager(Context context) {
        super(context);
    }

    /**
     * Returns the current ad's click type; the result is empty when no controller exists.
     */
    public String getTitle() {
        if (ad == null) {
            return "";
        }
        return ad.getClickType();
    }

    public String getDescription() {
        if (ad == null) {
            return "";
        }
        return ad.getClickThrough();
    }

    @Deprecated
    public static SplashAdManager create(Context context) {
        return new SplashAdManager(context);
    }

    /**
     * 发出开屏请求
     *
     * @param listener  监听器接口
     * @param container 容器视图
     * @param appIds    应用授权码
     */
    public void load(Activity activity, String appIds, String adIds,
                     ViewGroup container, SplashAdListener listener) {

        this.loadWithAutoResume(activity, appIds, adIds, container, listener, false);
    }

    public void loadWithAutoResume(Activity act, String appIds, String adIds,
                                   ViewGroup container, SplashAdListener listener, boolean resume) {

        // Each call creates a fresh controller, so later lifecycle calls reach only the newest
        // one.
        ad = new SplashAdController(act, container, listener, resume);

        // Exceptions thrown by load are only logged, so the listener receives no failure callback
        // for them.
        try {
            ad.load(appIds, adIds);
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
    }

    /**
     * Delegates to load, so auto-resume stays off.
     */
    public void loadWithView(Activity act, String appId, String channelId,
                      ViewGroup container, View adView, SplashAdListener listener) {
        this.load(act, appId, channelId, container, listener);
    }

    /**
     * The action is recorded before forwarding, so a presenter the controller creates afterwards
     * can still see that a resume occurred.
     */
    public void onResume() {
        if (ad != null && ad.getCurrentAd() != null) {
            ad.setLastAction("resume");
            ad.getCurrentAd().onResume();
        }
    }

    public void onPause() {
        if (ad != null && ad.getCurrentAd() != null) {
            ad.setLastAction("pause");
            ad.getCurrentAd().onPause();
        }
    }

    public void onStop() {
        if (ad != null && ad.getCurrentAd() != null) {
            ad.setLastAction("stop");
            ad.getCurrentAd().onStop();
        }
    }
}
