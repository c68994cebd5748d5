/*
 * Base view for reading-screen adverts that shows either a cached local advert or a network ad
 * from one of two SDKs: GDT express ads or CSJ feed ads. initData turns the subclass's
 * RequestState into a gdtSession mode and builds the loader for each mode that is in force. Later,
 * refreshAd and showAdWithFlags go through showAdverts and showNetworkAd to reach showGdtAd or
 * showFeedAd. SDK callbacks end the matching request in gdtSession, then either fill adContainer
 * or call resetAdState to flip the selected SDK. The fields loading, rendered and feedAd record
 * what is shown now, and resetState clears all three.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.androidquery.callback.ImageOptions;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.common.database.ormlite.cache.AdvertDao;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.ThemeColors;
import com.tallatix.android.component.ad.callback.AdLoadCallback;
import com.tallatix.android.component.ad.callback.AdRefreshCallback;
import com.tallatix.android.component.ad.callback.NativeExpressAdListenerAdapter;
import com.tallatix.android.component.ad.feed.FeedAdLoader;
import com.tallatix.android.component.ad.gdt.AdAttachable;
import com.tallatix.android.component.ad.gdt.AdDataAdapter;
import com.tallatix.android.component.ad.gdt.sdk.NativeAdvert;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.log.behavior.modules.AdEventUrlBuilder;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.provider.advert.Advert;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 阅读界面广告抽象实现类
 */
