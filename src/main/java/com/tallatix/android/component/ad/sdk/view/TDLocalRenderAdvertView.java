/*
 * Renders reader-page ads on the device. GDT, CSJ and BD SDK responses and self-served strategy
 * items become TDReaderScreenWrapper objects. Their images load through Glide, and each wrapper
 * whose image arrives is queued by channel. When the reader asks for a page's ad, renderAdvert
 * picks a wrapper by channel mode and queue contents and records it in drawAdvert under chapter id
 * and page id. On a fromCache call it binds that wrapper to freshly inflated views and reports the
 * exposure. Queue sizes, in-flight load counts and cache timeouts decide when more ads are
 * requested, and onResume and onDestroy walk every cache to resume or release the wrappers.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.baidu.a.a.e_2;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.ad.gdt.AdvertChannelManager;
import com.tallatix.android.component.ad.sdk.controller.baidu.TDLocalRenderBdAdvertController;
import com.tallatix.android.component.ad.sdk.controller.csj.TDLocalRenderCsjAdvertController;
import com.tallatix.android.component.ad.sdk.controller.gdt.TDLocalRenderGdtAdvertController;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;
import com.tallatix.android.component.ad.sdk.model.TDReaderScreenWrapper;
import com.tallatix.android.component.ad.sdk.network.TDAdvertDataReport;
import com.tallatix.android.component.ad.sdk.utils.TDAdvertUtil;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Abstract. loadAdvert, the layouts, log name and SDK ids come from the parent or from subclasses,
 * while this class owns the caches, the page-to-ad selection and the rendering. Several paths cast
 * the context to BookActivity, so it must be one.
 */
public abstract class TDLocalRenderAdvertView extends TDAbstractAdvertView {

    /**
     * Rotating source of remain widgets attached to wrappers. It is refilled from the data manager
     * only after it runs dry.
     */
    private Queue<AdvertConfigInfo.RemainWidget> screensQueue = new LinkedList<>();

    /**
     * Widget most recently taken by offerScreenWidgetQueue. It is null when the data manager has
     * no widgets.
     */
    private AdvertConfigInfo.RemainWidget currentScreenRemainWidget;
    /**
     * 将广告root设置给当前的view
     */
    protected ViewGroup adRoot;

    /**
     * Glide override size for every ad image. initView sets it to the screen width minus 70dp by
     * 176dp.
     */
    protected int advertWidth;

    protected int advertHeight;
    /**
     * 按章节id和页id存放已绘制的广告。
     * 该集合中的某个元素之前可能已经展示过了，到下个相同key的章节的这页，可直接拿来展示。
     */
    protected Map<String, Map<String, TDReaderScreenWrapper>> drawAdvert;

    /**
     * Image loads in flight, keyed by image URL concatenated with the Glide target's string form.
     * Its size also blocks top-ups once 10 or more loads are pending.
     */
    protected Map<String, TDReaderScreenWrapper> requestAdvert;
    /**
     * 缓存成功获取到的自有广告，广告每出现一次就在这里移除。
     * 该集合的元素只要存在，就说明还没有展示过而且已完整加载过图片。
     */
    protected Queue<TDReaderScreenWrapper> successOwnAdvert;
    /**
     * 缓存成功获取到的广点通广告，广告每出现一次就在这里移除。
     */
    protected Queue<TDReaderScreenWrapper> successGdtAdQueue;
    /**
     * 缓存成功获取到的百度广告，广告每出现一次就在这里移除。
     */
    protected Queue<TDReaderScreenWrapper> successBdAdQueue;
    /**
     * 缓存成功获取到的穿山甲广告，广告每出现一次就在这里移除。
     */
    protected Queue<TDReaderScreenWrapper> successCsjAdQueue;
    /**
     * 存放已加载图片的默认广告。
     */
    protected List<TDReaderScreenWrapper> defaultAdvertType;
    /**
     * 当前重新绘制的广告类型。
     */
    protected TDReaderScreenWrapper tempAdvertType;

    /**
     * Allows only one reader page refresh after ad images arrive. It is cleared after that refresh
     * and set again in onDestroy.
     */
    protected boolean needRefresh = true;

    /**
     * Counts successful image loads since creation or the last onDestroy. Only the second load or
     * later can refresh: the first load makes it 1 and does nothing, and a second non-default load
     * makes it 2 and refreshes the page.
     */
    protected int firstDraw = 0;


    public TDLocalRenderAdvertView(Context context) {
        super(context);
    }

    public TDLocalRenderAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDLocalRenderAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initView() {
        super.initView();
        advertWrapperMap = new AdvertChannelManager();
        // These sizes go to Glide's override, so every channel's image is decoded to the same box.
        advertWidth = ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(70.0F);
        advertHeight = CommonUtils.dpToPx(176.0F);
    }

    /**
     * 填充currentScreenRemainWidget的值。
     */
    private void offerScreenWidgetQueue() {
        // The queue refills only when empty, so widgets are handed out in list order and the cycle
        // restarts after the last one.
        if (screensQueue.isEmpty() && ApplicationData.instance.getDataManager().getRemainWidgets() != null) {
            for (AdvertConfigInfo.RemainWidget entry : ApplicationData.instance.getDataManager().getRemainWidgets()) {
                screensQueue.add(entry);
            }
        }
        // poll returns null when no widgets exist, and wrappers then receive a null remain widget.
        currentScreenRemainWidget = screensQueue.poll();
    }

    @Override
    protected void initGdtController() {
        super.initGdtController();
        // A new controller is made only when none exists or its SDK app and position ids no longer
        // match, so repeated init calls reuse the existing controller. The same rule applies to
        // CSJ and BD below.
        if (gdtController == null || !checkSameSdkInfo(gdtController)) {
            gdtController = new TDLocalRenderGdtAdvertController((Activity) mContext, this, this, getSdkAppId(), getSdkPosId(), this);
            ((TDLocalRenderGdtAdvertController) gdtController).setTdAdvert(tdAdvert.clone());
        }
    }


    @Override
    protected void initCsjController() {
        super.initCsjController();
        if (csjController == null || !checkSameSdkInfo(csjController)) {
            csjController = new TDLocalRenderCsjAdvertController((Activity) mContext, this, this, getSdkAppId(), getSdkPosId(), this);
            ((TDLocalRenderCsjAdvertController) csjController).setTdAdvert(tdAdvert.clone());
        }
    }

