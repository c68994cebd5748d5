/*
 * Shows a locally stored image advert when one exists and otherwise falls back to a native express
 * advert from the com.qq.e SDK. initView builds the NativeAdvert wrapper with this view's
 * placement id and Activity. Its listener adds the first returned advert view to this container
 * and renders it. It maps render success, no ad, render failure, close and click to visibility
 * changes and event reports. If a local image fails to load, the change listener set in
 * showAdverts requests the SDK advert instead. destroyAdView clears the old SDK view and the
 * container before each new SDK advert and on detach.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.component.ad.callback.AdEventReporter;
import com.tallatix.android.component.ad.callback.AdVisibilityListener;
import com.tallatix.android.component.ad.callback.NativeExpressAdListenerAdapter;
import com.tallatix.android.component.ad.gdt.sdk.NativeAdvert;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.log.behavior.modules.AdEventUrlBuilder;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.provider.advert.Advert;
import com.tallatix.android.provider.advert.AdvertType;

import java.util.List;

public abstract class NativeGdtAdvertView extends LoadAdvertView implements AdEventReporter {
    /**
     * Created in initView; showAdverts and updateAdVisibility call it, so initView must run before
     * either.
     */
    private NativeAdvert gdtManager;
    /**
     * The SDK advert currently in the container, replaced on each onADLoaded.
     */
    private NativeExpressADView nativeAdView;
    protected AdVisibilityListener visibilityListener;

    public NativeGdtAdvertView(Context context) {
        this(context, null);
    }

    public NativeGdtAdvertView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NativeGdtAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        // The view is its own container for both local image adverts and SDK adverts.
        adContainer = this;
        // The first callback goes to handleAdVisibility, which destroys the SDK view when it
        // receives false.
        gdtManager = new NativeAdvert(getPlacementId(), invisible -> handleAdVisibility(invisible),
                (Activity) mContext, this, new NativeExpressAdListenerAdapter() {

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                super.onRenderSuccess(nativeExpressADView);
                // false means visible, since onVisibilityChanged takes an invisible flag.
                onVisibilityChanged(false);
                onAdvertShown(TDAdvertConfig.SDK_TYPE_GDT);
                Logger.info("On " + AdvertType.fromId(getAdType()) + " gdt advert onRenderSuccess.");
            }

            @Override
            public void onNoAD(AdError adError) {
                super.onNoAD(adError);
                onAdvertHidden(TDAdvertConfig.SDK_TYPE_GDT);
                Logger.info("On " + AdvertType.fromId(getAdType()) + " gdt advert onNoAD.");
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                super.onADLoaded(list);
                // Clears the previous SDK view and any local image first, so only one advert sits
                // in the container.
                destroyAdView();
                // Only the first returned advert is used.
                nativeAdView = list.get(0);
                adContainer.addView(nativeAdView);
                nativeAdView.render();
                Logger.info("On " + AdvertType.fromId(getAdType()) + " gdt advert onADLoaded.");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                super.onADClicked(nativeExpressADView);
                AdEventUrlBuilder.INSTANCE.reportClick(TDAdvertConfig.SDK_TYPE_GDT, getAdType());
                Logger.info("On " + AdvertType.fromId(getAdType()) + " gdt advert onADClicked.");
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                super.onRenderFail(nativeExpressADView);
                onAdvertHidden(TDAdvertConfig.SDK_TYPE_GDT);
                Logger.info("On " + AdvertType.fromId(getAdType()) + " gdt advert onRenderFail.");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                super.onADClosed(nativeExpressADView);
                // A close marks the view invisible but does not destroy the SDK view.
                onVisibilityChanged(true);
                Logger.info("On " + AdvertType.fromId(getAdType()) + " gdt advert onADClosed.");
            }
        });
    }

    /**
     * Receives the flag the wrapper passes; false destroys the SDK view and empties the container.
     */
    private void handleAdVisibility(boolean visible) {
        if (!visible) {
            destroyAdView();
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void showAdverts(List<Advert> adverts) {
        if (adverts != null && adverts.size() > 0) {
            // Replaces any earlier change listener. A failed local image (false) triggers the SDK
            // fallback, and a loaded one (true) marks the view visible.
            setChangeListener(visible -> updateAdVisibility(visible));
            loadAdImage(adverts.get(randomIndex(adverts.size())));
        } else {
            // A null or empty list requests an SDK advert directly.
            gdtManager.load();
        }
    }

    private void updateAdVisibility(boolean visible) {
        // Inverted because onVisibilityChanged takes invisible: a loaded image, true, becomes
        // onVisibilityChanged(false).
        onVisibilityChanged(!visible);
        if (!visible) {
            gdtManager.load();
        }
    }

    private void destroyAdView() {
        // Releases the SDK view before emptying the container; adContainer is null if this runs
        // before initView.
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the SDK advert once the view leaves the window.
        destroyAdView();
    }

    /**
     * Does nothing here; subclasses see the visibility signals above only by overriding it.
     */
    @Override
    public void onVisibilityChanged(boolean invisible) {}
}