public abstract class AbstractReadAdvertView extends LoadAdvertView
        implements AdLoadCallback, AdRefreshCallback {
    /**
     * Created on first use by getAdvertDao, which happens only when loadCachedAdvert reads stored
     * records.
     */
    private AdvertDao advertDao;
    protected NativeAdvert gdtAdLoader;
    protected FeedAdLoader feedAdLoader;
    protected NativeExpressADView expressAdView;
    protected AdDataAdapter adapter;
    protected View screenAdView;

    protected TextView titleView, hintView;
    protected TTFeedAd feedAd;
    protected NativeExpressAdListenerAdapter adListener;
    /**
     * visible sets the hint's visibility in applyTheme. refreshing is only written by
     * showAdWithFlags, updateAdWithFlag and clearAd.
     */
    protected boolean visible, refreshing;
    /**
     * loading follows the change listener that showRandomAdvert installs, and blocks a second
     * local pick while it is true. rendered becomes true only after a GDT render succeeds, which
     * lets showGdtAd re-render instead of making a new request.
     */
    protected boolean loading = false, rendered = false;

    public AbstractReadAdvertView(Context context) {
        super(context);
    }

    public AbstractReadAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractReadAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        setLayoutParams(params);
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_chapter_advert_layout, null, false);
        // screenAdView is the one template that every CSJ feed ad is bound into in onFeedAdLoaded.
        screenAdView = LayoutInflater.from(mContext).inflate(R.layout.view_screen_advert, null, false);
    }

    @Override
    protected void initData() {
        // updateState must run before the mode checks below so that the loaders built match the
        // state from createAdState.
        prepareData();
        initAdLayout();
        updateState();
        // The two checks are independent, so if the session reports both modes, both loaders are
        // built.
        if (gdtSession.isGdtMode()) {
            // GDT is marked selected before its loader exists, so showNetworkAd prefers it when
            // both SDKs are allowed.
            gdtSession.selectGdt();
            initGdtLoader();
        }
        if (gdtSession.isCsjMode()) {
            initFeedLoader();
        }
    }

    /**
     * The observer gets the shared adapter before the first refresh, so later notifyChanged calls
     * from updateAdWithFlag reach it.
     */
    public void bindAdapter(AdAttachable adAttachable) {
        adAttachable.setAdapter(adapter);
        refreshAd();
    }

    /**
     * Loaded takes priority over requested. A state that is loaded selects GDT, one that is only
     * requested selects CSJ, and one with neither flag falls back to the session default.
     */
    private void updateState() {
        RequestState state = createAdState();
        if (state.isLoaded()) {
            gdtSession.setGdtMode();
        } else if (state.isRequested()) {
            gdtSession.setCsjMode();
        } else {
            gdtSession.applyDefaultMode();
        }
    }

    private void prepareData() {
    }

    protected abstract void initAdLayout();

    protected abstract RequestState createAdState();

    protected abstract String getAdName();

    protected void initGdtLoader() {
        initAdListener();

        // Casting mContext to Activity throws ClassCastException unless this view was inflated
        // from an Activity context.
        gdtAdLoader = new NativeAdvert(getPlacementId(),
                AbstractReadAdvertView::onAdHidden,
                (Activity) mContext, this, adListener);
    }

    private static void onAdHidden(boolean isHidden) {
    }

    /**
     * Sends each GDT event to this view's onGdt methods. A render failure or a no-ad result also
     * reports the GDT slot as hidden.
     */
    private void initAdListener() {
        adListener = new NativeExpressAdListenerAdapter() {

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                AbstractReadAdvertView.this.onGdtAdLoaded(list);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                AbstractReadAdvertView.this.onGdtRenderSuccess(adView);
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                AbstractReadAdvertView.this.onGdtRenderFail(adView);
                AbstractReadAdvertView.this.onAdvertHidden(TDAdvertConfig.SDK_TYPE_GDT);
            }

            @Override
            public void onNoAD(AdError error) {
                AbstractReadAdvertView.this.onGdtNoAd(error);
                AbstractReadAdvertView.this.onAdvertHidden(TDAdvertConfig.SDK_TYPE_GDT);
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                AbstractReadAdvertView.this.onGdtAdClosed(adView);
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                super.onADClicked(adView);
                // The click is reported after the adapter's own onADClicked handling has run.
                AdEventUrlBuilder.INSTANCE.reportClick(TDAdvertConfig.SDK_TYPE_GDT, getAdType());
            }
        };
    }

    protected void initFeedLoader() {
        // Each call builds a new FeedAdLoader and prepares it; errors report onAdvertHidden(SDK_TYPE_CSJ).
        feedAdLoader = new FeedAdLoader(AbstractReadAdvertView::onAdFlagChanged,
                (Activity) mContext, this,
                getSecondaryPlacementId(), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                AbstractReadAdvertView.this.onFeedAdError(code, msg);
                AbstractReadAdvertView.this.onAdvertHidden(TDAdvertConfig.SDK_TYPE_CSJ);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> feedList) {
                AbstractReadAdvertView.this.onFeedAdLoaded(feedList);
            }
        });
        // prepare runs once when the loader is built. Each later request goes through load in
        // showFeedAd.
        feedAdLoader.prepare();
    }

    @Override
    public void onGdtAdLoaded(List<NativeExpressADView> list) {
        // The request is marked finished even when the result below is thrown away, so the next
        // showGdtAd can issue a fresh request.
        gdtSession.finishGdtRequest();
        // The result is dropped if CSJ was selected while GDT was loading, or if a GDT view has
        // already rendered.
        if (gdtSession.isCsjSelected() || rendered) {
            return;
        }
        // The old express view is destroyed before it is replaced. Only the first view in the list
        // is used.
        destroyExpressAd();
        expressAdView = list.get(0);
        adContainer.removeAllViews();
        adContainer.addView(expressAdView);
        // render reports back through onGdtRenderSuccess or onGdtRenderFail. Only success sets
        // rendered.
        expressAdView.render();
        Logger.info("On " + getAdName() + " advert onADLoaded");
    }

    private static void onAdFlagChanged(boolean isRequesting) {
    }

    protected void bindFeedAd(View adView, TTFeedAd ad) {
        ((TextView) adView.findViewById(R.id.tv_native_ad_title)).setText(ad.getTitle());
        ((TextView) adView.findViewById(R.id.tv_native_ad_desc)).setText(ad.getDescription());
        // 展示广告图片
        List<TTImage> imageList = ad.getImageList();
        // Only the first image is shown. An empty or null list, or an invalid first image, leaves
        // the image view untouched.
        if (imageList != null && !imageList.isEmpty()) {
            TTImage image = imageList.get(0);
            if (image != null && image.isValid()) {
                ImageOptions options = new ImageOptions();
                Glide.with(mContext).load(image.getImageUrl())
                        .into((ImageView) adView.findViewById(R.id.advert_img));
            }
        }

        // The whole ad view is the click area. The advert_creative text acts as the creative
        // button, and its text is set by applyInteractionType.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);
        // 设置可被点击的视图创意区域
        List<View> creativeViewList = new ArrayList<>();
        TextView createView = (TextView) adView.findViewById(R.id.advert_creative);
        creativeViewList.add(createView);
        // 根据广告的交互类型来展示不同文案
        applyInteractionType(ad, createView);
        ad.registerViewForInteraction((ViewGroup) adView, clickViewList, creativeViewList,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        Logger.info("On " + getAdName() + " advert onAdClicked");
                        AdEventUrlBuilder.INSTANCE.reportClick(TDAdvertConfig.SDK_TYPE_CSJ, getAdType());
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        Logger.info("On " + getAdName() + " advert onAdCreativeClick");
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        Logger.info("On " + getAdName() + " advert onAdShow");
                    }
                });
    }

    private void applyInteractionType(TTFeedAd ad, TextView textView) {
        // For example, type 4 shows a download label and, when mContext is an Activity, gives the
        // SDK that Activity for the download. Type 5 shows a call label, and types 2 and 3 show a
        // details label. Any other type hides the button.
        switch (ad.getInteractionType()) {
            case 4: //应用下载
                if (mContext instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) mContext);
                }
                // 立即下载
                textView.setText("立即下载");
                textView.setVisibility(View.VISIBLE);
                break;
            case 5:  //电话拨打
                // 立即拨打
                textView.setText("立即拨打");
                textView.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
                textView.setVisibility(View.VISIBLE);
                textView.setText("查看详情");
                break;
            default:
                textView.setVisibility(View.GONE);
                Logger.info("On " + getAdName() + " advert 交互类型异常");
                break;
        }
        Logger.info("On " + getAdName() + " advert interaction type(%d)", ad.getInteractionType());
    }

    @Override
    protected void showAdverts(List<Advert> localAdList) {
        // Local adverts are preferred. With none, the network ads are chosen through
        // showNetworkAd.
        if (localAdList != null && localAdList.size() > 0) {
            showRandomAdvert(localAdList);
        } else {
            showNetworkAd();
        }
    }

    private void showRandomAdvert(List<Advert> localAdList) {
        // While a local image is loading, further calls are ignored, so a repeated showAdverts
        // call does not restart a load already in progress.
        if (!loading) {
            // The listener copies its boolean into loading, so isAdRendered and this guard follow
            // the image load.
            setChangeListener(this::setLoading);
            Advert advert = localAdList.get(randomIndex(localAdList.size()));
            // Each display gets a new uuid on the shared Advert object, and that uuid becomes
            // currentAdId.
            advert.uuid = UUID.randomUUID().toString();
            currentAdId = advert.uuid;
            loadAdImage(advert);
        }
    }

    private void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    protected void showNetworkAd() {
        // When both SDKs are allowed, the selected flag decides which one to use. Otherwise the
        // mode decides, and any mode other than GDT falls through to the feed ad.
        if (gdtSession.isGdtAndCsjMode()) {
            if (gdtSession.isGdtSelected()) {
                showGdtAd();
            } else {
                showFeedAd();
            }
        } else {
            if (gdtSession.isGdtMode()) {
                showGdtAd();
            } else {
                showFeedAd();
            }
        }
    }

    @Override
    public void onStateChanged(boolean isAdvert) {
    }

    public void showAd(int theme, boolean visible) {
        showAdWithFlags(theme, true, visible);
    }

    public void showAdWithFlags(int theme, boolean refresh, boolean visible) {
        refreshing = refresh;
        this.visible = visible;

        // The theme is applied before showing, so the hint's colour and visibility are already set
        // when the advert appears.
        applyTheme(theme);
        showAdverts(getLoadedAdverts());
    }

    public boolean isAdRendered() {
        // && binds tighter than ||. The method is true if a feed ad is held, if a GDT view has
        // rendered, or if local adverts are loaded while a local image load is running.
        return feedAd != null
                || rendered
                || hasLoadedAdverts() && loading;
    }

    public void refreshAd() {
        // A null list, as opposed to an empty one, means the cache has not been read yet, so the
        // cached load starts instead of a display.
        if (getLoadedAdverts() == null) {
            loadCachedAdvert();
        } else {
            if (gdtSession.isRequesting()) {
                Logger.info("On " + getAdName() + " advert has request, so return.");
            } else if (!CommonUtils.isNetworkAvailable(getContext())) {
                Logger.info("On " + getAdName() + " advert network connection fail.");
            } else {
                // CSJ mode is checked first. If the SDK for the current mode is busy, showAdverts
                // runs instead, and with no local list it ends up in showNetworkAd again.
                if (gdtSession.isCsjMode() && !gdtSession.isFeedRequesting()) {
                    showFeedAd();
                } else if (gdtSession.isGdtMode() && !gdtSession.isGdtRequesting()) {
                    showGdtAd();
                } else {
                    showAdverts(getLoadedAdverts());
                }
            }
        }
    }

    protected void showGdtAd() {
        gdtSession.selectGdt();
        // A view that has already rendered is rendered again and counted as shown, without a new
        // network request.
        if (rendered) {
            onAdvertShown(TDAdvertConfig.SDK_TYPE_GDT);
            expressAdView.render();
        } else if (!gdtSession.isGdtRequesting()) {
            // startGdtRequest runs before reload, so the isGdtRequesting guard blocks duplicate
            // requests until a callback calls finishGdtRequest.
            gdtSession.startGdtRequest();
            gdtAdLoader.reload();
        }
    }

    protected void showFeedAd() {
        gdtSession.selectCsj();
        // A feed ad that is already held is only reported as shown. It is not bound again, because
        // screenAdView still shows it.
        if (feedAd != null) {
            onAdvertShown(TDAdvertConfig.SDK_TYPE_CSJ);
        } else if (!gdtSession.isFeedRequesting()) {
            gdtSession.startFeedRequest();
            feedAdLoader.load();
        }
    }

    protected void loadCachedAdvert() {
        // If the loader has started, the stored records for this ad type are read and their image
        // is loaded directly. Otherwise the base class's initData starts loading.
        if (isLoaderStarted()) {
            loadAdImage(Advert.fromRecords(getAdvertDao().queryByType(getAdType())));
        } else {
            super.initData();
        }
    }

    private AdvertDao getAdvertDao() {
        if (advertDao == null) {
            advertDao = new AdvertDao();
        }
        return advertDao;
    }

    public void updateAdData(boolean isNotify) {
        updateAdWithFlag(isNotify, true);
    }

    public void updateAdWithFlag(boolean isNotify, boolean isVisible) {
        refreshing = isNotify;
        // Observers are notified before the reset, so they see the change even though nothing is
        // shown yet.
        if (isVisible) {
            adapter.notifyChanged();
        }
        // Flips the SDK choice, then clears every shown-ad flag, the container and the session,
        // and then shows again. Closing a GDT ad arrives here with isNotify set to false.
        resetAdState();
        resetState();
        showAdverts(getLoadedAdverts());
    }

    public void resetAdState() {
        gdtSession.toggleSelected();
    }

    protected void applyTheme(int theme) {
        // For themes 1 to 3 the table entry is used as a drawable resource. For any other theme it
        // is used as a colour value. theme must be a valid row index of READ_THEME_COLORS, and
        // column 1 of that row is the hint colour.
        switch (theme) {
            case 1:
            case 2:
            case 3:
                mRoot.setBackgroundResource(ThemeColors.READ_THEME_COLORS[theme][0]);
                break;
            default:
                mRoot.setBackgroundColor(ThemeColors.READ_THEME_COLORS[theme][0]);
                break;
        }
        hintView.setTextColor(ThemeColors.READ_THEME_COLORS[theme][1]);
        hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void resetState() {
        destroyExpressAd();
        clearContainer();
        gdtSession.clear();
        rendered = false;
        feedAd = null;
        loading = false;
    }

    private void clearContainer() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * Unlike resetState, this keeps feedAd, loading and the gdtSession state, so a held feed ad
     * can still be reported by showFeedAd.
     */
    public void clearAd() {
        destroyExpressAd();
        rendered = false;
        refreshing = false;
        adContainer.removeAllViews();
    }

    protected void destroyExpressAd() {
        if (expressAdView != null) {
            expressAdView.destroy();
            expressAdView = null;
        }
        // The container is emptied even when there is no express view, which also removes any
        // bound feed view.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
    }

    @Override
    public void onGdtRenderSuccess(NativeExpressADView adView) {
        Logger.info("On " + getAdName() + " advert onRenderSuccess");
        rendered = true;
        gdtSession.finishGdtRequest();
    }

    @Override
    public void onGdtRenderFail(NativeExpressADView adView) {
        Logger.info("On " + getAdName() + " advert onRenderFail");
        gdtSession.finishGdtRequest();
        // Flipping the selected SDK means the next display attempt goes to CSJ instead of retrying
        // GDT.
        resetAdState();
    }

    @Override
    public void onGdtNoAd(AdError error) {
        Logger.info("On " + getAdName() + " advert onNoAD");
        gdtSession.finishGdtRequest();
        resetAdState();
    }

    @Override
    public void onGdtAdClosed(NativeExpressADView adView) {
        Logger.info("On " + getAdName() + " advert onADClosed");
        // Closing a GDT ad notifies observers and switches to the other SDK through
        // updateAdWithFlag.
        updateAdData(false);
    }

    @Override
    public void onFeedAdError(int i, String s) {
        Logger.error("load " + getAdName() + " advert error : " + i + ", " + s);
        gdtSession.finishFeedRequest();
        // As with GDT failures, the choice flips so the next attempt uses GDT.
        resetAdState();
    }

    @Override
    public void onFeedAdLoaded(List<TTFeedAd> list) {
        try {
            gdtSession.finishFeedRequest();
            // An empty list throws from get(0). The catch below logs it and leaves feedAd
            // unchanged.
            if (list.get(0) == null) {
                return;
            }
            // The ad is dropped if GDT was selected while the feed request was running.
            if (gdtSession.isGdtSelected()) {
                return;
            }
            if (screenAdView == null) {
                return;
            }
            Logger.info("On " + getAdName() + " advert onFeedAdLoad");
            feedAd = list.get(0);
            adContainer.removeAllViews();
            adContainer.addView(screenAdView);
            bindFeedAd(screenAdView, feedAd);
        } catch (Exception exception) {
            Logger.error("load " + getAdName() + " advert error, the message is: " + exception.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every touch that reaches this view, so none of them passes on to
        // its parent's onTouchEvent.
        return true;
    }

    /**
     * Each flag can only be set, never cleared. updateState reads loaded and requested, and never
     * reads failed.
     */
    protected static class RequestState {
        private boolean requested, loaded, failed;

        public void setRequested() {
            requested = true;
        }

        public void setLoaded() {
            loaded = true;
        }

        public void setFailed() {
            failed = true;
        }

        public boolean isRequested() {
            return requested;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public boolean isFailed() {
            return failed;
        }
    }
}
