/*
 * Shared feed-ad loading for the CSJ controllers: init obtains a TTAdNative through
 * TDAdManagerHolder and builds one AdSlot from the position id and getAdvertCount, and
 * reloadAdvert requests feed ads with that slot and the adListener a subclass assigns. Loading is
 * lazy, since reloadAdvert first calls loadAdvert, which runs the base addAdvert/init path only
 * while mTTAdNative is still null, so later reloads reuse the same slot.
 */
package com.tallatix.android.component.ad.sdk.controller.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.log.core.Logger;

/**
 * 穿山甲广告抽象类
 */
public abstract class TDAbstractCsjAdvertController extends TDBaseCsjAdvertController {

    /**
     * Receives the feed results; subclass constructors assign it, so it is set before any reload.
     */
    protected TTAdNative.FeedAdListener adListener;

    public TDAbstractCsjAdvertController(Activity activity, ViewGroup viewGroup,
                                         ITDAdvertSdkBehaviorImpl sdkBehavior) {
        super(activity, viewGroup, sdkBehavior);
    }

    @Override
    public void init() {
        this.mTTAdNative = TDAdManagerHolder.getInstance(activity.getApplicationContext(), getAppId()).createAdNative(activity);
        this.adSlot = new AdSlot.Builder()
                // 广告位id
                .setCodeId(getPosId())
                // 是否支持DeepLink
                .setSupportDeepLink(true)
                // 期望的广告图片尺寸
                .setImageAcceptedSize(640, 320)
                // 一次拉取广告的数量
                .setAdCount(getAdvertCount())
                .build();
    }

    /**
     * 广告重新加载
     */
    public void reloadAdvert() {
        loadAdvert();
        // 加载广告的对象
        mTTAdNative.loadFeedAd(adSlot, adListener);

        Logger.info("Load native csj advert.");

        // Each reload is reported to sdkBehavior with getPosType (2 in the base class) and the
        // position id; a null sdkBehavior just skips the report.
        if (sdkBehavior != null) {
            sdkBehavior.sdkRequest(getPosType(), getPosId());
        }
    }

    public void loadAdvert() {
        if (mTTAdNative == null) addAdvert();
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    protected int getAdvertCount() {
        return 1;
    }
}
