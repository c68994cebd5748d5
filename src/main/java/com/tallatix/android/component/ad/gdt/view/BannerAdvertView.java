/*
 * Banner advert that rotates local adverts on a timer and otherwise alternates network requests
 * between a GDT express ad and a CSJ feed ad. Both loaders are built in initView. initData only
 * creates the adapter, whose value is adStatus, and every status change calls notifyChanged so the
 * observer set through attachAdapter can show or hide the banner. showAdverts loads a single local
 * advert directly, and starts the timer when there are several or none. The alternate flag flips
 * on every refreshAd call and picks the SDK for the next request, and GDT failures and results
 * without a request lead straight back into refreshAd.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import com.android.toutouyuedu.R;
import com.androidquery.callback.ImageOptions;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.callback.NativeExpressAdListenerAdapter;
import com.tallatix.android.component.ad.feed.BannerFeedAdLoader;
import com.tallatix.android.component.ad.gdt.AdDataAdapter;
import com.tallatix.android.component.ad.gdt.AdStatus;
import com.tallatix.android.component.ad.gdt.AdvertStateObserver;
import com.tallatix.android.component.ad.gdt.sdk.NativeAdvert;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.log.behavior.modules.AdEventUrlBuilder;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.provider.advert.Advert;
import com.tallatix.android.provider.advert.AdvertType;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 横幅广告视图
 */
public class BannerAdvertView extends LoadAdvertView {
    private View bannerView;
    /**
     * The banner starts hidden. The adapter reports this value to its observer.
     */
    private AdStatus adStatus = AdStatus.HIDE;
    private io.reactivex.disposables.Disposable intervalTask;
    /**
     * Set only when there is more than one local advert. Timer ticks pick from it at random.
     */
    private List<Advert> adList;
    private AdDataAdapter adapter;
    private NativeAdvert gdtLoader;
    private NativeExpressADView expressAdView;
    private BannerFeedAdLoader feedLoader;
    /**
     * When true, the next network request goes to GDT. When false, it goes to CSJ.
     */
    private boolean alternate = true;
    /**
     * lastIndex holds the first index passed to showAdAtIndex and is the base for the parity
     * check. currentIndex holds the most recent index.
     */
    private int lastIndex = -1, currentIndex = -1;

    public BannerAdvertView(Context context) {
        super(context);
    }

    public BannerAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getPlacementId() {
        return "YOUR_GDT_BANNER_POS_ID";
    }

    @Override
    protected void initView() {
        super.initView();
        gdtSession.applyDefaultMode();
        // The view is its own container, so removeAllViews clears the whole banner.
        adContainer = this;
        bannerView = LayoutInflater.from(mContext).inflate(R.layout.view_native_ad, this, false);
        // Tapping the close icon only hides the banner through the status. It does not stop the
        // timer.
        bannerView.findViewById(R.id.icon_advert_close).setOnClickListener(this::handleAdClick);
        // Loaders are created here, before initData. showNetworkAd does nothing while either
        // one is null.
        initGdtLoader();
        initFeedLoader();
    }

