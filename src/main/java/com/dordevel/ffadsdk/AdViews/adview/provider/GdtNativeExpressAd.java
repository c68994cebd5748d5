/*
 * Loads one native express ad and turns its callbacks into the layout's listener events and the
 * base class's notify and report calls. onPrepare builds two listeners, one for video media events
 * and one for load, render, exposure and click events, then creates the loader and requests a
 * single ad. A successful load stores the first view, creates adLayout, attaches the view and
 * completes the load. The view is drawn only when renderAd is called, and release destroys it. The
 * fields and the inherited adLayout are shared between these asynchronous callbacks and the public
 * methods.
 */
package com.dordevel.ffadsdk.AdViews.adview.provider;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.adview.AdViewListener;
import com.dordevel.ffadsdk.AdViews.adview.BaseAdView;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Wraps one GDT native express ad. The view is attached to the layout when it loads, but it is
 * rendered only later, in renderAd().
 */
public class GdtNativeExpressAd extends BaseAdView {

    /**
     * Loader created in onPrepare; release nulls it only when a view was loaded.
     */
    private NativeExpressAD nativeExpressAd;
    /**
     * The single loaded view, taken from index 0 of the result list; it is null before onADLoaded
     * succeeds and after release, which is why renderAd and release check it.
     */
    private NativeExpressADView nativeAdView;

    public GdtNativeExpressAd(Context context, int priority, String channelId, String positionId, AdConfig config, AdViewListener listener) {
        super(context, priority, channelId, positionId, config, listener);
    }

    @Override
    protected void onPrepare() {
        // Base preparation runs before any listener is built; the listeners read adLayout, which
        // exists only after createLayout runs in onADLoaded.
        super.onPrepare();
        // Each media callback forwards inside try/catch, so an exception thrown by the listener,
        // or a null adLayout or listener, is swallowed instead of reaching the SDK callback.
        NativeExpressMediaListener videoMediaListener = new NativeExpressMediaListener() {
            @Override
            public void onVideoInit(NativeExpressADView nativeExpressADView) {
                try {
                    Logger.debug("gdt_onVideoInit videoMediaListener ==" + adLayout.listener);
                    adLayout.listener.onAdReady(adLayout);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                try {
                    Logger.debug("gdt_onVideoLoading videoMediaListener == " + adLayout.listener);
                    adLayout.listener.onAdExposed(adLayout);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
                try {
                    // The division affects only the log text, e.g. 15000 is logged as 15; the
                    // listener receives the raw videoDuration.
                    Logger.debug("gdt_onVideoReady videoMediaListener == " + adLayout.listener + " time == " + videoDuration / 1000l);
                    adLayout.listener.onVideoReady(adLayout, videoDuration);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoStart(NativeExpressADView nativeExpressADView) {
                try {
                    Logger.debug("gdt_onVideoStart videoMediaListener  == " + adLayout.listener);
                    adLayout.listener.onAdClicked(adLayout);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoPause(NativeExpressADView nativeExpressADView) {
                try {
                    Logger.debug("gdt_onVideoPause videoMediaListener  == " + adLayout.listener);
                    adLayout.listener.onAdDismissed(adLayout);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                try {
                    Logger.debug("gdt_onVideoComplete videoMediaListener  == " + adLayout.listener);
                    adLayout.listener.onAdResumed(adLayout);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                try {
                    Logger.debug("gdt_onVideoError videoMediaListener  == " + adLayout.listener);
                    // If adError is null, the resulting exception is caught and nothing is
                    // forwarded.
                    adLayout.listener.onVideoError(adLayout, adError.getErrorMsg());
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                try {
                    Logger.debug("gdt_onVideoPageOpen videoMediaListener  == " );
                    adLayout.listener.onAdPaused(adLayout);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                try {
                    Logger.debug("gdt_onVideoPageClose videoMediaListener  == " );
                    adLayout.listener.onAdClosed(adLayout);
                } catch (Exception e) {
                }
            }
        };


        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // A null or empty list counts as a load failure; since one ad is requested, only
                // element 0 is used.
                if (adList != null && adList.size() > 0) {
                    nativeAdView = adList.get(0);
                    // Set before rendering so that video events from this view reach the media
                    // listener above.
                    nativeAdView.setMediaListener(videoMediaListener);
                    // Must run before addView, setSource and viewType, which all dereference
                    // adLayout.
                    createLayout();
                    adLayout.addView(nativeAdView);

                    adLayout.setSource("广点通");
                    // Pattern type 2 gives view type 2; every other pattern type gives 4. These
                    // are the same two values the feed wrapper uses for its video and image modes.
                    if (nativeAdView.getBoundData().getAdPatternType() == 2) {
                        adLayout.viewType.setType(2);
                    } else {
                        adLayout.viewType.setType(4);
                    }
                    // Success is recorded before listeners hear of the load; nothing is drawn yet,
                    // so renderAd must be called afterwards.
                    completeSuccess();
                    notifyAdsLoaded();
                } else {
                    fail(new FFAdError(10007, channelId, 0, "广告返回为null"));
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // The failed view is destroyed, and the load is finished unsuccessfully with code
                // 10007 and sub-code 0.
                nativeExpressADView.destroy();
                finish(false,new FFAdError(10007, channelId, 0, "渲染失败"));
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                notifyExposed();
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                notifyClicked();
                // The exposure report is sent from this callback, not from onRenderSuccess.
                reportExposure();
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                // A click is reported on every click callback, so repeated clicks are each
                // reported.
                reportClick();
                notifyDismissed();
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                notifyResumed();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                notifyPaused();
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                notifyClosed();
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                notifyDestroyed();
            }

            @Override
            public void onNoAD(AdError adError) {
                // Unlike the other failures, this one carries the SDK's own error code and message
                // into the FFAdError.
                fail(new FFAdError(10007, channelId, adError.getErrorCode(), adError.getErrorMsg()));
            }
        };
        // In this SDK, -1 requests full width and -2 requests automatic height.
        ADSize adSize = new ADSize(-1, -2);
        nativeExpressAd = new NativeExpressAD(context, adSize, adSource.getSourceConfig().getAppId(), adSource.getSourceConfig().getPosId(), listener);
        // Auto-play policy is 0 when priority is 0 and 1 for any other priority; muting follows
        // the inherited autoRefresh flag.
        nativeExpressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(priority == 0 ? 0 : 1)
                .setAutoPlayMuted(autoRefresh)
                .build());
        // The inherited sourceType value is passed as the maximum video duration.
        nativeExpressAd.setMaxVideoDuration(sourceType);
        // Requests exactly one ad; the result arrives later in onADLoaded or onNoAD.
        nativeExpressAd.loadAD(1);
    }

    @Override
    public void renderAd() {
        // Does nothing before a view has loaded or after release; the outcome comes back through
        // onRenderSuccess or onRenderFail.
        if (nativeAdView != null) {
            nativeAdView.render();
        }
    }

    @Override
    protected void release() {
        // Base release runs first. Clearing nativeAdView afterwards turns later renderAd calls
        // into no-ops.
        super.release();
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeExpressAd = null;
            nativeAdView = null;
        }
    }
}
