/*
 * Loads native ads for the information-flow placement and hands their material to the host, then
 * turns the host's views into the ad's click and exposure area. The load method builds a
 * NativeLoader wired to flowListener. flowListener wraps each newly loaded AdLayout in a d_2,
 * keeps it in ads and reports the batch to the e_2 listener. Registration binds the first kept ad
 * to the host's container and views. Later show, click and render-failure events find that ad by
 * layout identity and reach its g_2 listener. A new load releases the previous loader and forgets
 * all earlier ads.
 */
package com.dordevel.ffadsdk.AdViews.Native;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout;
import com.dordevel.ffadsdk.AdViews.infoflow.BaseInfoFlowAd;
import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowListener;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.BaiduAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.GdtAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.JsonAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.SimpleAdView;
import com.dordevel.ffadsdk.AdViews.infoflow.impl.TouTiaoAdView;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.AdLoader;
import com.dordevel.ffadsdk.ad.AdPresenter;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告管理：按信息流广告位（INFORMATION_FLOW / INFO_FLOW）加载素材交给宿主渲染，
 * 再把宿主的视图注册为广告的点击与曝光区域。每个实例管理一次加载的广告。
 */
public class f_2 {

    private final Context context;
    /**
     * Ads of the current load in arrival order; events for layouts not in this list are dropped.
     */
    private final List<d_2> ads = new ArrayList<>();
    private NativeLoader loader;
    /**
     * Replaced on each load call; flowListener reads it when results or errors arrive.
     */
    private e_2 loadListener;

    private f_2(Context context) {
        this.context = context;
    }

    /**
     * 取得一个管理器（每次调用都是新的实例）
     */
    public static f_2 a(Context context) {
        return new f_2(context);
    }

    /**
     * 加载原生广告，结果通过 listener 返回
     */
    public void a(Context context, String appId, String posId, e_2 listener) {
        // Release the old loader and clear its ads before starting, so two loads never mix. Views
        // registered for old ads stop getting events because findAd no longer matches their
        // layouts.
        if (loader != null) {
            loader.releaseAll();
        }
        ads.clear();
        loadListener = listener;
        // A null context falls back to the one given to the factory; every loader reports into
        // this instance's flowListener.
        loader = new NativeLoader(context != null ? context : this.context, flowListener);
        try {
            loader.load(appId, posId);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            if (listener != null) {
                listener.onNativeAdReceiveFailed(e.getMessage());
            }
        }
    }

