/*
 * Callback contract for callers of a loaded ad view: events carry the AdLayout2 concerned, except
 * onAdsLoaded, which takes a list of layouts, and onAdError, which takes a message.
 */
package com.dordevel.ffadsdk.AdViews.adview;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout2;

import java.util.List;

public interface AdViewListener {

    void onAdReady(AdLayout2 adLayout);

    void onAdsLoaded(List<AdLayout2> adLayouts);

    void onAdError(String s);

    void onAdExposed(AdLayout2 adLayout);

    void onAdClicked(AdLayout2 adLayout);

    void onAdDismissed(AdLayout2 adLayout);

    void onAdResumed(AdLayout2 adLayout);

    void onAdPaused(AdLayout2 adLayout);

    void onAdClosed(AdLayout2 adLayout);

    void onAdDestroyed(AdLayout2 adLayout);
}
