/*
 * Native-render controller that also carries the TDAdvert being shown, so callers can read it back
 * with getTdAdvert while the ad loads through the inherited reloadAdvert.
 */
package com.tallatix.android.component.ad.sdk.controller.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.a.a.a_2;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;

/**
 * Description :本地渲染
 */
public class TDLocalRenderBdAdvertController extends TDAbstractBdAdvertController {

    private TDAdvertStrategyResponse.TDAdvert tdAdvert;

    public TDLocalRenderBdAdvertController(Activity activity, ViewGroup viewGroup, a_2.b_2
            baiduNativeListener,
                                          String appId, String adspotid, ITDAdvertSdkBehaviorImpl iAdSdkBehaviorImpl) {
        super(activity, viewGroup, iAdSdkBehaviorImpl);
        this.baiduNativeNetworkListener = baiduNativeListener;
        this.appId = appId;
        // The adspotid argument is stored as the position id used by getPosId and sdkRequest.
        this.posId = adspotid;
    }

    public TDAdvertStrategyResponse.TDAdvert getTdAdvert() {
        return tdAdvert;
    }

    public void setTdAdvert(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        this.tdAdvert = tdAdvert;
    }

    @Override
    public boolean enable() {
        return ENABLE;
    }

    @Override
    public void onDestroy() {
        // Runs the base teardown first, then drops the held advert as well.
        super.onDestroy();
        if (tdAdvert != null) {
            tdAdvert = null;
        }
    }
}
