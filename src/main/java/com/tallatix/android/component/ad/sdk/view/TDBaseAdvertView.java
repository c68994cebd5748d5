/*
 * Abstract Android view that loads one advert for a position, renders it, and reports display,
 * click and other events for it. After initView builds the strategy request, initData calls
 * loadAdvert(Runnable), which uses getPlatformType to choose a path. On platform 1 it uses the
 * cached advert or fetches one from the strategy server once a token exists; on any other platform
 * it uses the f_2 manager. Every path ends in loadAdvert(TDAdvert), which hands the advert to the
 * subclass's handleAdvertResponse. From there the subclass either renders an image through
 * showAdvert or tries the advert's sdk tactics one by one through loadThirdAdvert and sdkQueue.
 * The shared fields tdAdvert, currentAdvertSdk and advertRoot feed both rendering and the ids sent
 * with each behaviour event.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dordevel.ffadsdk.AdViews.Native.d_2;
import com.dordevel.ffadsdk.AdViews.Native.e_2;
import com.dordevel.ffadsdk.AdViews.Native.f_2;
import com.dordevel.ffadsdk.AdViews.Native.g_2;
import com.tallatix.android.common.download.DownloadHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.FileUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehavior;
import com.tallatix.android.component.ad.sdk.controller.TDAdvertManagerController;
import com.tallatix.android.component.ad.sdk.impl.IFFAdvertInfoImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertInfoImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertLayoutImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertListenerImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertPlatformImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertStatusListenerImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDBehaviorImpl;
import com.tallatix.android.component.ad.sdk.interfaceservice.TDAdvertStrategyService;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyRequest;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.network.BaseAdvertObserver;
import com.tallatix.android.component.ad.sdk.network.TDAdvertDataReport;
import com.tallatix.android.component.ad.sdk.network.TDApiFactory;
import com.tallatix.android.component.ad.sdk.utils.TDAdvertUtil;
import com.tallatix.android.component.ad.sdk.widget.TDNativeViewContainer;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TdBaseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Subclasses supply position ids, default sdk values and per-sdk display code. This base class
 * owns the loading order, the image rendering, the click routing and the behaviour reporting.
 */
