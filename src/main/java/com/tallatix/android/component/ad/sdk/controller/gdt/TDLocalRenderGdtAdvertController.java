/*
 * Self-rendered GDT feed controller: it hands its listener to the shared base constructor, stores
 * the ids the base getters return, and keeps a TDAdvert strategy entry for its caller.
 */
package com.tallatix.android.component.ad.sdk.controller.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;

/**
 * 广点通自渲染广告 SDK 接入
 */
public class TDLocalRenderGdtAdvertController extends TDAbstractGdtAdvertController {

    private TDAdvertStrategyResponse.TDAdvert tdAdvert;

    public TDLocalRenderGdtAdvertController(Activity activity, ViewGroup viewGroup, NativeADUnifiedListener adListener,
                                            String appId, String posId, ITDAdvertSdkBehaviorImpl sdkBehavior) {
        // The listener goes through the base constructor because the base field is private; the
        // ids are assigned afterwards and are only read once init or reloadAdvert runs.
        super(activity, viewGroup, adListener, sdkBehavior);
        this.appId = appId;
        this.posId = posId;
    }

    public TDAdvertStrategyResponse.TDAdvert getTdAdvert() {
        return tdAdvert;
    }

    public void setTdAdvert(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        this.tdAdvert = tdAdvert;
    }

    @Override
    protected int getDefaultAdCount() {
        return 1;
    }
}
