/*
 * Standard CSJ feed controller that wires the listener and ids into the shared load path and
 * enables itself through the base ENABLE flag, keeping the default single-ad request.
 */
package com.tallatix.android.component.ad.sdk.controller.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;

/**
 * 穿山甲SDK接入 - 公版信息流
 */
public class TDNativeRenderCsjAdvertController extends TDAbstractCsjAdvertController {

    public TDNativeRenderCsjAdvertController(Activity activity, ViewGroup viewGroup,
                                             TTAdNative.FeedAdListener adListener, String appId, String posId,
                                             ITDAdvertSdkBehaviorImpl sdkBehavior) {
        super(activity, viewGroup, sdkBehavior);
        this.adListener = adListener;
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * ENABLE is a final true constant, so addAdvert never skips init for this controller.
     */
    @Override
    public boolean enable() {
        return TDBaseCsjAdvertController.ENABLE;
    }
}
