/*
 * A self-rendered feed controller that only supplies its app id and slot id and an enabled flag;
 * everything else comes from TDAbstractGdtAdvertController.
 */
package com.tallatix.android.component.ad.sdk.controller.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;

/**
 * 广点通自渲染广告 SDK 接入 - 公版信息流
 */
public class TDNativeRenderGdtAdvertController extends TDAbstractGdtAdvertController {

    public TDNativeRenderGdtAdvertController(Activity activity, ViewGroup viewGroup, NativeADUnifiedListener adListener,
                                             String appId, String posId, ITDAdvertSdkBehaviorImpl sdkBehavior) {
        // The superclass constructor runs before appId and posId are assigned, so any read of them
        // from there still sees them unset.
        super(activity, viewGroup, adListener, sdkBehavior);
        // init 在之后才读取这两个值
        this.appId = appId;
        this.posId = posId;
    }

    @Override
    public boolean enable() {
        // Reads the shared TDBaseGdtAdvertController flag on each call rather than storing it.
        return TDBaseGdtAdvertController.ENABLE;
    }
}