    @Override
    protected void initBdController() {
        super.initBdController();
        if (bdController == null || !checkSameSdkInfo(bdController)) {
            bdController = new TDLocalRenderBdAdvertController((Activity) mContext, this, this, getSdkAppId(), getSdkPosId(), this);
            ((TDLocalRenderBdAdvertController) bdController).setTdAdvert(tdAdvert.clone());
        }
    }

    /**
     * 处理广点通的广告数据，当新广告出现时需要把上一个广告清除掉。
     */
    @Override
    protected void handleGdtAd(List<NativeUnifiedADData> ads) {
        // 请求到广点通广告时必须清除已经存在的广点通广告
        resetNativeUnifiedADData();
        // Null entries are skipped. Each other ad starts its own image load and reaches the GDT
        // queue only once that image arrives.
        for (NativeUnifiedADData nad : ads) {
            if (nad == null) continue;
            setRefAdData(nad);
        }
    }

    /**
     * 处理穿山甲广告。
     */
    @Override
    protected void handleCsjAd(List<TTFeedAd> ads) {
        // 请求到穿山甲广告时必须清除已经存在的穿山甲广告
        resetFeed();
        for (TTFeedAd nad : ads) {
            if (nad == null) continue;
            setAdData(nad);
        }
    }

    /**
     * 处理百度的广告数据
     */
    @Override
    protected void handleBdAd(List<e_2> ads) {
        // The previously held BD responses are dropped before the new batch is processed, as in
        // the GDT and CSJ handlers.
        resetNativeBdAd();
        for (e_2 nad : ads) {
            if (nad == null) continue;
            setNativeResponseData(nad);
        }
    }

    protected void setAdData(TTFeedAd bean) {
        // Only the first image is used. Ads without images, or with an invalid first image, are
        // ignored and never queued.
        if (bean.getImageList() == null || bean.getImageList().isEmpty()) return;
        TTImage image = bean.getImageList().get(0);
        if (image != null && image.isValid()) {
            String url = image.getImageUrl();
            // 2：穿山甲广告
            loadAdvertImg(url, new TDReaderScreenWrapper(bean, 2, csjController.getPosId(), ((TDLocalRenderCsjAdvertController) csjController).getTdAdvert()));
        }
    }

    private void setRefAdData(NativeUnifiedADData nad) {
        String url = nad.getImgUrl();
        // Falls back to the first image-list entry when the main image URL is empty. An ad with
        // neither is dropped.
        if (TextUtils.isEmpty(url) && nad.getImgList().size() > 0) {
            url = nad.getImgList().get(0);
        }
        if (!TextUtils.isEmpty(url)) {
            // 1：广点通广告
            loadAdvertImg(url, new TDReaderScreenWrapper(nad, 1, gdtController.getPosId(), ((TDLocalRenderGdtAdvertController) gdtController).getTdAdvert()));
        }
    }

