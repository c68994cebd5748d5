/*
 * Shows a GDT splash ad and relays its lifecycle to the splash callback. Here init both fetches
 * and displays: it builds a SplashAD with the skip view, ids, this listener and a 3000 ms fetch
 * timeout, shows it in the container and reports the request. The SDK drives the countdown, whose
 * ticks go to callback.onAdSkip; presentation, clicks, dismissal and no-fill each map to one
 * callback method.
 */
package com.tallatix.android.component.ad.sdk.controller.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSplashCallbackImpl;
import com.tallatix.android.component.log.core.Logger;

/**
 * 广点通开屏广告 SDK 接入
 */
public class TDSplashGdtAdvertController extends TDBaseGdtAdvertController implements SplashADListener {

    private ITDAdvertSplashCallbackImpl callback;
    private View skipView;

    /**
     * 开屏广告加载超时时间
     */
    private static final int FETCH_DELAY = 3000;

    private static final boolean SPLASH_SWITCH = true;

    public TDSplashGdtAdvertController(Activity activity, ViewGroup viewGroup, View skipView,
                                       ITDAdvertSplashCallbackImpl callback, String appId,
                                       String posId, ITDAdvertSdkBehaviorImpl sdkBehavior) {
        super(activity, viewGroup, sdkBehavior);
        // The skip view must be set here or through setSkipView before init, because SplashAD
        // receives it at construction.
        this.skipView = skipView;
        this.callback = callback;
        this.appId = appId;
        this.posId = posId;
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
     }

    public View getSkipView() {
        return skipView;
    }

    @Override
    public void init() {
        // 创建开屏广告
        new SplashAD(activity, skipView, getAppId(), getPosId(), this, FETCH_DELAY)
                .fetchAndShowIn(viewGroup);
        // Every init creates a new SplashAD and reports another request, so calling addAdvert
        // twice fetches twice.
        if (sdkBehavior != null) {
            sdkBehavior.sdkRequest(getPosType(), getPosId());
        }
    }

    @Override
    public boolean enable() {
        Logger.info("novel-reader", "Splash Advert switch enable: " + SPLASH_SWITCH);
        return SPLASH_SWITCH;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public void onADExposure() {

    }
    
    @Override
    public void onADPresent() {
        Logger.info("novel-reader", "Splash advert SplashADPresent");
        // Exceptions from the display and skip-view callbacks are caught and logged so they do not
        // escape the SDK callback.
        try {
            callback.displaySuccessSplashBehavior();
            callback.setSkipViewVisibility(true);
        } catch (Exception e) {
            Logger.error("novel-reader", "Splash advert onADPresent error, the message: " + e.getMessage());
        }
    }

    @Override
    public void onADClicked() {
        Logger.info("novel-reader", "Splash advert onADClicked");
        callback.clickSplashBehavior();
        // A click pauses rather than dismisses, passing 1 to callback.onPause.
        onPause();
    }

    @Override
    public void onADTick(long l) {
        if (callback != null) {
            callback.onAdSkip(l);
        }
    }

    @Override
    public void onADDismissed() {
        Logger.info("novel-reader", "Splash advert onADDismissed");
        callback.setSkipViewVisibility(false);
        dismiss();
    }

    @Override
    public void onNoAD(AdError error) {
        Logger.info("novel-reader", String.format("Splash advert LoadSplashADFail, eCode=%d, errorMsg=%s",
                error.getErrorCode(), error.getErrorMsg()));
        // No fill maps to displayNoReturnSplashBehavior after the SDK error code and message are
        // logged.
        callback.displayNoReturnSplashBehavior();
    }

    private void onPause() {
        if (callback != null) {
            callback.onPause(1);
        }
    }

    private void dismiss() {
        if (callback != null) {
            callback.dismiss();
        }
    }

    public void onDestroy() {
        // Clears the container and drops the reference; a second call finds it null and does
        // nothing.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            viewGroup = null;
        }
    }
}
