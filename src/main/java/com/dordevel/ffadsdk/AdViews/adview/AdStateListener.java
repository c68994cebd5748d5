/*
 * Callback contract for an ad's lifecycle, where each method receives the AdLayout2 concerned;
 * onAdTick also carries a millisecond count and onAdError an error string.
 */
package com.dordevel.ffadsdk.AdViews.adview;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout2;

public interface AdStateListener {

    void onAdReady(AdLayout2 adLayout);

    void onAdTick(AdLayout2 adLayout, long ms);

    void onAdError(AdLayout2 adLayout, String error);

    void onAdExposed(AdLayout2 adLayout);

    void onAdClicked(AdLayout2 adLayout);

    void onAdDismissed(AdLayout2 adLayout);

    void onAdResumed(AdLayout2 adLayout);

    void onAdPaused(AdLayout2 adLayout);

    void onAdDestroyed(AdLayout2 adLayout);

}