public abstract class TDBaseAdvertView extends TdBaseView
        implements IFFAdvertInfoImpl, ITDAdvertInfoImpl, ITDAdvertLayoutImpl, ITDAdvertListenerImpl,
        ITDAdvertPlatformImpl, ITDAdvertSdkBehaviorImpl, ITDBehaviorImpl {
    /**
     * Because this is a PriorityQueue, entries come out in the element type's natural order, not
     * in the order the tactics list gives them. offerQueue fills it and pollSdk takes one entry
     * per attempt.
     */
    protected Queue<TDAdvertStrategyResponse.TDAdvertSdk> sdkQueue;

    /**
     * Built once in initView and reused for every request. startLoadAdvert refreshes its order
     * index and date before each network call.
     */
    protected TDAdvertStrategyRequest advertRequest;
    /**
     * The advert being shown. In this class only setTdAdvert assigns it, so the subclass must set
     * it, normally inside handleAdvertResponse. It has to be set before rendering, offerQueue and
     * reporting, all of which read this field rather than a parameter.
     */
    protected TDAdvertStrategyResponse.TDAdvert tdAdvert;
    /**
     * Set by pollSdk and null until the first poll. The id and ad-type getters fall back to other
     * values while it is null.
     */
    protected TDAdvertStrategyResponse.TDAdvertSdk currentAdvertSdk;
    protected ITDAdvertStatusListenerImpl statusListener;
    /**
     * Kept so that unregisterSp can remove the same listener instance that initSpRegister
     * registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    /**
     * Filled from advertRoot by findView. loadAdvertImg(boolean) re-fills only the image, word and
     * close views from a fresh inflation, so the other references keep whatever findView last gave
     * them, or stay null.
     */
    protected TDNativeViewContainer adContainer;
    protected View adLayout;
    protected View advertRoot;
    protected RelativeLayout advertViewShadow;
    protected View advertLogoMask;
    protected TextView advertDesc;
    protected TextView creative;
    protected TextView advertTitle;
    protected ImageView advertLogo;
    protected View advertMask;
    protected ImageView advertImg;
    protected TextView advertWord;
    /**
     * Set to this view in initView. The image flow clears its children and adds advertRoot as the
     * only child.
     */
    protected ViewGroup advertLayout;
    protected ImageView advertClose;

    protected abstract void onDestroy();

    protected abstract void setWidgetResource(boolean status);

    /**
     * Receives every loaded advert, including the synthetic one from buildErrorAdvert. Any
     * exception it throws is caught and logged by loadAdvert(TDAdvert).
     */
    protected abstract void handleAdvertResponse(TDAdvertStrategyResponse.TDAdvert tdAdvert);

    /**
     * These three ids become the order id that getAdvertOrderId reports for sdk adverts, chosen by
     * the type of currentAdvertSdk.
     */
    protected abstract String getBdPosId();

    protected abstract String getCsjPosId();

    protected abstract String getGdtPosId();

    /**
     * These defaults are used only by buildErrorAdvert, to build the fallback sdk entry.
     */
    protected abstract String getDefaultSdkMediaId();

    protected abstract String getDefaultSdkPosId();

    protected abstract int getDefaultSdkType();

    /**
     * showThirdAdvert calls these after pollSdk has set currentAdvertSdk to the entry being tried.
     */
    protected abstract void showCsjAdvert();

    protected abstract void showGdtAdvert();

    protected abstract void showBdAdvert();

    protected abstract String getLogName();

    public TDBaseAdvertView(Context context) {
        super(context);
    }

    public TDBaseAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDBaseAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * sdkQueue is created here, so anything that offers to or polls the queue needs initView to
     * have run first. The request captures getAppId, which itself depends on the platform type.
     */
    @Override
    protected void initView() {
        sdkQueue = new PriorityQueue<>();
        advertLayout = this;
        advertRequest = new TDAdvertStrategyRequest(getSspid(), getAppId(), getPosId(),
                TDAdvertManagerController.getInstance().getRequestOrderIdx(getPosId()),
                TDAdvertManagerController.getInstance().getRequestOrderTime(getPosId()));
    }

    @Override
    public int getPlatformType() {
        // The controller maps getType to a platform. A value of 1 selects the token and
        // strategy-server path in loadAdvert.
        return TDAdvertManagerController.getInstance().getAdvertPlatform(getType());
    }

    protected boolean isTaduAdPlatfrom() {
        return 1 == getPlatformType();
    }

    @Override
    protected void initData() {
        loadAdvert();
    }

    /**
     * Both gates return true in this class and exist for subclasses to override. Worked case:
     * platform 1 with an empty token calls getAdvertToken and returns with nothing loaded and
     * preload not run. The preference listener from initSpRegister reloads once the token key
     * changes.
     */
    protected void loadAdvert(Runnable preload) {
        if (getAdvertSwitch() && isLimitTimeFreePeriod()) {
            if (isTaduAdPlatfrom()) {
                if (!TextUtils.isEmpty(TDAdvertManagerController.getInstance().getToken())) {
                    startLoadAdvert(preload);
                } else {
                    TDAdvertManagerController.getInstance().getAdvertToken(getPosId());
                    Logger.info("Need get td advert token first.");
                }
            } else {
                loadFFAdvert(preload);
            }
        }
    }

    @Override
    public void loadFFAdvert(Runnable preload) {
        // Wraps the received native item in a TDAdvert so it goes through the same
        // handleAdvertResponse path as strategy-server adverts.
        f_2 mFFnativeManager = f_2.a(mContext);
        mFFnativeManager.a(mContext, getAppId(), getPosId(), new e_2() {
            @Override
            public void onNativeAdReceived(ArrayList<d_2> ads) {
                // Only the first received item is used; any others are ignored.
                d_2 ad = ads.get(0);
                TDAdvertStrategyResponse.TDAdvert tdAdvert = new TDAdvertStrategyResponse.TDAdvert();
                // The manager is stored on the advert so that showFFAdvert can later register
                // views with this same instance.
                tdAdvert.setmFFnativeManager(mFFnativeManager);
                tdAdvert.setAd_source(3);
                TDAdvertStrategyResponse.TDAdvertCreativity ffAdCreativity = new TDAdvertStrategyResponse.TDAdvertCreativity();
                // The id, jump url and order id are blank, so actionVisitLink returns at once and
                // the id getters return empty strings rather than null.
                ffAdCreativity.setId("");
                ffAdCreativity.setJump_url("");
                ffAdCreativity.setOrder_id("");
                ffAdCreativity.setType(2);
                ffAdCreativity.setPicture_url(ad.e());
                // Title and subtitle are normalised to "" so that setAdvertData never passes null
                // to setText.
                ffAdCreativity.setTitle(TextUtils.isEmpty(ad.c()) ? "" : ad.c());
                ffAdCreativity.setSubtitle(TextUtils.isEmpty(ad.h()) ? "" : ad.h());
                ffAdCreativity.setkAdTag(ad.d());
                tdAdvert.setAd_creativity(ffAdCreativity);

                // preload runs in both the success and failure callbacks, so the caller's preload
                // step happens however the request ends.
                preLoadCallBack(preload);
                Logger.info("FFAd", "onNativeAdReceived：广告源：" + ffAdCreativity.getkAdTag());
                loadAdvert(tdAdvert);
            }

            @Override
            public void onNativeAdReceiveFailed(String mistack) {
                Logger.error("FFAd", "onNativeAdReceiveFailed:" + mistack);

                preLoadCallBack(preload);
                // On failure the subclass still gets an advert: the synthetic one carrying the
                // default sdk entry.
                loadAdvert(buildErrorAdvert());
            }

            @Override
            public void onDownloadStatusChange(int status) {
                Logger.info("FFAd", "onDownloadStatusChange:" + status);
            }
        });
    }

    @Override
    public void showFFAdvert() {
        // Needs adLayout from findView and a tdAdvert flagged as this source. adLayout is
        // registered as the only view inside adContainer.
        if (adLayout != null && tdAdvert != null && tdAdvert.isFFAd()) {
            List<View> viewList = new ArrayList<>(1);
            viewList.add(adLayout);
            tdAdvert.getmFFnativeManager().a(adContainer, viewList, new g_2() {
                @Override
                public void onNativeAdShowFail(String misstack) {
                    // Failure, click and exposure callbacks are mapped onto the same behaviour
                    // events that the other advert types use.
                    Logger.error("FFAd", "onNativeAdShowFail:" + misstack);
                    // sp显示失败上报
                    displayFailedBehavior();
                }

                @Override
                public void onNativeAdClicked() {
                    Logger.info("FFAd", "onNativeAdClicked");
                    clickBehavior();
                }

                @Override
                public void onNativeAdExposured() {
                    // The exposure callback may arrive more than once. The flag stored on the
                    // advert limits displayBehavior to one report per advert object.
                    if (!tdAdvert.isFFAdExposured()) {
                        Logger.info("FFAd", "onNativeAdExposured：广告源：" + tdAdvert.getAd_creativity().getkAdTag());
                        displayBehavior();
                        tdAdvert.setFFAdExposured(true);
                    }
                }
            });
        }
    }

    protected void startLoadAdvert(Runnable preload) {
        Logger.info("TD start load advert.");
        TDAdvertStrategyResponse.TDAdvert tdAdvert = TDAdvertManagerController.getInstance().getTDAdvertByPosId(getPosId());
        // The network is used when there is no cached advert, the position is a splash, the cached
        // advert is direct, or TDAdvertUtil asks for a reload. Otherwise the cached advert is
        // reused with no request, and preload is not run on that branch.
        if (tdAdvert == null || TDAdvertUtil.isSplashAd(getPosId()) || tdAdvert.isDirectAd()
                || TDAdvertUtil.isReLoadSdkAdvert(getPosId(), tdAdvert)) {
            // The request object is reused, so the order index and time are read fresh from the
            // controller for every call.
            advertRequest.setOrder_idx(TDAdvertManagerController.getInstance().getRequestOrderIdx(getPosId()));
            advertRequest.setReq_date(TDAdvertManagerController.getInstance().getRequestOrderTime(getPosId()));
            TDApiFactory.getInstance().create(TDAdvertStrategyService.class)
                    .getAdvertStrategy(advertRequest)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new BaseAdvertObserver<TDAdvertStrategyResponse>(getContext(), getPosId()) {
                        @Override
                        public void onError(Throwable e, String msg, int code) {
                            // On code 500 the controller entry for this position is deleted
                            // through deleteByAdType. Every error then runs preload and falls back
                            // to the error advert.
                            if (code == 500) {
                                TDAdvertManagerController.getInstance().deleteByAdType(TDBaseAdvertView.this.getPosId());
                            }

                            preLoadCallBack(preload);
                            loadAdvert(buildErrorAdvert());

                            Logger.info("book-reader", "Sync single %s, td advert error, the msg: " + e.getMessage(), getLogName());
                        }

                        @Override
                        protected void onSuccess(TDAdvertStrategyResponse tdAdvertStrategyResponse, String reqId) {
                            // Only the first advert in the response is used. It is stamped with
                            // the request id, app id and position, then cached in the controller
                            // before the subclass sees it.
                            TDAdvertStrategyResponse.TDAdvert tdAdvert = null;
                            if (tdAdvertStrategyResponse != null && tdAdvertStrategyResponse.getAds() != null
                                    && tdAdvertStrategyResponse.getAds().size() != 0) {
                                tdAdvert = tdAdvertStrategyResponse.getAds().get(0);
                                tdAdvert.setReqId(reqId);
                                tdAdvert.setAppid(getAppId());
                                tdAdvert.setAdspotid(TDBaseAdvertView.this.getPosId());
                                TDAdvertManagerController.getInstance().updateAdvert(TDBaseAdvertView.this.getPosId(), tdAdvert);
                                loadAdvert(tdAdvert);
                            } else {
                                // An empty or null response clears the cache for this position and
                                // notifies reason 3. The subclass gets no advert, and preload does
                                // not run because tdAdvert stays null.
                                TDAdvertManagerController.getInstance().deleteAdvertByPosId(TDBaseAdvertView.this.getPosId());
                                advertOffline(3);
                            }
                            // For sdk adverts neither atomicIncrement nor preload runs in this
                            // callback; only non-sdk adverts trigger them here.
                            if (tdAdvert != null && !tdAdvert.isSdkAd()) {
                                atomicIncrement();
                                preLoadCallBack(preload);
                            }
                        }

                    });
        } else {
            loadAdvert(tdAdvert);
        }
    }

    /**
     * @param preload 需要回调用来预加载
     */
    private void preLoadCallBack(Runnable preload) {
        // Null-safe, so callers may pass no preload step at all.
        if (preload != null) {
            preload.run();
        }
    }

    protected void loadAdvert() {
        // Passes an empty runnable, so preload is never null on this entry path.
        loadAdvert(() -> {
        });
    }

    /**
     * Exceptions from the subclass are logged and swallowed, so a bad advert cannot propagate out
     * of the network or preference callbacks.
     */
    protected void loadAdvert(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        try {
            this.handleAdvertResponse(tdAdvert);

        } catch (Exception e) {
            Logger.info("Load td advert error " + getLogName() + " the msg: " + e.getMessage());
        }

    }

    /**
     * This checks the tactics of the parameter, but offerQueue reads the tdAdvert field. The field
     * must therefore already hold this same advert, or the queue is not refilled.
     */
    protected void loadThirdAdvert(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        if (tdAdvert.getAd_sdk_tactics() == null || tdAdvert.getAd_sdk_tactics().isEmpty()) {
            Logger.error("On " + getLogName() + " sdk media id or pos id is empty.");
        } else {
            offerQueue();
            showThirdAdvert();
        }
    }

    /**
     * Each call tries one queued sdk. An unknown type is logged and skipped by re-entering through
     * scheduleThirdAdvert. Worked case: a queue holding an unknown entry and then a csj entry
     * polls the unknown one, recurses, and then calls showCsjAdvert. An empty queue ends the chain
     * with a log line.
     */
    protected void showThirdAdvert() {
        if (sdkQueue.size() == 0) {
            Logger.info("TD advert poll on " + getLogName() + " sdk had load finish.");
        } else {
            pollSdk();
            if (currentAdvertSdk.isGdt()) {
                showGdtAdvert();
            } else if (currentAdvertSdk.isCsj()) {
                showCsjAdvert();
            } else if (currentAdvertSdk.isBd()) {
                showBdAdvert();
            } else {
                Logger.info("TD advert poll on " + getLogName() + " sdk type unknown ,so skip and load next.");
                scheduleThirdAdvert();
            }
        }
    }

    /**
     * Re-enters showThirdAdvert. Calling it after a failed sdk attempt moves on to the next queued
     * entry, and subclasses can override it to change how the next attempt is started.
     */
    protected void scheduleThirdAdvert() {
        showThirdAdvert();
    }

    protected void offerQueue() {
        // Returns and leaves the queue untouched unless the field holds an sdk advert with at
        // least one tactic.
        if (tdAdvert == null || !tdAdvert.isSdkAd() || tdAdvert.getAd_sdk_tactics() == null || tdAdvert.getAd_sdk_tactics().isEmpty()) {
            return;
        }

        // Cleared before refilling, so a reload never mixes entries from an earlier advert with
        // the new ones.
        sdkQueue.clear();

        for (TDAdvertStrategyResponse.TDAdvertSdk tdAdvertSdk : tdAdvert.getAd_sdk_tactics()) {
            sdkQueue.offer(tdAdvertSdk);
        }
    }

    protected void pollSdk() {
        // Assumes the queue is not empty; showThirdAdvert checks the size before calling this.
        this.currentAdvertSdk = sdkQueue.poll();
        Logger.info("TD advert poll sdk " + getLogName() + ",sdk posId: " + currentAdvertSdk.getPosition_id());
    }

    private void loadAdvertImg(boolean isAddJumpListener) {
        LayoutInflater inflate = LayoutInflater.from(mContext);
        // Inflated without a parent, so the new root stays detached until the image callback adds
        // it to advertLayout. This replaces advertRoot and the image, word and close references.
        advertRoot = inflate.inflate(getImgAdLayout(), null, false);

        advertImg = advertRoot.findViewById(R.id.advert_img);
        advertWord = advertRoot.findViewById(R.id.advert_word);
        advertClose = advertRoot.findViewById(R.id.advert_close);
        if (advertWord != null && tdAdvert != null) {
            advertWord.setVisibility(tdAdvert.isShowSubscript() ? VISIBLE : INVISIBLE);
        }

        // Tapping close notifies code 3, the same code used when the server returns no advert.
        if (advertClose != null) advertClose.setOnClickListener(v -> notifyChanged(3));

        // When true, the click handler is bound now. Otherwise dsp adverts get FIT_XY scaling, and
        // the style-5 click is bound later by reBindJumpOnClickListener.
        if (isAddJumpListener) {
            setAdvertClickListener(tdAdvert);
        } else {
            // 展示时专属部分
            if (tdAdvert != null && tdAdvert.isDspAd()) {
                advertImg.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        // Explicit layout params are needed because the view was inflated without a parent.
        advertRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void showAdvert(TDAdvertStrategyResponse.TDAdvertCreativity tdAdvertCreativity) {
        // Styles other than 5 reuse the views from findView, so initAdvertView must have inflated
        // advertRoot first; they also bind the click before the image loads. Style 5 builds a
        // fresh image-only layout instead.
        if (tdAdvertCreativity.getStyle() != 5) {
            setWidgetResource(true);
            setAdvertClickListener(tdAdvert);
            loadAdvertImg(tdAdvertCreativity);
        } else {
            showAdvert(tdAdvertCreativity, true);
        }
    }

    protected void showAdvert(TDAdvertStrategyResponse.TDAdvertCreativity tdAdvertCreativity, boolean isAddJumpListener) {
        // Order matters: inflating first points advertImg at the new layout before the image
        // request writes into it.
        loadAdvertImg(isAddJumpListener);
        loadAdvertImg(tdAdvertCreativity);
    }

    protected void loadAdvertImg(TDAdvertStrategyResponse.TDAdvertCreativity tdAdvertCreativity) {
        // The advert is tagged on the image when the request starts. The callback then reports the
        // advert that was requested, even if the field has changed while the image loaded.
        advertImg.setTag(tdAdvert);
        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(mContext).load(tdAdvertCreativity.getPicture_url()).centerCrop()).into(
                new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                            @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        try {
                            advertImg.setImageDrawable(resource);
                            // The text fields are filled and the root swapped in only once the
                            // image is ready, so nothing half-built is shown. Code 1 tells
                            // listeners the advert is on screen.
                            setAdvertData();
                            advertLayout.removeAllViews();
                            advertLayout.addView(advertRoot);
                            notifyChanged(1);

                            // 重新绑定点击
                            reBindJumpOnClickListener(tdAdvertCreativity);

                            // 上报
                            TDAdvertStrategyResponse.TDAdvert tdAdver = (TDAdvertStrategyResponse.TDAdvert) advertImg.getTag();
                            // reportImpressDsp sends a report only for dsp adverts with a
                            // creativity; for any other advert it does nothing.
                            reportImpressDsp(tdAdver);

                            // 展示蜂飞广告展示逻辑
                            showFFAdvert();

                            Logger.info("Load td advert success.");
                        } catch (Exception e) {
                            Logger.info("Load td advert exception, the msg: " + e.getMessage());
                        }

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Logger.info("Load td advert failed.");
                        // Code 2 signals that the image failed to load, as opposed to 1 for loaded
                        // and 3 for closed or empty.
                        notifyChanged(2);
                    }
                });
    }

    public void reBindJumpOnClickListener(TDAdvertStrategyResponse.TDAdvertCreativity tdAdvertCreativity) {
        // Only style 5 needs rebinding here, because the other styles were bound in showAdvert
        // before the image loaded.
        if (tdAdvertCreativity.getStyle() == 5) {
            setAdvertClickListener(tdAdvert);
        }
    }

    protected void setAdvertClickListener(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // The advert is stored in the root's tag, so a click reports the advert that was bound,
        // not whatever tdAdvert holds at click time. A missing or foreign tag makes the click a
        // no-op.
        advertRoot.setTag(tdAdvert);
        advertRoot.setOnClickListener(v -> {
            if (v.getTag() == null || !(v.getTag() instanceof TDAdvertStrategyResponse.TDAdvert)) {
                return;
            }

            try {
                clickReport(v);
            } catch (Exception e) {
                Logger.error("book-reader", "TD advert %s click error, the msg: " + e.getMessage(), TDBaseAdvertView.this.getLogName());
            }
        });
    }

    protected void clickReport(View v) {
        TDAdvertStrategyResponse.TDAdvert tdAdvert = (TDAdvertStrategyResponse.TDAdvert) v.getTag();
        // Navigation happens first, then the click report to the platform. The dsp click urls are
        // hit at most once per creativity.
        actionVisitLink(tdAdvert.getAd_creativity().getJump_url(), tdAdvert.getAd_creativity().getDeeplink());

        // sp上报
        clickBehavior();

        // dsp上报
        if (tdAdvert.isDspAd() && !tdAdvert.getAd_creativity().isDspHasClick()) {
            new TDAdvertDataReport().advertClickReport(success -> {
                // The flag is set to the report's outcome, so a failed dsp click report is retried
                // on the next click and also logged as a failure event.
                tdAdvert.getAd_creativity().setDspHasClick(success);
                if (!success) {
                    dspClickReportFailedBehavior();
                }
            }, tdAdvert.getAd_creativity().getClick_urls());
        }
    }

    protected int getAdLayout() {
        // sdk and f_2 adverts always use the sdk layout, whatever their style. Worked case: style
        // 6 gives the first text-image layout, and an unlisted style such as 9 falls to the
        // image-only layout.
        if (getTdAdvert().isSdkAd() || getTdAdvert().isFFAd()) {
            return getSdkAdLayout();
        }

        switch (getTdAdvert().getAd_creativity().getStyle()) {
            case 1:
                return getLeftImgRightTextAdLayout();
            case 2:
                return getImgTextAdLayout();
            case 3:
            case 6:
            case 7:
                return getTextImgFirstAdLayout();
            case 4:
                return getTextImgSecondAdLayout();
            case 5:
            default:
                return getImgAdLayout();
        }
    }

    protected void initAdvertView() {
        // getAdLayout dereferences getTdAdvert(), so the advert must be set before this inflation.
        advertRoot = this.inflateAdvertRoot();
        this.findView();
    }

    protected void findView() {
        adContainer = advertRoot.findViewById(R.id.advert_container);
        adLayout = advertRoot.findViewById(R.id.advert_layout);
        advertViewShadow = advertRoot.findViewById(R.id.advert_view_shadow);
        advertDesc = advertRoot.findViewById(R.id.advert_desc);
        creative = advertRoot.findViewById(R.id.advert_creative);
        advertLogoMask = advertRoot.findViewById(R.id.advert_logo_mask);
        advertTitle = advertRoot.findViewById(R.id.advert_title);
        advertLogo = advertRoot.findViewById(R.id.advert_logo);
        advertMask = advertRoot.findViewById(R.id.advert_mask);
        advertWord = advertRoot.findViewById(R.id.advert_word);
        advertImg = advertRoot.findViewById(R.id.advert_img);
        advertClose = advertRoot.findViewById(R.id.advert_close);

        // The close view is bound here as well, because this path does not go through
        // loadAdvertImg(boolean).
        if (advertClose != null) advertClose.setOnClickListener(v -> notifyChanged(3));

        this.setAdvertWordStatus();
    }

    protected View inflateAdvertRoot() {
        // Passing this as parent supplies the layout params, while false leaves attaching the view
        // to the caller.
        return LayoutInflater.from(mContext).inflate(this.getAdLayout(), this, false);
    }

    protected void setAdvertData() {
        if (advertDesc != null) {
            // Title and subtitle read the creativity without a null check, so callers need an
            // advert whose creativity is set.
            advertDesc.setText(this.tdAdvert.getAd_creativity().getSubtitle());
        }

        if (advertTitle != null) {
            advertTitle.setText(this.tdAdvert.getAd_creativity().getTitle());
        }

        if (creative != null && !tdAdvert.isSdkAd()) {
            creative.setText(this.getOwnCreativeText());
        }

        // sdk adverts keep the creative text and logo from their own layout. For the others, a
        // missing icon url hides the logo, and a present one loads it asynchronously, showing or
        // hiding it in the callback.
        if (advertLogo != null && !tdAdvert.isSdkAd()) {
            if (tdAdvert.getAd_creativity() == null || TextUtils.isEmpty(tdAdvert.getAd_creativity().getIcon_url())) {
                advertLogo.setVisibility(GONE);
            } else {
                ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(mContext).load(tdAdvert.getAd_creativity().getIcon_url()).centerCrop()).into(
                        new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource,
                                    @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                                Logger.info("Load td advert icon success.");

                                if (advertLogo != null) {
                                    advertLogo.setVisibility(VISIBLE);
                                    advertLogo.setImageDrawable(resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                Logger.error("Load td advert icon failed.");

                                if (advertLogo != null) {
                                    advertLogo.setVisibility(GONE);
                                }
                            }
                        });
            }
        }
    }

    protected void setAdvertWordStatus() {
        if (advertWord != null) {
            // Hidden only when an sdk advert is being served by a gdt entry. That case reads
            // currentAdvertSdk, so it must have been polled first.
            advertWord.setVisibility(tdAdvert != null && tdAdvert.isSdkAd() && currentAdvertSdk.isGdt() ? GONE : VISIBLE);
        }
    }

    public TDAdvertStrategyResponse.TDAdvert getTdAdvert() {
        return tdAdvert;
    }

    public void setTdAdvert(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        this.tdAdvert = tdAdvert;
    }

    protected void actionVisitLink(String url, String deeplink) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Downloads win over navigation when the creativity is flagged as a download, FileUtils
        // recognises the url, or the url carries the custom scheme prefix.
        if ((tdAdvert != null && tdAdvert.getAd_creativity() != null && tdAdvert.getAd_creativity().isDownload())
                || FileUtils.isDownloadUrl(mContext, url)
                || url.startsWith("tadu:downloaddApp")) {
            String downloadUrl = url;

            if (url.startsWith("tadu:downloaddApp"))
                downloadUrl = url.substring(url.indexOf("/") + 1);

            DownloadHelper.getInstance().download(downloadUrl);
            return;
        }

        openPopBrowser(url, deeplink);
    }

    private void openPopBrowser(String url, String deeplink) {
        // Routing needs a BaseActivity; from any other context a click silently does nothing.
        if (!(mContext instanceof BaseActivity)) {
            return;
        }
        UrlRouter.route(url, deeplink, (BaseActivity) mContext);
    }

    protected String getOwnCreativeText() {
        // Download creatives get a fixed label; all others use the default string resource.
        if (tdAdvert != null && tdAdvert.getAd_creativity() != null
                && tdAdvert.getAd_creativity().isDownload()) {
            return "立即下载";
        }

        return CommonUtils.getString(R.string.advert_click_creative_def);
    }

    public String getSspid() {
        return TDAdvertManagerController.getInstance().getSspid();
    }

    public String getAppId() {
        // The same position uses a different app id depending on the platform that getPlatformType
        // reports.
        return isTaduAdPlatfrom() ? TDAdvertManagerController.getInstance().getAppId() : TDAdvertManagerController.getInstance().getFFAppId();
    }

    @Override
    public boolean getAdvertSwitch() {
        return true;
    }

    @Override
    public int getImgTextAdLayout() {
        return R.layout.view_img_text_advert;
    }

    @Override
    public int getLeftImgRightTextAdLayout() {
        return R.layout.view_left_img_right_text_advert;
    }

    @Override
    public int getTextImgFirstAdLayout() {
        return R.layout.view_text_img_first_advert;
    }

    @Override
    public int getTextImgSecondAdLayout() {
        return R.layout.view_text_img_second_advert;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach and removed on detach. Each attach stores a new listener, so
        // only the latest one is held for removal.
        if (getRegisterSwitch()) {
            initSpRegister();
        }
    }

    protected boolean getRegisterSwitch() {
        return true;
    }

    protected boolean isLimitTimeFreePeriod() {
        return true;
    }

    protected void initSpRegister() {
        if (getAdvertSwitch() && isTaduAdPlatfrom()) {
            // Only platform 1 listens. A written token key triggers a full reload, while the
            // global error key or the position-specific one, such as "td_advert_token_errorp1" for
            // position p1, delivers the error advert.
            changeListener = (sharedPreferences, key) -> {
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("td_advert_token")) {
                        loadAdvert();
                    } else if (key.equals("td_advert_token_error")) {
                        loadAdvert(buildErrorAdvert());
                    } else if (key.equals("td_advert_token_error" + getPosId())) {
                        loadAdvert(buildErrorAdvert());
                    }
                }
            };
            PreferenceUtils.getSharedPreferences().registerOnSharedPreferenceChangeListener(changeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterSp();
    }

    protected void unregisterSp() {
        // Removal also depends on getAdvertSwitch, so a subclass whose switch changes between
        // attach and detach keeps the listener registered.
        if (null != changeListener && getAdvertSwitch()) {
            PreferenceUtils.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(changeListener);
        }
    }

    public void displayFFSplashBehavior() {
        // The order id is sent empty for this event.
        TDAdvertBehavior.INSTANCE.display(getPosId(), getAdType(), getType(), getTdAdvertId(), "", getDspType(), getSaleType());
    }

    public void displayBehavior() {
        displayBehavior(-1, null);
    }

    /**
     * adtype供内部使用，orderId供sdk类型上报使用
     */
    @Override
    public void displayBehavior(int adtype, String orderId) {
        // Non-sdk adverts are reported through the controller using a clone. The behaviour event
        // is sent only when the controller reports failure, with ids read from the advert that the
        // controller hands back. sdk adverts always send the event, and -1 or null mean the value
        // is derived from the current advert.
        if (!tdAdvert.isSdkAd()) {
            TDAdvertManagerController.getInstance().reportImpress(mContext, tdAdvert.clone(), (success, tdAdver) -> {
                if (!success) {
                    // td上报
                    TDAdvertBehavior.INSTANCE.display(getPosId(), getAdType(tdAdver), getType(), getTdAdvertId(tdAdver), getAdvertOrderId(tdAdver), getDspType(tdAdver), getSaleType(tdAdver));
                }
            });
        } else {
            TDAdvertBehavior.INSTANCE.display(getPosId(), adtype == -1 ? getAdType() : adtype, getType(), getTdAdvertId(), orderId != null ? orderId : getAdvertOrderId(), getDspType(), getSaleType());
        }
    }

    public void displayFailedBehavior() {
        displayFailedBehavior(-1, null);
    }

    @Override
    public void displayFailedBehavior(int adtype, String orderId) {
        // The sentinels follow the same convention: -1 and null fall back to getAdType and
        // getAdvertOrderId.
        TDAdvertBehavior.INSTANCE.displayFailed(getPosId(), adtype == -1 ? getAdType() : adtype, getType(), getTdAdvertId(), orderId != null ? orderId : getAdvertOrderId(), getDspType(), getSaleType());
    }

    protected void clickBehavior() {
        clickBehavior(-1, null);
    }

    @Override
    public void clickBehavior(int adtype, String orderId) {
        // Same split as displayBehavior: non-sdk adverts use the controller with a behaviour-event
        // fallback on failure, and sdk adverts send the event directly.
        if (!tdAdvert.isSdkAd()) {
            TDAdvertManagerController.getInstance().reportClick(mContext, tdAdvert.clone(), (success, tdAdver) -> {
                if (!success) {
                    // td上报
                    TDAdvertBehavior.INSTANCE.click(getPosId(), getAdType(tdAdver), getType(), getTdAdvertId(tdAdver), getAdvertOrderId(tdAdver), getDspType(tdAdver), getSaleType(tdAdver));
                }
            });
        } else {
            TDAdvertBehavior.INSTANCE.click(getPosId(), adtype == -1 ? getAdType() : adtype, getType(), getTdAdvertId(), orderId != null ? orderId : getAdvertOrderId(), getDspType(), getSaleType());
        }
    }

    @Override
    public void noReturnBehavior() {

    }

    @Override
    public void skipBehavior() {
        TDAdvertBehavior.INSTANCE.skip(getPosId(), getAdType(), getType(), getTdAdvertId(), getAdvertOrderId(), getDspType(), getSaleType());
    }

    public void requestBehavior() {
        requestBehavior(-1, null);
    }

    @Override
    public void requestBehavior(int adtype, String orderId) {
        TDAdvertBehavior.INSTANCE.request(getPosId(), adtype == -1 ? getAdType() : adtype, getType(), getTdAdvertId(), orderId != null ? orderId : getAdvertOrderId(), getDspType(), getSaleType());
    }

    @Override
    public void sdkRequest(int adtype, String orderId) {
        // sdk request events are recorded exactly as plain request events.
        requestBehavior(adtype, orderId);
    }

    @Override
    public void sdkFillBehavior(int adtype, String orderId) {
        TDAdvertBehavior.INSTANCE.fill(getPosId(), adtype == -1 ? getAdType() : adtype, getType(), getTdAdvertId(), orderId != null ? orderId : getAdvertOrderId(), getDspType(), getSaleType());
    }

    @Override
    public void dspDisplayReportFailedBehavior() {
        TDAdvertBehavior.INSTANCE.dspDisplayReportFailed(getPosId(), getAdType(), getType(), getTdAdvertId(), getAdvertOrderId(), getDspType(), getSaleType());
    }

    @Override
    public void dspClickReportFailedBehavior() {
        TDAdvertBehavior.INSTANCE.dspClickReportFailed(getPosId(), getAdType(), getType(), getTdAdvertId(), getAdvertOrderId(), getDspType(), getSaleType());
    }

    public void sdkPlayBehavior() {
        TDAdvertBehavior.INSTANCE.play(getPosId(), getAdType(), getType(), getTdAdvertId(), getAdvertOrderId(), getDspType(), getSaleType());
    }

    public void sdkPlayCompleteBehavior() {
        TDAdvertBehavior.INSTANCE.playComplete(getPosId(), getAdType(), getType(), getTdAdvertId(), getAdvertOrderId(), getDspType(), getSaleType());
    }

    public void sdkLoadingClosedBehavior() {
        TDAdvertBehavior.INSTANCE.loadingClosed(getPosId(), getAdType(), getType(), getTdAdvertId(), getAdvertOrderId(), getDspType(), getSaleType());
    }

    public String getTdAdvertId() {
        return getTdAdvertId(tdAdvert);
    }

    public String getTdAdvertId(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // Returns "" for sdk adverts, for a null advert and for a missing creativity; only non-sdk
        // creatives carry an id.
        return (tdAdvert != null && !tdAdvert.isSdkAd() && tdAdvert.getAd_creativity() != null) ? tdAdvert.getAd_creativity().getId() : "";
    }

    public String getAdvertOrderId() {
        return getAdvertOrderId(tdAdvert);
    }

    public String getAdvertOrderId(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // Non-sdk adverts report the creativity's order id. sdk adverts report the subclass
        // position id for the current sdk, with bd used for any type that is neither gdt nor csj.
        // Anything else gets "".
        if ((tdAdvert != null && !tdAdvert.isSdkAd() && tdAdvert.getAd_creativity() != null)) {
            return tdAdvert.getAd_creativity().getOrder_id();
        }

        if ((tdAdvert != null && tdAdvert.isSdkAd() && this.currentAdvertSdk != null)) {
            return currentAdvertSdk.isGdt() ? getGdtPosId() : (currentAdvertSdk.isCsj() ? getCsjPosId() : getBdPosId());
        }

        return "";
    }

    protected int getAdType() {
        return getAdType(tdAdvert);
    }

    private int getAdType(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // Worked codes: an sdk advert served by csj gives 2, by gdt gives 1, and by any other type
        // gives 5. A dsp advert gives 4, and everything else, including null, gives 3.
        if (tdAdvert != null && tdAdvert.isSdkAd() && this.currentAdvertSdk != null) {
            return currentAdvertSdk.isCsj() ? 2 : (currentAdvertSdk.isGdt() ? 1 : 5);
        }

        return tdAdvert != null && tdAdvert.isDspAd() ? 4 : 3;
    }

    protected String getSaleType() {
        return getSaleType(tdAdvert);
    }

    protected String getSaleType(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // The sale type is sent as a string, or "" when there is no creativity.
        return tdAdvert != null && tdAdvert.getAd_creativity() != null ? String.valueOf(tdAdvert.getAd_creativity().getSale_type()) : "";
    }

    protected int getDspType() {
        return getDspType(tdAdvert);
    }

    private int getDspType(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // 0 unless the advert is dsp and has a creativity.
        return (tdAdvert != null && tdAdvert.isDspAd() && tdAdvert.getAd_creativity() != null) ? tdAdvert.getAd_creativity().getDsp_type() : 0;
    }

    protected TDAdvertStrategyResponse.TDAdvert buildErrorAdvert() {
        // The synthetic advert is flagged as error-built, uses source 1, and holds one default sdk
        // entry with tactics 1, both as ad_sdk and as the tactics list. loadThirdAdvert can
        // therefore try the default sdk. Arrays.asList makes that list fixed-size.
        TDAdvertStrategyResponse.TDAdvert advert = new TDAdvertStrategyResponse.TDAdvert();
        advert.setErrorBuild(true);
        advert.setAd_position_id(getPosId());
        advert.setAd_source(1);
        TDAdvertStrategyResponse.TDAdvertSdk tdAdvertSdk = new TDAdvertStrategyResponse.TDAdvertSdk();
        tdAdvertSdk.setType(getDefaultSdkType());
        tdAdvertSdk.setMedia_id(getDefaultSdkMediaId());
        tdAdvertSdk.setPosition_id(getDefaultSdkPosId());
        tdAdvertSdk.setTactics(1);

        advert.setAd_sdk(tdAdvertSdk);
        advert.setAd_sdk_tactics(Arrays.asList(tdAdvertSdk));
        return advert;
    }

    protected void advertOffline(int reason) {
        // The reason is passed straight through as the change code; the empty-response path uses
        // 3.
        notifyChanged(reason);
    }

    /**
     * Does nothing here; subclasses override it to count successful non-sdk loads.
     */
    protected void atomicIncrement() {
    }

    // 上报dsp广告
    protected void reportImpressDsp(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // A separate hook so that subclasses can change how dsp impressions are reported without
        // touching reportImpress.
        reportImpress(tdAdvert);
    }

    // 上报dsp展示
    protected void reportImpress(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // Adverts that are not dsp, or have no creativity, report nothing here. For dsp adverts
        // displayBehavior runs on every call, while the exposure urls are hit only until one
        // report succeeds.
        if (!tdAdvert.isDspAd() || tdAdvert.getAd_creativity() == null) {
            return;
        }

        displayBehavior();

        if (!tdAdvert.getAd_creativity().isDspHasImpress()) {
            new TDAdvertDataReport().advertExposureReport(success -> {
                tdAdvert.getAd_creativity().setDspHasImpress(success);
                if (!success) {
                    dspDisplayReportFailedBehavior();
                }
            }, tdAdvert.getAd_creativity().getImpress_urls());
        }
    }
}
