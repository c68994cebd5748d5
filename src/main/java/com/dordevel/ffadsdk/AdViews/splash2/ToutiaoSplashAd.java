/*
 * Loads a splash through the TTAdSdk library. onPrepare initialises the SDK with the platform app
 * id. It then requests an ad sized to the screen width and to a container height taller than 30%
 * of the screen height, waiting for layout passes if no such height is known yet. When the ad
 * loads, its view replaces the container's children and success is reported. The later show,
 * click, skip and time-over callbacks drive exposure, click and close. A stop followed by any
 * resume also closes the ad.
 */
package com.dordevel.ffadsdk.AdViews.splash2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dordevel.ffadsdk.AdApp;
import com.dordevel.ffadsdk.AdViews.splash.BaseSplashAd;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;

public class ToutiaoSplashAd extends BaseSplashAd {
    /**
     * Set only by onStop and never cleared here, so every onResume after a stop closes the ad.
     */
    private boolean closeOnResume;
    private TTAdNative adNative;
    /**
     * Ensures at most one ad request per presenter.
     */
    private Boolean loading = false;
    /**
     * Request timeout in milliseconds passed to loadSplashAd; expiry arrives as onTimeout.
     */
    private int timeoutMs = 3000;

    public ToutiaoSplashAd(Context context, int order, String appId, String channelId, AdConfig adSource, SplashAdListener listener, ViewGroup container) {
        super(context, order, appId, channelId, adSource, listener, container);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        TTAdConfig config = new TTAdConfig.Builder()
                .appId(adSource.getPlatform().getAppId())
                .useTextureView(false)
                .appName(AdUtils.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(AdApp.isDebug())
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false).build();

        // The SDK is initialised with AdApp's context, while the ad native below uses the
        // presenter's context.
        TTAdSdk.init(AdApp.getContext(), config);

        adNative = TTAdSdk.getAdManager().createAdNative(context);

        int width = AdUtils.getScreenWidth(context);
        // Example: on a 2340-pixel-high screen minHeight is round(702.0) = 702, so the container
        // must be taller than 702 pixels.
        long minHeight = Math.round(AdUtils.getScreenHeight(context) * 0.3);
        Logger.log("viewGroup - width" + width + " height:" + container.getHeight() + " LayoutParamsHeight:" + container.getLayoutParams().height + " minHeight:" + minHeight);

        // An explicit layout height is preferred, then the measured height. MATCH_PARENT and
        // WRAP_CONTENT are negative, so they never pass this test and fall through to the measured
        // height.
        if(container.getLayoutParams().height>minHeight) {
            loadSplash(width, container.getLayoutParams().height);
        } else if(container.getHeight()>minHeight) {
            loadSplash(width, container.getHeight());
        } else {
            ViewTreeObserver vto = container.getViewTreeObserver();
            // Waits through layouts until the container grows past minHeight, then requests and
            // removes itself. If the container never grows that tall, no request is made and no
            // callback fires.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (container.getHeight()>minHeight) {
                        loadSplash(width, container.getHeight());
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

    }

    private void loadSplash(int w, int h) {
        Logger.log("穿山甲splash 容器宽高 - width" + w + " height:" + h);
        if (loading) {
            return;
        }
        loading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSource.getPlatform().getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(w, h)
                .build();


        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String reason) {
                // Errors, timeouts and empty results all fail with code 10006; only onError keeps
                // the platform's own code.
                ToutiaoSplashAd.this.fail(new FFAdError(10006, channelId, code, reason));
            }

            @MainThread
            @Override
            public void onTimeout() {
                ToutiaoSplashAd.this.fail(new FFAdError(10006, channelId, 0, "开屏超时"));
            }


            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Logger.log("开屏广告请求成功");

                if (ad == null) {
                    ToutiaoSplashAd.this.fail(new FFAdError(10006, channelId, 0, "开屏返回为空"));
                    return;
                }

                View splashView = ad.getSplashView();
                if (splashView != null && container != null) {
                    // Clears everything the container held before adding the platform's view.
                    container.removeAllViews();

                    container.addView(splashView);

                    // Success is reported as soon as the view is added, before the platform's
                    // onAdShow triggers exposure and display.
                    completeSuccess();

                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {

                            reportClick();
                            notifyAdClick();

                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Logger.log("开屏广告展示成功");

                            reportExposure();

                            notifyAdDisplay();
                        }

                        @Override
                        public void onAdSkip() {
                            Logger.log("onAdSkip ============== ");
                            // Skip and time-over both close the ad through the listener.
                            notifyAdClose();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Logger.log("onAdTimeOver =========");
                            notifyAdClose();
                        }
                    });

                } else {
                    ToutiaoSplashAd.this.fail(new FFAdError(10006, channelId, 0, "开屏getSplashView返回为空"));
                }
            }
        }, timeoutMs);
    }

    @Override
    public void onResume() {
        // Closes only after a stop has been seen; a plain pause and resume leaves the ad running.
        if (closeOnResume) {
            notifyAdClose();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        closeOnResume = true;
    }
}
