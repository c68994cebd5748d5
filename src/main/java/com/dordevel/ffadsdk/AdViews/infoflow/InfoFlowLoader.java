/*
 * Adapts the generic AdLoader to info-flow ads. For each AdConfig it builds a presenter through
 * AdViewFactory, and when loading ends it turns the result into InfoFlowListener callbacks.
 */
package com.dordevel.ffadsdk.AdViews.infoflow;

import android.content.Context;

import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.AdLoader;
import com.dordevel.ffadsdk.ad.AdPresenter;
import com.dordevel.ffadsdk.ad.model.AdConfig;

class InfoFlowLoader extends AdLoader {

    private InfoFlowListener listener;
    private boolean autoPlay = false;

    public InfoFlowLoader(Context context, InfoFlowListener listenerHolder, Boolean autoPlay) {
        super(context, "INFO_FLOW", false, null);
        this.listener = listenerHolder;
        this.autoPlay = autoPlay;
    }

    @Override
    protected AdPresenter createPresenter(AdConfig adSource) {

        return createAd(adSource);
    }

    /**
     * Passes through appId, placementId and adIndex from AdLoader, and returns a null result from
     * the factory unchanged.
     */
    protected BaseInfoFlowAd createAd(AdConfig adSource) {

        BaseInfoFlowAd ad = AdViewFactory.create(context, appId, placementId, adSource, adIndex, listener);
        if (ad != null) {
            ad.setVisible(autoPlay);
        }
        return ad;
    }

    @Override
    protected void finishLoad(FFAdError error) {
        super.finishLoad(error);
        // Code 0 reports the error detail and code 1 passes the current presenter's layout as
        // rendered; other codes send nothing. The cast holds because createPresenter only yields
        // BaseInfoFlowAd subclasses.
        switch (error.getHandled()) {
            case 0:
                if (listener != null) {
                    listener.onAdError(error.getDetail());
                }
                break;
            case 1:
                if (listener != null) {

                    listener.onAdRendered(((BaseInfoFlowAd) currentPresenter).getAdLayout());

                }
                break;
        }
    }
}
