/*
 * Shared GDT native-ad controller: init creates one NativeUnifiedAD from the activity, ids and the
 * listener passed to the constructor, and reloadAdvert asks it for getDefaultAdCount ads and
 * reports the request. The ad manager is created at most once per controller, and later reloads
 * reuse it.
 */
package com.tallatix.android.component.ad.sdk.controller.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.log.core.Logger;

/**
 * 广点通广告抽象类
 */
public abstract class TDAbstractGdtAdvertController extends TDBaseGdtAdvertController {

    private NativeUnifiedAD mAdManager;

    /**
     * Final true, so the addAdvert call in reloadAdvert runs init whenever the ad manager is still
     * null.
     */
    private static final boolean READER_SWITCH = true;

    private NativeADUnifiedListener adListener;

    public TDAbstractGdtAdvertController(Activity activity, ViewGroup viewGroup,
                                         NativeADUnifiedListener adListener, ITDAdvertSdkBehaviorImpl sdkBehavior) {
        super(activity, viewGroup, sdkBehavior);
        this.adListener = adListener;
    }

    @Override
    public void init() {
        if (mAdManager == null) {
            mAdManager = new NativeUnifiedAD(activity, getAppId(), getPosId(), adListener);
        }
    }

    /**
     * 广告重新加载
     */
    public void reloadAdvert() {
        // 尚未创建时先初始化
        if (mAdManager == null) addAdvert();
        // 按默认数量加载广告
        mAdManager.loadData(getDefaultAdCount());

        Logger.info("Load reader native gdt advert reload.");

        // The report uses getPosType, 1 for GDT controllers, and is skipped when sdkBehavior is
        // null.
        if (sdkBehavior != null) {
            sdkBehavior.sdkRequest(getPosType(), getPosId());
        }
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public boolean enable() {
        return READER_SWITCH;
    }

    protected int getDefaultAdCount() {
        return 1;
    }
}