    private void handleAdClick(View view) {
        hideAd();
    }

    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.BANNER);
    }

    @Override
    public View createAdView() {
        return LayoutInflater.from(mContext).inflate(R.layout.view_banner_advert, null, false);
    }

    @Override
    public void onStateChanged(boolean isHidden) {
    }

    @Override
    protected void initData() {
        // The adapter's value is read live from adStatus, so each notifyChanged reports the
        // current status.
        adapter = new AdDataAdapter("BannerAdvert") {

            @Override
            public AdStatus getValue() {
                return getAdStatus();
            }
        };
    }

    @Override
    protected void showAdverts(List<Advert> localAdList) {
        // For example, three adverts are stored and the timer rotates them. One advert is loaded
        // at once, since randomIndex(1) can only pick it. No adverts starts the timer so it polls
        // network ads.
        if (localAdList != null && localAdList.size() > 0) {
            setChangeListener(this::onAdImageChanged);
            if (localAdList.size() > 1) {
                adList = localAdList;
                restartTimer();
            } else {
                loadAdImage(localAdList.get(randomIndex(localAdList.size())));
            }
        } else {
            onEmptyAdList();
        }
    }

    /**
     * A local image that fails to show falls back to a GDT request.
     */
    private void onAdImageChanged(boolean isVisible) {
        if (isVisible) {
            setAdStatus(AdStatus.SHOW);
        } else {
            loadGdtAd();
        }
    }

    private void onEmptyAdList() {
        restartTimer();
    }

    public void attachAdapter(AdvertStateObserver adapter, boolean refreshTimer, int delay) {
        adapter.setAdapter(this.adapter);
        // Base loading starts only when refreshTimer is true. Otherwise only the adapter is
        // attached.
        if (refreshTimer) {
            super.initData();
        }
    }

    public void loadGdtAd() {
        if (gdtLoader != null) {
            gdtLoader.load();
        }
    }

    /**
     * Runs only after the show interval has passed, and then records the time. For example, with
     * lastIndex 4, index 7 gives |3| % 2 = 1, so alternate is false and CSJ is next; index 8 gives
     * 0, so GDT is next.
     */
    public synchronized void showAdAtIndex(int index) {
        if (isIntervalElapsed()) {
            lastShowTime = CommonUtils.getCurrentTime();
            if (lastIndex == -1) {
                lastIndex = index;
            } else {
                alternate = Math.abs(index - lastIndex) % 2 == 0;
            }
            currentIndex = index;
            super.initData();
        }
    }

    private void startTimer() {
        // The handle is kept so stopRefreshTimer can release it; restartTimer always releases the old
        // one first.
        intervalTask = Observable.interval(0L, getBannerInterval(), TimeUnit.SECONDS)
                .doOnNext((Consumer<Long>) this::onTimerTick)
                .subscribe();
    }

    /**
     * Observable.interval emits on RxJava's computation scheduler by default, so local rotation is
     * posted to the view. The first tick fires straight away because the initial delay is 0.
     */
    private void onTimerTick(Long tick) throws Exception {
        // Rotation needs more than one stored local advert. Otherwise each tick requests a network
        // ad.
        if (hasLoadedAdverts() && adList != null && adList.size() > 1) {
            adContainer.post(this::showNextAd);
        } else {
            refreshAd();
        }
    }

    private void showNextAd() {
        loadAdImage(adList.get(randomIndex(adList.size())));
    }

    public void stopRefreshTimer() {
        // Calling it again after the handle is released does nothing.
        if (intervalTask != null && !intervalTask.isDisposed()) {
            intervalTask.dispose();
            intervalTask = null;
        }
    }

    private synchronized void refreshAd() {
        // alternate flips after every call, even when showNetworkAd skipped because a request
        // was in flight.
        showNetworkAd();
        alternate = !alternate;
    }

    public void showNetworkAd() {
        if (gdtLoader == null || feedLoader == null) {
            return;
        }
        // While either SDK request is running, the call returns without starting another.
        if (gdtSession.isRequesting()) {
            Logger.info("On Screen advert has request, so return.");
        } else if (alternate) {
            showGdtAd();
        } else {
            showFeedAd();
        }
    }

    private void showGdtAd() {
        // The request is marked started before reload, so a second call made before a callback
        // finishes it does nothing.
        if (!gdtSession.isGdtRequesting()) {
            gdtSession.startGdtRequest();
            gdtLoader.reload();
        }
    }

    private void showFeedAd() {
        if (!gdtSession.isFeedRequesting()) {
            gdtSession.startFeedRequest();
            feedLoader.load();
        }
    }

    public int getBannerInterval() {
        try {
            // Any exception falls back to a 45-second interval.
            return ApplicationData.instance.getDataManager().getBannerInterval();
        } catch (Exception e) {
            Logger.error("Banner ad get interval error, the msg: " + e.getMessage());
            return 45;
        }
    }

    public void destroy() {
        // The timer is always released. The rest acts only when both an express view and a feed
        // loader exist, and it clears mContext.
        stopRefreshTimer();
        if (expressAdView != null && feedLoader != null) {
            expressAdView.destroy();
            hideAndStop();
            adContainer.removeAllViews();
            mContext = null;
        }
    }

    /**
     * Stops rotation and hides the banner. The loaded views stay in the container.
     */
    public void hideAndStop() {
        stopRefreshTimer();
        hideAd();
    }

    private void restartTimer() {
        stopRefreshTimer();
        startTimer();
    }

    private void initGdtLoader() {
        // onADLoaded only starts rendering. The view is added to the container and shown only in
        // onRenderSuccess.
        gdtLoader = new NativeAdvert(getPlacementId(),
                this::onGdtAdResult,
                (Activity) mContext, this,
                new NativeExpressAdListenerAdapter() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                super.onADLoaded(list);
                Logger.info("On Banner advert onADLoaded.");
                gdtSession.finishGdtRequest();
                // A null or empty list, or a null first view, is ignored after the request is
                // finished, so nothing renders.
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    expressAdView = list.get(0);
                    expressAdView.render();
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressAdView) {
                super.onRenderSuccess(nativeExpressAdView);
                onAdvertShown(TDAdvertConfig.SDK_TYPE_GDT);
                Logger.info("On Banner advert onRenderSuccess.");
                gdtSession.finishGdtRequest();
                adContainer.removeAllViews();
                adContainer.addView(nativeExpressAdView);
                setAdStatus(AdStatus.SHOW);
                Logger.info("On banner advert onRenderSuccess");
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressAdView) {
                super.onRenderFail(nativeExpressAdView);
                onAdvertHidden(TDAdvertConfig.SDK_TYPE_GDT);
                Logger.info("On Banner advert onRenderFail.");
                gdtSession.finishGdtRequest();
                // For example, refreshAd requested GDT and flipped alternate to false, so this
                // retry goes to CSJ and flips it back to true.
                refreshAd();
            }

            @Override
            public void onNoAD(AdError adError) {
                super.onNoAD(adError);
                onAdvertHidden(TDAdvertConfig.SDK_TYPE_GDT);
                Logger.info("On Banner advert onNoAD.");
                gdtSession.finishGdtRequest();
                refreshAd();
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressAdView) {
                super.onADClosed(nativeExpressAdView);
                Logger.info("On Banner advert onADClosed.");
                hideAd();
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressAdView) {
                super.onADClicked(nativeExpressAdView);
                AdEventUrlBuilder.INSTANCE.reportClick(TDAdvertConfig.SDK_TYPE_GDT, getAdType());
            }
        });
    }

    private void onGdtAdResult(boolean isRequesting) {
        // When the loader reports it is not requesting, the next network request starts through
        // refreshAd.
        if (!isRequesting) {
            refreshAd();
        }
    }

    private void initFeedLoader() {
        // Unlike a GDT failure, a CSJ error hides the banner instead of retrying.
        feedLoader = new BannerFeedAdLoader(this::onFeedAdResult, (Activity) mContext, this, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Logger.error("load Banner advert error : " + code + ", " + msg);
                gdtSession.finishFeedRequest();
                onAdvertHidden(TDAdvertConfig.SDK_TYPE_CSJ);
                hideAd();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> feedList) {
                try {
                    gdtSession.finishFeedRequest();
                    // An empty list throws from get(0). The catch below hides the banner.
                    if (feedList.get(0) == null) {
                        hideAd();
                        return;
                    }
                    Logger.info("On banner advert onFeedAdLoad");
                    if (bannerView == null) {
                        return;
                    }
                    Logger.info("On Banner advert onFeedAdLoad.");
                    adContainer.removeAllViews();
                    adContainer.addView(bannerView);
                    bindFeedAd(bannerView, feedList.get(0));
                } catch (Exception exception) {
                    hideAd();
                    Logger.error("load Banner advert error, the message is: " + exception.getMessage());
                }
            }
        });
        feedLoader.prepare();
    }

    private void onFeedAdResult(boolean isRequesting) {
        // When the feed loader reports it is not requesting, a GDT load follows. It calls load
        // rather than reload and does not mark a GDT request as started.
        if (!isRequesting) {
            loadGdtAd();
        }
    }

    private void bindFeedAd(View adView, TTFeedAd ad) {
        ((TextView) adView.findViewById(R.id.tv_native_ad_title)).setText(ad.getTitle());
        ((TextView) adView.findViewById(R.id.tv_native_ad_desc)).setText(ad.getDescription());

        // 展示广告图片
        TTImage icon = ad.getIcon();
        // The feed's icon is shown, not its image list. An invalid icon leaves the image view as
        // it was.
        if (icon != null && icon.isValid()) {
            ImageOptions options = new ImageOptions();
            Glide.with(mContext).load(icon.getImageUrl())
                    .into((ImageView) adView.findViewById(R.id.iv_native_icon));
        }

        // The whole banner view is registered as both the click view and the creative view.
        ad.registerViewForInteraction((ViewGroup) adView, adView, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Logger.info("On Banner advert onAdClicked");
                AdEventUrlBuilder.INSTANCE.reportClick(TDAdvertConfig.SDK_TYPE_CSJ, getAdType());
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Logger.info("On Banner advert onAdCreativeClick");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                Logger.info("On Banner advert onAdShow");
                onAdvertShown(TDAdvertConfig.SDK_TYPE_CSJ);
            }
        });
        // The status becomes SHOW straight after binding, before the SDK's onAdShow arrives.
        setAdStatus(AdStatus.SHOW);
    }

    private void hideAd() {
        setAdStatus(AdStatus.HIDE);
    }

    /**
     * Every call notifies the adapter, even when the status is unchanged.
     */
    private void setAdStatus(AdStatus adStatus) {
        this.adStatus = adStatus;
        adapter.notifyChanged();
    }

    private boolean isAdShowing() {
        return AdStatus.SHOW == adStatus;
    }

    private AdStatus getAdStatus() {
        return adStatus;
    }

}
