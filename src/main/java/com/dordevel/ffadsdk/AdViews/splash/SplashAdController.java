/*
 * Loads OPEN_SCREEN splash ads through AdLoader. Each AdConfig becomes a BaseSplashAd presenter
 * through SplashAdFactory, and every presenter gets the same listener, container and auto-resume
 * flag. SplashAdManager records the host's last lifecycle action here, so a presenter created
 * later in the sequence can catch up with a resume that already happened. Detaching the container
 * from the window releases the whole load. A load error reaches the listener after the base class
 * has finished its own handling.
 */
package com.dordevel.ffadsdk.AdViews.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.AdLoader;
import com.dordevel.ffadsdk.ad.AdPresenter;
import com.dordevel.ffadsdk.ad.model.AdConfig;

class SplashAdController extends AdLoader {
    private SplashAdListener listener;
    private ViewGroup container;
    /**
     * Holds "resume", "pause" or "stop" as set by SplashAdManager; it is null until the first
     * lifecycle call.
     */
    private String lastAction;
    private Boolean resumeFlag;

    @Override
    protected AdPresenter createPresenter(AdConfig config) {
        return instantiateAd(config);
    }

    public void setLastAction(String action) {
        lastAction = action;
    }

    public SplashAdController(Context context, ViewGroup view, SplashAdListener listener, Boolean resumeFlag) {
        super(context, "OPEN_SCREEN", true, "ktsplsCachekey");
        this.listener = listener;
        this.container = view;
        this.resumeFlag = resumeFlag;

        // The listener removes itself on the first detach, so this path triggers release at most
        // once.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                release();
                container.removeOnAttachStateChangeListener(this);
                Logger.log("ViewGroup被移除，即不显示再屏幕内，则暂停整个流程");
            }
        });
    }

    public String getClickThrough() {
        if (currentPresenter != null) {
            return ((BaseSplashAd) currentPresenter).getClickThrough();
        }
        return "";
    }

    public String getClickType() {
        if (currentPresenter != null) {
            return ((BaseSplashAd) currentPresenter).getClickType();
        }
        return "";
    }

    /**
     * Returns null when no presenter is current; SplashAdManager checks for this before relaying
     * lifecycle calls.
     */
    public BaseSplashAd getCurrentAd() {
        return ((BaseSplashAd) currentPresenter);
    }

    /**
     * Example: with resumeFlag true and the host already resumed, the presenter built at adIndex 1
     * gets onResume at once, so its resume-dependent close logic starts in step. The presenter at
     * adIndex 0 gets no such call. A null result from the factory is returned as is.
     */
    protected BaseSplashAd instantiateAd(AdConfig config) {
        BaseSplashAd ad = SplashAdFactory.create(context, appId, placementId, config, adIndex, listener, container);
        if (ad != null) {
            ad.resumeOnReturn = resumeFlag;

            if (adIndex > 0 && ad.resumeOnReturn && lastAction == "resume") {
                ad.onResume();
            }
        }
        return ad;
    }

    /**
     * The base runs first, then error.getDetail() is passed to onAdFailed, so error is
     * dereferenced and must not be null here.
     */
    @Override
    protected void finishLoad(FFAdError error) {
        super.finishLoad(error);
        if (listener != null) {
            Logger.log("开屏回调错误");
            listener.onAdFailed(error.getDetail());
        }
    }
}
