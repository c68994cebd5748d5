/*
 * Self-rendered CSJ feed controller: it supplies the listener and ids to the shared load path,
 * switches itself on through the base ENABLE flag, and keeps a TDAdvert strategy entry for its
 * caller.
 */
package com.tallatix.android.component.ad.sdk.controller.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;

/**
 * 穿山甲自渲染广告 SDK 接入
 */
public class TDLocalRenderCsjAdvertController extends TDAbstractCsjAdvertController {

    private TDAdvertStrategyResponse.TDAdvert tdAdvert;

    public TDLocalRenderCsjAdvertController(Activity activity, ViewGroup viewGroup,
                                            TTAdNative.FeedAdListener adListener, String appId, String posId,
                                            ITDAdvertSdkBehaviorImpl sdkBehavior) {
        // The ids and listener are assigned after super, which only stores the activity, container
        // and reporter; nothing reads them until init or reloadAdvert runs.
        super(activity, viewGroup, sdkBehavior);
        this.adListener = adListener;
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
    public boolean enable() {
        return TDBaseCsjAdvertController.ENABLE;
    }

    @Override
    protected int getAdvertCount() {
        return 1;
    }
}
