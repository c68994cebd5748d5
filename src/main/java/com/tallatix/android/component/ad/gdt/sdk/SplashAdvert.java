/*
 * Fetches a splash advert and shows it in the container, using the shared app id, this class's
 * placement id and the caller's SplashADListener. The splash view and TIMEOUT_MS go to the
 * SplashAD constructor in startLoad, which the base loadAdvert calls only when isEnabled is true.
 */
package com.tallatix.android.component.ad.gdt.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.tallatix.android.component.ad.callback.AdvertController;
import com.tallatix.android.component.log.core.Logger;

/**
 * Class:开屏广告
 */
public class SplashAdvert extends BaseAdvert {

    public static final String APP_ID = "YOUR_SPLASH_POS_ID";

    private static final int TIMEOUT_MS = 3000;

    private SplashADListener adListener;

    private View splashView;

    private SplashAD splashAd;

    public SplashAdvert(Activity activity, ViewGroup container, View splashView, AdvertController controller, SplashADListener adListener) {
        super(controller, activity, container);
        this.splashView = splashView;
        this.adListener = adListener;
    }

    /**
     * Takes effect only for a later startLoad, because the view is read when SplashAD is
     * constructed.
     */
    public void setSplashView(View splashView) {
        this.splashView = splashView;
    }

    public View getSplashView() {
        return splashView;
    }

    @Override
    public void startLoad() {
        splashAd = new SplashAD(activity, splashView, getAppId(), getPlacementId(), adListener, TIMEOUT_MS);
        splashAd.fetchAndShowIn(container);
    }

    @Override
    public boolean isEnabled() {
        // Logs the switch value each time the base loadAdvert asks.
        Logger.info("tadu-wenxue", "Splash Advert switch enable: " + IS_ENABLED);
        return IS_ENABLED;
    }

    @Override
    public String getPlacementId() {
        return APP_ID;
    }

}
