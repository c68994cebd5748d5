/*
 * Shows a Sigmob splash ad in the container and maps its listener callbacks onto BaseSplashAd: one
 * reports success, exposure and display, one fails the load, one reports a click and one closes.
 * onPrepare does all the setup in order, while onResume sets dismissPending and onPause clears it.
 */
package com.dordevel.ffadsdk.AdViews.splash2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.AdViews.splash.BaseSplashAd;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.sigmob.b.c.a_2;
import com.sigmob.b.c.b_2;
import com.sigmob.b.c.g_2;
import com.sigmob.b.d_2;
import com.sigmob.b.f_2;
import com.sigmob.b.i;

public class SigmobSplashAdView extends BaseSplashAd {

    /**
     * Holds the splash object built at the end of onPrepare.
     */
    private a_2 splashAd;
    private int timeoutMs = 3000;
    private boolean dismissPending = false;

    public SigmobSplashAdView(Context context, int i, String appId, String posId, AdConfig adConfig, SplashAdListener listener, ViewGroup container) {
        super(context, i, appId, posId, adConfig, listener, container);
    }

    @Override
    public void onResume() {
        if (dismissPending) {

        }
        dismissPending = true;
    }

    @Override
    public void onPause() {
        dismissPending = false;
    }

    @Override
    public void onStop() {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        String appId = adSource.getUnion().getAppId();
        String placementId = adSource.getUnion().getPosId();
        // Runs with the application context and the union app id before the request and splash
        // object are built.
        i.a().a(context.getApplicationContext(), new f_2(appId, null));
        g_2 splashRequest = new g_2(placementId, null, null);
        b_2 listener = new b_2() {
            @Override
            public void a() {
                // Success, exposure and display are reported together in this one callback.
                completeSuccess();
                reportExposure();
                notifyAdDisplay();
            }

            @Override
            public void a(d_2 wmAdapterError, String msg) {
                // The error's a() value becomes the third FFAdError argument, and msg becomes the
                // detail.
                fail(new FFAdError(0x2717, channelId, wmAdapterError.a(), msg));
            }

            @Override
            public void b() {
                reportClick();
                notifyAdClick();
            }

            @Override
            public void c() {
                // c() is the only callback here that calls notifyAdClose.
                notifyAdClose();
            }
        };

        // The timeout is set on the request before the splash object receives it.
        splashRequest.a(timeoutMs);
        splashAd = new a_2((Activity) context, container, splashRequest, listener);
    }
}
