/*
 * Native-render controller with no extra state: the constructor supplies the listener, app id and
 * position id, and loading runs through the inherited reloadAdvert with enable always true.
 */
package com.tallatix.android.component.ad.sdk.controller.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.a.a.a_2;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;

/**
 * Description :模板渲染
 */
public class TDNativeRenderBdAdvertController extends TDAbstractBdAdvertController {

    public TDNativeRenderBdAdvertController(Activity activity, ViewGroup viewGroup, a_2.b_2
            baiduNativeListener,
                                            String appId, String posId, ITDAdvertSdkBehaviorImpl iAdSdkBehaviorImpl) {
        super(activity, viewGroup, iAdSdkBehaviorImpl);
        // The listener set here receives every forwarded load or failure result.
        this.baiduNativeNetworkListener = baiduNativeListener;
        this.appId = appId;
        this.posId = posId;
    }

    @Override
    public boolean enable() {
        return ENABLE;
    }


}