    /**
     * 注册宿主渲染的广告：views 中任一视图的点击算广告点击，container 进入屏幕算曝光
     */
    public void a(ViewGroup container, List<View> views, g_2 listener) {
        // Before any ad has arrived, the listener gets a show failure and nothing is bound.
        if (ads.isEmpty()) {
            if (listener != null) {
                listener.onNativeAdShowFail("广告未加载");
            }
            return;
        }
        // Only the first ad is bound, e.g. with three received ads the second and third are never
        // attached here.
        d_2 ad = ads.get(0);
        ad.setInteractionListener(listener);
        final AdLayout layout = ad.getLayout();
        // Exposure depends on this container entering the screen, because the loader hides the
        // ad's own view.
        layout.bindContainer(container);
        if (views != null) {
            for (View view : views) {
                if (view == null) {
                    continue;
                }
                // Replaces any click listener already on the view; each click is forwarded to the
                // layout so it counts as an ad click.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout.performClick();
                    }
                });
            }
        }
    }

    /**
     * Matches by reference, not equality; gives null for layouts from an earlier load.
     */
    private d_2 findAd(AdLayout layout) {
        for (d_2 ad : ads) {
            if (ad.getLayout() == layout) {
                return ad;
            }
        }
        return null;
    }

    private final InfoFlowListener flowListener = new InfoFlowListener() {
        @Override
        public void onAdLoaded(List<AdLayout> adViews) {
            ArrayList<d_2> received = new ArrayList<>();
            for (AdLayout layout : adViews) {
                // Skips null layouts and layouts already kept, so a layout delivered twice is
                // reported once.
                if (layout != null && findAd(layout) == null) {
                    d_2 ad = new d_2(layout);
                    ads.add(ad);
                    received.add(ad);
                }
            }
            // A batch that is empty or made only of duplicates produces no callback, neither
            // success nor failure.
            if (!received.isEmpty() && loadListener != null) {
                loadListener.onNativeAdReceived(received);
            }
        }

        @Override
        public void onAdError(String error) {
            if (loadListener != null) {
                loadListener.onNativeAdReceiveFailed(error);
            }
        }

        @Override
        public void onAdShow(AdLayout layout) {
            // Exposure is reported from this event; onAdExposed below is ignored.
            d_2 ad = findAd(layout);
            if (ad != null && ad.getInteractionListener() != null) {
                ad.getInteractionListener().onNativeAdExposured();
            }
        }

        @Override
        public void onAdClicked(AdLayout layout) {
            d_2 ad = findAd(layout);
            if (ad != null && ad.getInteractionListener() != null) {
                ad.getInteractionListener().onNativeAdClicked();
            }
        }

        @Override
        public void onAdRenderFailed(AdLayout layout) {
            d_2 ad = findAd(layout);
            if (ad != null && ad.getInteractionListener() != null) {
                ad.getInteractionListener().onNativeAdShowFail("广告渲染失败或已关闭");
            }
        }

        // These lifecycle events are deliberately not forwarded to the host.
        @Override
        public void onAdReady(AdLayout layout) {
        }

        @Override
        public void onAdDismissed(AdLayout layout) {
        }

        @Override
        public void onAdCancelled(AdLayout layout) {
        }

        @Override
        public void onAdRendered(AdLayout layout) {
        }

        @Override
        public void onAdExposed(AdLayout layout) {
        }
    };

    /**
     * 信息流广告位的加载器，广告源与 infoflow 相同
     */
    private static class NativeLoader extends AdLoader {
        private final InfoFlowListener listener;

        NativeLoader(Context context, InfoFlowListener listener) {
            super(context, "INFORMATION_FLOW", false, null);
            this.listener = listener;
            // no placement until load() takes one: a load refused for empty ids reports it empty
            placementId = "";
        }

        @Override
        protected AdPresenter createPresenter(AdConfig config) {
            BaseInfoFlowAd ad = null;
            // Picks the view by config ad type: 0 gives JsonAdView, 1 gives a union view chosen by
            // union name, 2 gives SimpleAdView. Any other type, a missing union or an unknown
            // union name returns null.
            switch (config.getAdType()) {
                case 0:
                    ad = new JsonAdView(context, adIndex, appId, placementId, config, listener);
                    break;
                case 1:
                    if (config.getUnion() == null) {
                        break;
                    }
                    switch (config.getUnion().getName()) {
                        case "UNION_QQ":
                            ad = new GdtAdView(context, adIndex, appId, placementId, config, listener);
                            break;
                        case "UNION_TOUTIAO":
                            ad = new TouTiaoAdView(context, adIndex, appId, placementId, config, listener);
                            break;
                        case "UNION_BAIDU":
                            ad = new BaiduAdView(context, adIndex, appId, placementId, config, listener);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    ad = new SimpleAdView(context, adIndex, appId, placementId, config, listener);
                    break;
                default:
                    break;
            }
            if (ad != null) {
                // 宿主自己渲染，曝光以宿主容器进入屏幕为准
                ad.setVisible(false);
            }
            return ad;
        }

        @Override
        protected void finishLoad(FFAdError error) {
            // The base class handles the error first. The host hears about it only when the
            // handled flag is FLAG_NORMAL.
            super.finishLoad(error);
            if (error.getHandled() == FFAdError.FLAG_NORMAL && listener != null) {
                String detail = error.getDetail();
                // Uses the error detail if it is present; otherwise the message carries the code,
                // e.g. code 3 gives "广告加载失败：3".
                listener.onAdError(detail != null ? detail : "广告加载失败：" + error.getCode());
            }
        }

        /**
         * Lets f_2 call release() when a new load replaces this loader.
         */
        void releaseAll() {
            release();
        }
    }
}
