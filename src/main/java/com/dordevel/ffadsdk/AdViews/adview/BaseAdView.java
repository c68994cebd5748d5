/*
 * Shared base for ad views that own one AdLayout2 and forward its events to an AdViewListener.
 * Subclasses load in their own way, call createLayout once data arrives, then use the notify
 * methods. Each notify method does nothing while the listener is null, the presenter is released
 * or no layout exists yet. renderAd fills the layout.
 */
package com.dordevel.ffadsdk.AdViews.adview;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout2;
import com.dordevel.ffadsdk.ad.AdPresenter;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import java.util.ArrayList;

public abstract class BaseAdView extends AdPresenter {

    /**
     * sourceType, priority and autoRefresh are public so the loader can copy its own settings onto
     * each view it creates.
     */
    public int sourceType;
    public int priority = 0;
    public Boolean autoRefresh = true;
    /**
     * Null until createLayout runs.
     */
    protected AdLayout2 adLayout;

    private AdViewListener listener;

    public BaseAdView(Context context, int i, String appId, String posId, AdConfig adConfig, AdViewListener listener) {
        super(context, i, appId, posId, adConfig);
        this.listener = listener;
    }

    /**
     * Wraps the single layout in a one-element list, the form onAdsLoaded expects.
     */
    protected void notifyAdsLoaded() {
        if (listener != null && !this.released && adLayout != null) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(adLayout);
            listener.onAdsLoaded(arrayList);
        }
    }

    protected void notifyDismissed() {
        if (listener != null && !released && adLayout != null) {
            listener.onAdDismissed(adLayout);
        }
    }

    protected void notifyExposed() {
        if (listener != null && !released && adLayout != null) {
            listener.onAdExposed(adLayout);
        }
    }

    protected void notifyClicked() {
        if (listener != null && !released && adLayout != null) {
            listener.onAdClicked(adLayout);
        }
    }

    protected void notifyResumed() {
        if (listener != null && !released && adLayout != null) {
            listener.onAdResumed(adLayout);
        }
    }

    protected void notifyPaused() {
        if (listener != null && !released && adLayout != null) {
            listener.onAdPaused(adLayout);
        }
    }

    protected void notifyClosed() {
        if (listener != null && !released && adLayout != null) {
            listener.onAdClosed(adLayout);
        }
    }

    protected void notifyDestroyed() {
        if (listener != null && !released && adLayout != null) {
            listener.onAdDestroyed(adLayout);
        }
    }

    /**
     * Gives the layout a back-reference to this view; call it before any notify method, or those
     * events are dropped.
     */
    protected void createLayout() {
        this.adLayout = new AdLayout2(context);
        this.adLayout.setAdView((BaseAdView) this);
    }

    public abstract void renderAd();
}