    private void setNativeResponseData(e_2 nad) {
        String url = nad.d();
        // Candidates are tried in order: d(), then the first entry of n(), then c(). c() is
        // consulted only when d() is empty and n() is null or empty.
        if (TextUtils.isEmpty(url) && nad.n() != null && nad.n().size() > 0) {
            url = (String) nad.n().get(0);
        } else if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(nad.c())) {
            url = nad.c();
        }
        if (!TextUtils.isEmpty(url)) {
            // 5：百度广告
            loadAdvertImg(url, new TDReaderScreenWrapper(nad, 5, bdController.getPosId(), ((TDLocalRenderBdAdvertController) bdController).getTdAdvert()));
        }
    }

    /**
     * 加载自有广告数据。
     *
     * @param mTDAdvert 广告策略配置项。
     */
    protected void setOwnAdData(TDAdvertStrategyResponse.TDAdvert mTDAdvert) {
        // An own ad without a picture URL is ignored, leaving the channel state untouched.
        if (TextUtils.isEmpty(mTDAdvert.getAd_creativity().getPicture_url())) {
            return;
        }
        // Channel state in advertWrapperMap is reset before the own ad's image starts loading.
        advertWrapperMap.clearCurrentAdverts();
        // 3：自有广告
        loadAdvertImg(mTDAdvert.getAd_creativity().getPicture_url(), new TDReaderScreenWrapper(mTDAdvert.clone(), 3, tdAdvert.getShow_subscript()));
    }

    /**
     * 通过Glide去加载各类型渠道的广告图片，同时将该次请求放入集合requestAdvert，方便后续缓存起来。
     *
     * @param url 广告图片的url。
     */
    private void loadAdvertImg(final String url, final TDReaderScreenWrapper advertWrapper) {
        // The target's callback is empty; all handling happens in the listener. The target exists
        // to receive the load and to make the request key unique.
        final SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            }
        };
        Logger.info("Start load td advert img.");
        // Registered before the load starts, so the listener finds the wrapper even when Glide
        // completes at once from its cache.
        requestAdvert.put(url + target, advertWrapper);
        com.bumptech.glide.Glide.with(mContext)
            .load(url)
            .override(advertWidth, advertHeight)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // model is the loaded URL and target is the object given to into(), so this
                    // rebuilds the key stored before the load.
                    String key = model.toString() + target;
                    TDReaderScreenWrapper adTypeWrapper = requestAdvert.get(key);
                    // A wrapper that carries a strategy item makes that item current and reports a
                    // display failure. Either way the request entry is removed.
                    if (adTypeWrapper != null && adTypeWrapper.tdadvert != null) {
                        setTdAdvert(adTypeWrapper.tdadvert);
                        displayFailedBehavior();
                    }
                    requestAdvert.remove(key);
                    Logger.error("On " + getLogName() + " advert onException.");
                    // Returning false leaves Glide's own failure handling on the target in place.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    String key = model.toString() + target;
                    TDReaderScreenWrapper advertWrapper = requestAdvert.get(key);
                    Logger.info("End load td advert img.");
                    if (advertWrapper != null) {
                        Logger.info("On " + getLogName() + " advert onResourceReady, type: " + advertWrapper.type);
                        advertWrapper.setGlideDrawable(resource);
                        // Routes the loaded wrapper to its channel's queue. Default wrappers go to
                        // a list that selection reads from but never drains.
                        if (advertWrapper.isOwnAdvert()) {
                            successOwnAdvert.add(advertWrapper);
                        } else if (advertWrapper.isDefaultAdvert()) {
                            defaultAdvertType.add(advertWrapper);
                        } else if (advertWrapper.isGdtAdvert()) {
                            successGdtAdQueue.add(advertWrapper);
                        } else if (advertWrapper.isCsjAdvert()) {
                            successCsjAdQueue.add(advertWrapper);
                        } else if (advertWrapper.isBdAdvert()) {
                            successBdAdQueue.add(advertWrapper);
                        }
                        // 也有可能是多余的广告，最终会被清理掉
                        requestAdvert.remove(key);

                        firstDraw++;
                        if (needRefresh) {
                            // Default ad loads never trigger the refresh, and the refresh runs
                            // only inside BookActivity.
                            if (firstDraw > 1 && !advertWrapper.isDefaultAdvert() && getContext() instanceof BookActivity) {
                                ((BookActivity) getContext()).refreshPageView(false);
                                needRefresh = false;
                            }
                        }
                    }
                    return false;
                }
            })
            .into(target);
    }

    /**
     * 根据章节Id和页Id去容器中拿出广告类型对象。
     *
     * @param chapterId 本章id。
     * @param pageId    本页id。
     * @return 相关的广告类型对象，如果为空则返回空。
     */
    private TDReaderScreenWrapper getDrawAdTypeWrapper(String chapterId, String pageId) {
        // Returns the wrapper recorded for the page, or null when the chapter has no map or the
        // page has no entry.
        if (drawAdvert.size() > 0) {
            Map<String, TDReaderScreenWrapper> TDReaderScreenWrapperMap = drawAdvert.get(chapterId);
            if (TDReaderScreenWrapperMap != null && TDReaderScreenWrapperMap.get(pageId) != null) {
                return TDReaderScreenWrapperMap.get(pageId);
            }
        }
        return null;
    }

    /**
     * 获取最需要展示的广告对象。
     *
     * @param chapterId 本章id。
     * @param pageId    本页id。
     * @param isReload  为true时沿用当前页已有的广告。
     * @return 之前缓存下来的或最新加载的TDReaderScreenWrapper。
     */
    public TDReaderScreenWrapper getTDReaderScreenWrapper(String chapterId, String pageId, boolean isReload) {
        // 缓存方式，当前页是否是已处理过的页
        TDReaderScreenWrapper screenWrapper = getDrawAdTypeWrapper(chapterId, pageId);
        // Holds a newly chosen wrapper. If none is found, the page's existing wrapper is returned
        // instead.
        TDReaderScreenWrapper gdtDefaultDrawWrapper = null;
        // 1.如果当前页的screenWrapper不存在，取新的广告
        // 2.如果当前页的screenWrapper已展示过或为默认广告，且isReload为false，取新的广告
        // 3.否则沿用当前页已有的广告
        if (screenWrapper == null || ((screenWrapper.show || screenWrapper.isDefaultAdvert()) && !isReload)) {
            // Own ads win whenever any are queued, even outside own mode. Otherwise the queue of
            // the current mode is tried first.
            if (advertWrapperMap.isOwnMode() || successOwnAdvert.size() > 0) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successOwnAdvert);
            }else if (advertWrapperMap.isCsjMode()) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successCsjAdQueue);
            } else if (advertWrapperMap.isGdtMode()) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successGdtAdQueue);
            } else if (advertWrapperMap.isBdMode()) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successBdAdQueue);
            }
            // The fallback order is own, CSJ, GDT, BD. Finding an ad in a channel's queue switches
            // the mode to that channel, so later pages prefer it.
            if (gdtDefaultDrawWrapper == null) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successOwnAdvert);
                if (gdtDefaultDrawWrapper != null) {
                    advertWrapperMap.clearCurrentAdverts();
                }
            }
            if (gdtDefaultDrawWrapper == null) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successCsjAdQueue);
                if (gdtDefaultDrawWrapper != null) {
                    advertWrapperMap.setCsjMode();
                }
            }
            if (gdtDefaultDrawWrapper == null) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successGdtAdQueue);
                if (gdtDefaultDrawWrapper != null) {
                    advertWrapperMap.setGdtMode();
                }
            }
            if (gdtDefaultDrawWrapper == null) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapperByQueue(chapterId, pageId, successBdAdQueue);
                if (gdtDefaultDrawWrapper != null) {
                    advertWrapperMap.setBdMode();
                }
            }
            // Default ads are used only for pages that never held a wrapper. A page that already
            // showed an ad keeps it when nothing newer exists.
            if (gdtDefaultDrawWrapper == null && screenWrapper == null && defaultAdvertType.size() > 0) {
                gdtDefaultDrawWrapper = getSuccessAdTypeWrapper(chapterId, pageId, defaultAdvertType);
            }
        }
        // 这里做一个兜底：各渠道的广告都取不到时，去取本地的广告。
        if (gdtDefaultDrawWrapper == null && screenWrapper == null) {
            // For a new page with all queues empty and no default ads, this builds the bundled
            // local ad and records it for the page.
            gdtDefaultDrawWrapper = getLocalAdTypeWrapper(chapterId, pageId);
        }
        // With isReload true and a recorded unshown or shown wrapper, selection is skipped and the
        // recorded wrapper is returned unchanged.
        return gdtDefaultDrawWrapper == null ? screenWrapper : gdtDefaultDrawWrapper;
    }

    /**
     * 获取当前进入可见区域页面广告类型对象。
     *
     * @param chapterId 本章id。
     * @param pageIndex 本页id。
     * @return 之前缓存下来的TDReaderScreenWrapper或null。
     */
    private TDReaderScreenWrapper getAdTypeWrapper(String chapterId, String pageIndex) {
        Map<String, TDReaderScreenWrapper> screenAdWrapperMap = drawAdvert.get(chapterId);
        if (screenAdWrapperMap == null) {
            return null;
        }
        TDReaderScreenWrapper screenAdWrapper = screenAdWrapperMap.get(pageIndex);
        // In GDT mode, a shown wrapper's SDK data is destroyed here before the caller replaces it.
        // The wrapper itself is still returned.
        if (screenAdWrapper != null && advertWrapperMap.isGdtMode()) {
            if (screenAdWrapper.show && screenAdWrapper.dataRef != null) {
                screenAdWrapper.dataRef.destroy();
            }
        }
        return screenAdWrapper;
    }

    /**
     * 从现有的缓存集合里获取一条默认的广告信息。
     *
     * @param chapterId 章节id。
     * @param pageIndex 页面id。
     * @param cacheList 存放该广告类型的广告包装容器集合。
     * @return 获得的广告包装对象。
     */
    private TDReaderScreenWrapper getSuccessAdTypeWrapper(String chapterId, String pageIndex, List<TDReaderScreenWrapper> cacheList) {
        TDReaderScreenWrapper TDReaderScreenWrapper = null;
        if (cacheList.size() > 0) {
            Map<String, TDReaderScreenWrapper> screenAdWrapperMap = drawAdvert.get(chapterId);
            TDReaderScreenWrapper tempScreen = getAdTypeWrapper(chapterId, pageIndex);
            TDReaderScreenWrapper = tempScreen;
            // 如果screenWrapper不存在或者已经展示过，则去之前的缓存集合里取一条新的广告数据。
            // 否则沿用当前页已有的广告。
            if (tempScreen == null || tempScreen.show) {
                if (screenAdWrapperMap == null) {
                    screenAdWrapperMap = new HashMap<>();
                }
                TDReaderScreenWrapper = cacheList.get(0);
                screenAdWrapperMap.put(pageIndex, TDReaderScreenWrapper);
                drawAdvert.put(chapterId, screenAdWrapperMap);
            }
            // Each call advances the remain-widget rotation, whether the wrapper is new or kept.
            offerScreenWidgetQueue();
            TDReaderScreenWrapper.setRemainWidget(currentScreenRemainWidget);
        }
        return TDReaderScreenWrapper;
    }


    /**
     * 获取一条默认广告，没有时使用本地广告，并记录到当前页。
     *
     * @param chapterId 章节id。
     * @param pageIndex 页面id。
     * @return 获得的广告包装对象。
     */
    public TDReaderScreenWrapper getLocalAdTypeWrapper(String chapterId, String pageIndex) {
        // Unlike the queue helpers, this writes the result into drawAdvert for the page every
        // time, even when it came from the default list.
        Map<String, TDReaderScreenWrapper> screenAdWrapperMap = drawAdvert.get(chapterId);
        if (screenAdWrapperMap == null) {
            screenAdWrapperMap = new HashMap<>();
        }
        TDReaderScreenWrapper TDReaderScreenWrapper = getSuccessAdTypeWrapper(chapterId, pageIndex, defaultAdvertType);
        // Type 4 marks the bundled local ad. Its link is a fixed in-app route and its image is a
        // packaged drawable, so no network load is needed.
        if (TDReaderScreenWrapper == null) {
            // 4：本地广告
            TDReaderScreenWrapper = new TDReaderScreenWrapper("/android/book/topic/7044/?v=$$$[0,v]&shucheng=yes", 4);
            TDReaderScreenWrapper.setGlideDrawable(getResources().getDrawable(R.drawable.ad_local_reader));
            offerScreenWidgetQueue();
            TDReaderScreenWrapper.setRemainWidget(currentScreenRemainWidget);
        }
        screenAdWrapperMap.put(pageIndex, TDReaderScreenWrapper);
        drawAdvert.put(chapterId, screenAdWrapperMap);
        return TDReaderScreenWrapper;
    }


    /**
     * 从现有的缓存队列里获取一条广告信息。
     *
     * @param chapterId 章节id。
     * @param pageIndex 页面id。
     * @param cacheList 存放该广告类型的广告包装容器集合。
     * @return 获得的广告包装对象。
     */
    private TDReaderScreenWrapper getSuccessAdTypeWrapperByQueue(String chapterId, String pageIndex, Queue<TDReaderScreenWrapper> cacheList) {
        TDReaderScreenWrapper TDReaderScreenWrapper = null;
        if (cacheList.size() > 0) {
            Map<String, TDReaderScreenWrapper> screenAdWrapperMap = drawAdvert.get(chapterId);
            TDReaderScreenWrapper tempScreen = getAdTypeWrapper(chapterId, pageIndex);
            TDReaderScreenWrapper = tempScreen;
            // 如果screenWrapper不存在、已经展示过或为默认广告，则去之前的缓存集合里取一条新的广告数据。
            // 否则沿用当前页已有的广告。
            if (tempScreen == null || tempScreen.show || tempScreen.isDefaultAdvert()) {
                if (screenAdWrapperMap == null) {
                    screenAdWrapperMap = new HashMap<>();
                }
                // poll removes the wrapper, so each queued ad is handed to one page only.
                TDReaderScreenWrapper = cacheList.poll();
                if (TDReaderScreenWrapper.isCsjAdvert() || TDReaderScreenWrapper.isGdtAdvert() || TDReaderScreenWrapper.isBdAdvert()) {
                    // SDK广告已过期则丢弃，继续取下一条。
                    if (TDReaderScreenWrapper.isExpireTime()) {
                        Logger.info("TD screen advert has expire.");
                        // Expired SDK ads are discarded and the next one tried. Once the queue is
                        // empty, the recursive call returns null and the caller moves on to the
                        // next source.
                        return getSuccessAdTypeWrapperByQueue(chapterId, pageIndex, cacheList);
                    }
                }
                // Only a newly polled wrapper is recorded; a kept wrapper is already in
                // drawAdvert.
                screenAdWrapperMap.put(pageIndex, TDReaderScreenWrapper);
                drawAdvert.put(chapterId, screenAdWrapperMap);
            }
            // Reached with either a kept or a newly polled wrapper, and it advances the
            // remain-widget rotation in both cases.
            offerScreenWidgetQueue();
            TDReaderScreenWrapper.setRemainWidget(currentScreenRemainWidget);
        }
        return TDReaderScreenWrapper;
    }

    /**
     * 清理其他章节的广告，并按需重新加载广告。
     */
    private void checkAdvertAndRefresh(String chapterId) {
        // With one chapter cached nothing is cleared. Otherwise every chapter but chapterId is
        // released and removed; for example, cache {c1, c2} with current c2 leaves {c2}.
        if (drawAdvert.size() > 1) { // 保证在当前章节不会引起清除
            clearByKey(chapterId);
        }
        // SDK或CPT缓存广告超时，需要重新加载
        if (TDAdvertUtil.isSdkOrCptCacheAdvertTimeOut(getPosId())) {
            loadAdvert();
        } else {
            BookActivity activity = (BookActivity) mContext;
            // A channel is topped up when it is in its mode, holds fewer than 3 ready ads, has
            // fewer than 10 loads in flight, and the page is active. The CSJ and BD lines also
            // reload on an error-built strategy item, so one pass can call loadAdvert more than
            // once.
            if (checkGdtReload(activity)) {
                loadAdvert();
            }
            if (checkCsjReload(activity) || tdAdvert.isErrorBuild()) {
                loadAdvert();
            }
            if (checkBdReload(activity) || tdAdvert.isErrorBuild()) {
                loadAdvert();
            }
            // Own mode tops up through reloadAdvert(3), which requests only while no own load is
            // marked as pending.
            if (advertWrapperMap.isOwnMode() && successOwnAdvert.size() < 3 && requestAdvert.size() < 10 && activity.isPageActive()) {
                reloadAdvert(3);
            }
            if (advertWrapperMap.isFallbackMode()) {
                loadAdvert();
            }
        }
    }

    /**
     * These thresholds are protected so a subclass can change when its channel is topped up.
     */
    protected boolean checkGdtReload(BookActivity activity) {
        return advertWrapperMap.isGdtMode() && successGdtAdQueue.size() < 3 && requestAdvert.size() < 10 && activity.isPageActive();
    }

    protected boolean checkCsjReload(BookActivity activity) {
        return advertWrapperMap.isCsjMode() && successCsjAdQueue.size() < 3 && requestAdvert.size() < 10 && activity.isPageActive();
    }

    protected boolean checkBdReload(BookActivity activity) {
        return advertWrapperMap.isBdMode() && successBdAdQueue.size() < 3 && requestAdvert.size() < 10 && activity.isPageActive();
    }

    /**
     * 注册广告的监听，广告展示前的检查动作。
     *
     * @param chapterId 本章id。
     * @param pageIndex 本页id。
     * @param fromCache 为true时取当前页已绘制的广告并进行注册。
     * @param isReload  为true时沿用当前页已有的广告。
     * @return 当前页要展示的广告对象。
     */
    public synchronized TDReaderScreenWrapper renderAdvert(String chapterId, String pageIndex, boolean fromCache, boolean isReload) {
        TDReaderScreenWrapper adTypeWrapper;
        // fromCache true reads only the recorded wrapper and registers it for exposure. false
        // selects or keeps a wrapper without registering. synchronized serialises access to the
        // shared caches.
        if (fromCache) {
            adTypeWrapper = getDrawAdTypeWrapper(chapterId, pageIndex);
        } else {
            adTypeWrapper = getTDReaderScreenWrapper(chapterId, pageIndex, isReload);
        }
        if (adTypeWrapper == null) {
            // With no ad for the page, every channel in its mode is asked to reload.
            reloadAdvert(-1);
            Logger.error("On " + getLogName() + " advert reloadAdvert, chapterId: " + chapterId);
        }
        if (adTypeWrapper != null && fromCache) {
            // 进行注册，方法中会保证广告数正确，并更新数据模型。
            adRegister(adTypeWrapper, chapterId);
        }
        return adTypeWrapper;
    }

    public void reloadAdvert(int type) {
        // 3：自有，2：穿山甲，1：广点通，5：百度，-1：全部
        if (advertWrapperMap.isOwnMode()) {
            // Each branch is gated by the channel's mode and its pending flag, so a channel
            // already marked as requested is not requested again while that flag stays set.
            if (type == 3 || type == -1) {
                if (advertWrapperMap.hasOwnAdvert() == false) {
                    advertWrapperMap.addOwnAdvert();
                    loadAdvert();
                } else {
                    Logger.info("On " + getLogName() + " advert own has load.");
                }
            }
        }

        if (advertWrapperMap.isCsjMode()) {
            if (type == 2 || type == -1) {
                if (advertWrapperMap.hasCsjAdvert() == false) {
                    // When TDAdvertUtil says the SDK ad must be reloaded, or the strategy item was
                    // built in error, the whole strategy reloads instead of only the CSJ
                    // controller.
                    if (tdAdvert != null && (TDAdvertUtil.isReLoadSdkAdvert(getPosId(), tdAdvert) || tdAdvert.isErrorBuild())) {
                        loadAdvert();
                    } else {
                        advertWrapperMap.addCsjAdvert();
                        csjController.reloadAdvert();
                    }
                } else {
                    Logger.info("On " + getLogName() + " advert csj has reload.");
                }
            }
        }

        if (advertWrapperMap.isGdtMode()) {
            if (type == 1 || type == -1) {
                if (advertWrapperMap.hasGdtAdvert() == false) {
                    if (tdAdvert != null && TDAdvertUtil.isReLoadSdkAdvert(getPosId(), tdAdvert)) {
                        loadAdvert();
                    } else {
                        advertWrapperMap.addGdtAdvert();
                        gdtController.reloadAdvert();
                    }
                } else {
                    Logger.info("On " + getLogName() + " advert gdt has reload.");
                }
            }
        }

        if (advertWrapperMap.isBdMode()) {
            if (type == 5 || type == -1) {
                if (advertWrapperMap.hasBdAdvert() == false) {
                    if (tdAdvert != null && TDAdvertUtil.isReLoadSdkAdvert(getPosId(), tdAdvert)) {
                        loadAdvert();
                    } else {
                        advertWrapperMap.addBdAdvert();
                        bdController.reloadAdvert();
                    }
                } else {
                    Logger.info("On " + getLogName() + " advert bd has reload.");
                }
            }
        }
    }

    @Override
    protected void setWidgetResource(boolean showHeader) {
        // showHeader is ignored; the extra advert view is set up the same way in both cases.
        initExtraAdvertView();
    }

    private void adRegister(final TDReaderScreenWrapper adTypeWrapper, final String chapterId) {
        // Registration touches views and starts reloads, so a call off the main thread is posted
        // to advertLayout's message queue.
        if (CommonUtils.isMainThread()) {
            register(adTypeWrapper, chapterId);
        } else {
            advertLayout.post(() -> register(adTypeWrapper, chapterId));
        }
    }

    /**
     * 对于广告展示的展示项统计以及默认广告特殊处理的动作
     *
     * @param adTypeWrapper
     * @param mChapterId
     */
    private void register(final TDReaderScreenWrapper adTypeWrapper, final String mChapterId) {
        try {
            // Runs first, so other chapters are released and queues topped up before this ad is
            // marked shown.
            checkAdvertAndRefresh(mChapterId);
            if (adTypeWrapper == null && tempAdvertType == null) return;
            if (adTypeWrapper != null) {
                // tempAdvertType keeps the last registered wrapper. Touch handling and SDK
                // callbacks read it afterwards.
                tempAdvertType = adTypeWrapper;
            }
            // 标记为已展示
            tempAdvertType.show = true;
            if (adTypeWrapper != null && adTypeWrapper.isDefaultAdvert()) {
                // 展示日志
                EventTracker.track("readerPageAd_display_daDi");
                if (advertLayout != null) {
                    // Default ads disable the layout's own click handling; their taps are handled
                    // in onTouchEvent instead.
                    advertLayout.setClickable(false);
                    advertLayout.setEnabled(false);
                }
            } else if (adTypeWrapper.isCsjAdvert()) {
                exposureCsj();
            } else if (adTypeWrapper.isGdtAdvert()) {
                exposureGdt();
            } else if (adTypeWrapper.isBdAdvert()) {
                exposureBd();
            } else if (adTypeWrapper.isOwnAdvert()) {
                resetAdvert();
                super.displayBehavior();
                // A DSP impression is reported once. The flag takes the report's result, so a
                // failed report leaves it false and the next display tries again.
                if (tdAdvert.isDspAd() && tdAdvert.getAd_creativity().isDspHasImpress() == false) {
                    // Captured so the callback updates the item shown here even if tdAdvert
                    // changes before the report returns.
                    final TDAdvertStrategyResponse.TDAdvert shownAdvert = tdAdvert;
                    new TDAdvertDataReport().advertExposureReport(hasReportSuccess -> {
                                resetAdvert();
                                shownAdvert.getAd_creativity().setDspHasImpress(hasReportSuccess);
                                if (hasReportSuccess == false) {
                                    dspDisplayReportFailedBehavior();
                                }
                            },
                            tdAdvert.getAd_creativity().getImpress_urls());
                }
            }
        } catch (Exception e) {
            Logger.info("On " + getLogName() + " advert register error, the msg is: " + e.getMessage());
        }
    }

    /**
     * 设置广告view
     *
     * @param isToutiao 是否是头条
     */
    @Override
    public void addAdvertView(boolean isToutiao) {
        LayoutInflater lif = LayoutInflater.from(mContext);
        // Inflated without attaching, then placed as adRoot's only child, replacing the previous
        // ad view.
        advertRoot = lif.inflate(getSdkAdLayout(), this, false);
        findView();
        if (advertWord != null && advertWrapperMap != null) {
            // The ad word label shows for the CSJ and BD styles and is hidden, still taking space,
            // for GDT.
            advertWord.setVisibility(isToutiao ? View.VISIBLE : View.INVISIBLE);
        }
        advertLayout = advertRoot.findViewById(R.id.advert_layout);
        adRoot.removeAllViews();
        adRoot.addView(advertRoot);
    }

    private void exposureGdt() {
        resetAdvert();
        addAdvertView(false); // 广点通广告样式
        adRoot.setAlpha(1f);
        adRoot.setEnabled(true);
        setAdLogo(true, false, false);
        setNightMode();

        // The image comes from the wrapper's loaded drawable, not from the SDK, so no second
        // download happens at display time.
        final NativeUnifiedADData dataRef = tempAdvertType.dataRef;
        ((com.androidquery.AbstractAQuery) mGQuery.id(advertImg)).image(tempAdvertType.glideDrawable);
        ((com.androidquery.AbstractAQuery) mGQuery.id(advertTitle)).text((CharSequence) dataRef.getTitle());
        ((com.androidquery.AbstractAQuery) mGQuery.id(advertDesc)).text((CharSequence) tempAdvertType.getDescription());
        List<View> clickableViews = new ArrayList<View>();
        if (creative != null) {
            changeGdtCreativeStatus(dataRef, creative);
            clickableViews.add(creative);
        }
        // The creative button, when present, and the whole layout become the areas the SDK treats
        // as clicks.
        clickableViews.add(advertLayout);

        TDNativeParams tdNativeParams = getNativeParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = tdNativeParams.width;
        lp.height = tdNativeParams.height;
        lp.gravity = tdNativeParams.gravity;
        lp.setMargins(tdNativeParams.left, tdNativeParams.top, tdNativeParams.right, tdNativeParams.bottom);
        // The SDK wraps adContainer with its own layer, using the size, gravity and margins from
        // getNativeParams.
        dataRef.bindAdToView(getContext(), adContainer, lp, clickableViews);

        // Each callback first restores tdAdvert from the displayed wrapper, so the exposure, click
        // or error is reported against the right strategy item.
        dataRef.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                resetAdvert();
                displayBehavior(gdtController.getPosType(), gdtController.getPosId());
                Logger.info("On " + getLogName() + " advert onADExposed");
            }


            @Override
            public void onADClicked() {
                resetAdvert();
                clickBehavior(gdtController.getPosType(), gdtController.getPosId());
                Logger.info("On " + getLogName() + " gdt advert onADClicked");
            }


            @Override
            public void onADError(AdError error) {
                resetAdvert();
                displayFailedBehavior(gdtController.getPosType(), gdtController.getPosId());
                Logger.info("On " + getLogName() + " gdt advert onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
            }


            @Override
            public void onADStatusChanged() {
            }
        });
        notifyChanged(1);
    }

    private void exposureCsj() {
        addAdvertView(true); // 穿山甲广告样式
        ViewGroup advertLayout = this.advertLayout;
        adRoot.setAlpha(1f);
        adRoot.setEnabled(true);
        setAdLogo(false, true, false);
        setNightMode();

        TTFeedAd bean = tempAdvertType.ttFeedAd;
        advertTitle.setText(bean.getTitle());
        advertDesc.setText(bean.getDescription());
        advertImg.setImageDrawable(tempAdvertType.glideDrawable);

        // clickViews are plain click areas and creativeViews trigger the creative action. When no
        // creative button exists, adLayout serves in its place.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(advertLayout);
        List<View> creativeViews = new ArrayList<>();
        if (creative != null) {
            changeCreativeStatus(bean, creative);
            creativeViews.add(creative);
        } else {
            creativeViews.add(adLayout);
        }
        creativeViews.add(advertLayout);

        bean.registerViewForInteraction((ViewGroup) advertLayout, clickViews, creativeViews,
            new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    resetAdvert();
                    clickBehavior(csjController.getPosType(), csjController.getPosId());
                    Logger.info("On " + getLogName() + " advert onAdClicked");
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    resetAdvert();
                    clickBehavior(csjController.getPosType(), csjController.getPosId());
                    Logger.info("On " + getLogName() + " advert onAdCreativeClick");
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    resetAdvert();
                    // A show is counted only when the strategy is an SDK ad and the current SDK is
                    // CSJ, so a late CSJ callback after a channel switch is not reported.
                    if (tdAdvert != null && tdAdvert.isSdkAd()) {
                        if (currentAdvertSdk != null && currentAdvertSdk.isCsj()) {
                            displayBehavior(csjController.getPosType(), csjController.getPosId());
                            Logger.info("On " + getLogName() + " advert onAdShow");
                        }
                    }
                }
            });
        notifyChanged(1);
    }

    protected void exposureBd() {
        resetAdvert();
        addAdvertView(true); // 百度广告样式
        adRoot.setAlpha(1f);
        adRoot.setEnabled(true);
        setAdLogo(false, false, true);
        setNightMode();

        e_2 nativeResponse = tempAdvertType.nativeResponse;
        setBdAdvertClickListener(nativeResponse);
        ((com.androidquery.AbstractAQuery) mBdQuery.id(advertImg)).image(tempAdvertType.glideDrawable);
        ((com.androidquery.AbstractAQuery) mBdQuery.id(advertTitle)).text((CharSequence) nativeResponse.a());
        ((com.androidquery.AbstractAQuery) mBdQuery.id(advertDesc)).text((CharSequence) nativeResponse.b());

        // 设置广告效果
        if (creative != null) {
            changeBdCreativeStatus(nativeResponse, creative);
        }
        registerBd(nativeResponse, advertLayout);
        // BD exposure is reported right after binding, not from an SDK callback as it is for GDT
        // and CSJ.
        displayBehavior(bdController.getPosType(), bdController.getPosId());
    }

    @Override
    public void setAdLogo(boolean... isShowLogo) {
        View gdt_logo = findViewById(R.id.advert_logo_gdt);
        View csj_logo = findViewById(R.id.advert_logo_csj);
        View bd_logo = findViewById(R.id.advert_logo_bd);
        // Expects three flags in GDT, CSJ, BD order. Alpha hides a logo while keeping its layout
        // space.
        gdt_logo.setAlpha(isShowLogo[0] ? 1 : 0);
        csj_logo.setAlpha(isShowLogo[1] ? 1 : 0);
        bd_logo.setAlpha(isShowLogo[2] ? 1 : 0);
    }

    @Override
    public void setNightMode() {
        BookActivity bookActivity = (BookActivity) getContext();
        boolean isNight = bookActivity.getReaderSettings().isNightMode();
        int type = bookActivity.getReaderSettings().getTheme();
        // 主题4为棕色主题
        boolean isBrown = type == 4;
        if (advertMask != null) {
            advertMask.setVisibility(isNight ? View.VISIBLE : View.GONE);
        }

        // Night mode takes precedence over the brown theme; for example, night with theme 4 uses
        // the night title and description colours.
        int adWord = isNight ? R.color.advert_night_ad : R.color.white;
        int adWordBg = isNight ? R.drawable.shape_advert_night_shadow : R.drawable.shape_advert_shadow;
        int descId = isNight ? R.color.advert_night_desc : isBrown ? R.color.advert_brown_dest : R.color.comm_text_h2_color;
        int titleId = isNight ? R.color.advert_night_title : isBrown ? R.color.advert_brown_title : R.color.comm_text_h1_color;
        int creativeBackground = isNight ? R.drawable.orange_half_radius_night_button : R.drawable.orange_radius_button;
        int creativeWord = isNight ? R.color.advert_night_creative : R.color.advert_continue_color;

        advertWord.setTextColor(getResources().getColor(adWord));
        advertWord.setBackground(bookActivity.getResources().getDrawable(adWordBg));
        advertDesc.setTextColor(getResources().getColor(descId));
        advertTitle.setTextColor(getResources().getColor(titleId));
        if (creative != null) {
            creative.setTextColor(getResources().getColor(creativeWord));
            creative.setBackground(getResources().getDrawable(creativeBackground));
        }
    }

    private boolean isAdvertCur() {
        BookActivity bookActivity = (BookActivity) getContext();
        // True only when the reader's current page is an ad page. Any missing link in the chain
        // gives false.
        return bookActivity != null
            && bookActivity.getReaderPageManager() != null
            && bookActivity.getReaderPageManager().getCurrentPage() != null
            && bookActivity.getReaderPageManager().getCurrentPage().isAdvertPage();
    }

    private boolean checkDirAdvert(MotionEvent event, int eventMask) {
        // Callers pass 0 and 1, which are MotionEvent.ACTION_DOWN and ACTION_UP. Only own and
        // default ads are handled by this view directly.
        return (tempAdvertType != null && (tempAdvertType.isDefaultAdvert() || tempAdvertType.isOwnAdvert()))
                && event.getAction() == eventMask;
    }

    private void resetAdvert() {
        // Default wrappers carry no strategy item to restore.
        if (tempAdvertType != null && !tempAdvertType.isDefaultAdvert()) {
            setTdAdvert(tempAdvertType.tdadvert);
        }
    }

    /**
     * 广告不可见且当前页不是广告页时，不处理触摸事件。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        resetAdvert();
        // A hidden ad on a non-ad page returns false, so the touch goes to the views behind it.
        if (adRoot != null && adRoot.getAlpha() == 0 && (!isAdvertCur())) {
            return false;
        }
        // Claiming ACTION_DOWN for own and default ads makes the following ACTION_UP reach this
        // view, where super passes it to onTouchEvent to handle the click.
        if (checkDirAdvert(ev, 0)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            //设置广告bar可点击
            View view = ((BookActivity) this.getContext()).getScreenAdvertView().findViewById(R.id.advert_footer);
            // Footer bounds in screen coordinates, compared with raw touch coordinates, so the
            // test holds wherever this view sits.
            RectF rectF = calcViewScreenLocation(view);
            int action = event.getAction();
            if (rectF.contains(event.getRawX(), event.getRawY())) {
                if (this.mContext != null && this.mContext instanceof BaseActivity && action == MotionEvent.ACTION_UP) {
                    // Non-members, or ads without a video remain widget, get the free-reading
                    // reward check; others go to the video task route. Either way the screen ad is
                    // hidden, and every event inside the footer is consumed.
                    if ((DialogHelper.isNotMember()) || !(tempAdvertType != null && tempAdvertType.remainWidget != null && tempAdvertType.remainWidget.isShowVideo())) {
                        DialogHelper.checkFreeReadingReward((BaseActivity) this.mContext);
                    } else {
                        ActionDispatcher.handleRouterUrl("/activity/video_task", (Activity) mContext);
                    }
                    ((BookActivity) this.mContext).hideScreenAdvert();
                }
                return true;
            }
        } catch (Exception e) {

        }
        // ACTION_UP on an own or default ad; other ads get their clicks through their SDK
        // bindings.
        if (checkDirAdvert(event, 1)) {
            if (tempAdvertType.isDefaultAdvert()) {
                // 默认广告点击日志
                EventTracker.track("readerPageAd_click_daDi");
            } else if (tempAdvertType.tdadvert != null && tempAdvertType.tdadvert.isDspAd()) {
                clickBehavior();
                // A DSP click is reported once. The flag takes the report's result, so a failed
                // report allows another attempt on the next click.
                if (tempAdvertType.tdadvert.getAd_creativity().isDspHasClick() == false) {
                    final TDAdvertStrategyResponse.TDAdvert clickedAdvert = tempAdvertType.tdadvert;
                    new TDAdvertDataReport().advertClickReport(hasReportSuccess -> {
                        if (hasReportSuccess == false) {
                            resetAdvert();
                            dspClickReportFailedBehavior();
                        }
                        clickedAdvert.getAd_creativity().setDspHasClick(hasReportSuccess);
                    }, clickedAdvert.getAd_creativity().getClick_urls());
                }
            } else {
                clickBehavior();
            }
            // Own ads open their jump_url and other wrappers their imageLink. The deeplink comes
            // from the strategy item when there is one.
            actionVisitLink(tempAdvertType.isOwnAdvert() ? tempAdvertType.tdadvert.getAd_creativity().getJump_url() : tempAdvertType.imageLink,
                    tempAdvertType.tdadvert != null ? tempAdvertType.tdadvert.getAd_creativity().getDeeplink() : null);
            return true;
        }
        return super.onTouchEvent(event);
    }


    public RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        // Left and top come from getLocationOnScreen; right and bottom add width and height. For
        // example, location (40, 900) with size 1000x200 gives (40, 900, 1040, 1100).
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
            location[1] + view.getHeight());
    }


    public void onResume() {
        // Resume keeps every cache entry and only resumes the wrappers.
        resumeOrDestroy(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrappers are released first; then all caches are emptied and the refresh counters reset,
        // so a reused view starts as if new.
        resumeOrDestroy(false);
        drawAdvert.clear();
        requestAdvert.clear();
        successGdtAdQueue.clear();
        successCsjAdQueue.clear();
        successBdAdQueue.clear();
        successOwnAdvert.clear();
        defaultAdvertType.clear();
        firstDraw = 0;
        needRefresh = true;
    }

    private void clearByKey(String key) {
        // Releases and removes every chapter except key.
        resumeOrDestroy(false, key);
    }

    /**
     * @param isResume 表示是恢复还是释放。
     */
    private void resumeOrDestroy(boolean isResume) {
        resumeOrDestroy(isResume, null);
        // Order is drawn chapters, in-flight requests, defaults, each channel queue, then the last
        // registered wrapper. Destroy removes entries from maps and queues, but the default list
        // keeps its items until onDestroy clears it.
        resumeOrDestroyMapAdvert(requestAdvert, isResume);
        resumeOrDestroyListAdvert(defaultAdvertType, isResume);
        resumeOrDestroyQueueAdvert(successOwnAdvert, isResume);
        resumeOrDestroyQueueAdvert(successGdtAdQueue, isResume);
        resumeOrDestroyQueueAdvert(successCsjAdQueue, isResume);
        resumeOrDestroyQueueAdvert(successBdAdQueue, isResume);
        if (tempAdvertType != null) {
            tempAdvertType.clear(isResume);
        }
    }

    /**
     * @param isResume 表示是恢复还是释放。
     * @param reID     是否排除该id，不为null即需要排除。
     */
    private void resumeOrDestroy(boolean isResume, String reID) {
        Iterator<Map.Entry<String, Map<String, TDReaderScreenWrapper>>> sIterator = drawAdvert.entrySet().iterator();
        while (sIterator.hasNext()) {
            String key = sIterator.next().getKey();
            // The excluded chapter is neither resumed nor released.
            if (reID != null && key.equals(reID)) {
                continue;
            }
            Map<String, TDReaderScreenWrapper> map = drawAdvert.get(key);
            resumeOrDestroyMapAdvert(map, isResume);
            if (!isResume) {
                sIterator.remove();
            }
        }
    }

    private void resumeOrDestroyMapAdvert(Map<String, TDReaderScreenWrapper> value, boolean isResume) {
        Iterator<Map.Entry<String, TDReaderScreenWrapper>> eIterator = value.entrySet().iterator();
        resumeOrDestroyIteratorAdvert(eIterator, isResume);
    }

    private void resumeOrDestroyQueueAdvert(Queue<TDReaderScreenWrapper> queue, boolean isResume) {
        Iterator<TDReaderScreenWrapper> eIterator = queue.iterator();
        while (eIterator.hasNext()) {
            TDReaderScreenWrapper item = eIterator.next();
            // Null items are skipped and stay in the queue.
            if (item != null) {
                item.clear(isResume);
                if (!isResume) {
                    eIterator.remove();
                }
            }
        }
    }

    private void resumeOrDestroyIteratorAdvert(Iterator<Map.Entry<String, TDReaderScreenWrapper>> eIterator, boolean isResume) {
        while (eIterator.hasNext()) {
            eIterator.next().getValue().clear(isResume);
            if (!isResume) {
                eIterator.remove();
            }
        }
    }

    private void resumeOrDestroyListAdvert(List<TDReaderScreenWrapper> value, boolean isResume) {
        // Items are cleared in place; the list itself is emptied only in onDestroy.
        for (TDReaderScreenWrapper item : value) {
            if (item != null) {
                item.clear(isResume);
            }
        }
    }

    @Override
    public int getPlatformType() {
        return 1;
    }
}
