/*
 * Shows a splash through the classes r and s. onPrepare calls r.a with the platform app id, then
 * constructs an r on the container with an s callback. That callback maps the events to success,
 * exposure, click, failure and close. When resumeOnReturn is set, a dismissal does not close at
 * once. Closing instead waits for a second signal tracked by pendingClose, which onPause clears
 * and onResume sets.
 */
package com.dordevel.ffadsdk.AdViews.splash2;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.r;
import com.baidu.mobads.s;
import com.dordevel.ffadsdk.AdViews.splash.BaseSplashAd;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;

public class BaiduSplashAd extends BaseSplashAd {
    private r baiduSplash;
    /**
     * True once one close signal has been seen; the next dismissal or resume then closes the ad.
     */
    private boolean pendingClose = false;

    public BaiduSplashAd(Context context, int order, String appId, String channelId, AdConfig adSource, SplashAdListener listener, ViewGroup container) {
        super(context, order, appId, channelId, adSource, listener, container);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        r.a(context, adSource.getPlatform().getAppId());

        baiduSplash = new r(context, container, new s() {
            @Override
            public void onAdPresent() {
                BaiduSplashAd.this.completeSuccess();
                BaiduSplashAd.this.reportExposure();
                BaiduSplashAd.this.notifyAdDisplay();
            }

            @Override
            public void onAdClick() {
                BaiduSplashAd.this.reportClick();
                BaiduSplashAd.this.notifyAdClick();
            }

            @Override
            public void onAdFailed(String reason) {
                // Failures use code 10007 and keep the callback's reason text.
                BaiduSplashAd.this.fail(new FFAdError(10007, BaiduSplashAd.this.channelId, 0, reason));
            }

            @Override
            public void onAdDismissed() {
                // Without auto-resume, a dismissal closes directly.
                if (BaiduSplashAd.this.resumeOnReturn) {
                    BaiduSplashAd.this.onDismissed();
                } else {
                    BaiduSplashAd.this.notifyAdClose();
                }
            }
        }, adSource.getPlatform().getCodeId(), true);

    }

    // 第一次只做标记，再次调用时才真正关闭
    protected void onDismissed() {
        // The first call only marks the close as pending; the second call notifies the listener.
        if (pendingClose) {
            notifyAdClose();
        } else {
            pendingClose = true;
        }
    }

    @Override
    public void onPause() {
        // Clears any earlier signal, so a dismissal seen before leaving the app does not close on
        // return.
        pendingClose = false;
    }

    /**
     * Example: a dismissal while the app is in the background sets the flag, and the following
     * onResume sees it and closes. A resume with no earlier dismissal only sets the flag, so the
     * next dismissal closes.
     */
    @Override
    public void onResume() {
        if (resumeOnReturn) {
            if (pendingClose) {
                onDismissed();
            }
            pendingClose = true;
        }
    }

    @Override
    public void onStop() {

    }
}
