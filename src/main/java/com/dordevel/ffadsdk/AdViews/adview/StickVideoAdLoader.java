/*
 * Loader for the STICK_VIDEO slot that turns each AdConfig into a BaseAdView through AdViewFactory
 * and reports the outcome of a load to one AdViewListener.
 */
package com.dordevel.ffadsdk.AdViews.adview;

import android.content.Context;

import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.AdLoader;
import com.dordevel.ffadsdk.ad.AdPresenter;
import com.dordevel.ffadsdk.ad.model.AdConfig;

class StickVideoAdLoader extends AdLoader {

    private AdViewListener listener;

    @Override
    protected AdPresenter createPresenter(AdConfig adConfig) {
        return createView(adConfig);
    }

    public int sourceType;
    public int priority;
    /**
     * These are copied onto every view createView builds; autoRefresh starts null here, so unless
     * it is assigned, the view's default of true is replaced with null.
     */
    public Boolean autoRefresh;

    public StickVideoAdLoader(Context context, AdViewListener listener) {
        super(context, "STICK_VIDEO", false, null);
        this.listener = listener;
    }

    protected BaseAdView createView(AdConfig adConfig) {
        // AdViewFactory returns null for a type it does not map, and this method then returns null too.
        BaseAdView baseAdView = AdViewFactory.create(context, appId, placementId, adConfig, this.adIndex, listener);
        if (baseAdView == null) {
            return null;
        }
        baseAdView.sourceType = sourceType;
        baseAdView.autoRefresh = autoRefresh;
        baseAdView.priority = priority;
        return baseAdView;
    }

    @Override
    protected void finishLoad(FFAdError error) {
        super.finishLoad(error);

        // super.finishLoad runs first. Then a handled value of 0 forwards the error detail, 1
        // reports readiness with a null layout, and any other value is silent.
        switch (error.getHandled()) {
            case 0:
                if (listener != null) {
                    listener.onAdError(error.getDetail());
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onAdReady(null);
                }
                break;
            default:
                break;
        }

    }
}
