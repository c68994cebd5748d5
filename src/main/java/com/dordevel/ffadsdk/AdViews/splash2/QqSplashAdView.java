/*
 * Shows a splash ad through SplashAD in the container and maps its callbacks onto BaseSplashAd.
 * Presenting completes the load and notifies display, exposure and click are reported, and a no-ad
 * result fails the load. When resumeOnReturn is set, closing waits until the host is back in the
 * foreground, with dismissPending shared between the dismiss callback, onResume and onPause.
 */
package com.dordevel.ffadsdk.AdViews.splash2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.AdViews.splash.BaseSplashAd;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class QqSplashAdView extends BaseSplashAd {

    /**
     * Fetch timeout in milliseconds handed to SplashAD.
     */
    private int timeoutMs = 3000;
    private boolean dismissPending = false;

    public QqSplashAdView(Context context, int i, String appId, String posId, AdConfig adConfig, SplashAdListener listener, ViewGroup container) {
        super(context, i, appId, posId, adConfig, listener, container);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        new SplashAD((Activity) context, adSource.getUnion().getAppId(), adSource.getUnion().getPosId(), new SplashADListener() {

            @Override
            public void onADDismissed() {
                // Without resumeOnReturn, the splash closes as soon as it is dismissed.
                if (!resumeOnReturn) {
                    notifyAdClose();
                } else {
                    finishOrDefer();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                fail(new FFAdError(0x2717, channelId, adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADPresent() {
                completeSuccess();
                notifyAdDisplay();
            }

            @Override
            public void onADClicked() {
                reportClick();
                notifyAdClick();
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADExposure() {
                reportExposure();
            }
        }, timeoutMs).fetchAndShowIn(container);
    }

    // Closes the splash if a dismissal is already pending, otherwise marks one as pending.
    private void finishOrDefer() {
        // If the host is paused and the ad is then dismissed, the flag is false, so it is set true
        // and closing waits; the next onResume sees true and finishOrDefer closes. Without a
        // pause, onResume has already set it true, so the dismissal closes at once.
        if (dismissPending) {
            notifyAdClose();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public void onResume() {
        if (resumeOnReturn) {
            if (dismissPending) {
                finishOrDefer();
            }
            dismissPending = true;
        }
    }

    @Override
    public void onPause() {
        dismissPending = false;
    }

    @Override
    public void onStop() {

    }
}
