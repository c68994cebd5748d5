/*
 * Receives the loaded list of native express ad views first. It then gets render success or
 * failure and a close event per view, or a no-ad error instead.
 */
package com.tallatix.android.component.ad.callback;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通原生模板广告的加载与渲染结果
 */
public interface AdLoadCallback {

    void onGdtAdLoaded(List<NativeExpressADView> list);

    void onGdtRenderSuccess(NativeExpressADView adView);

    void onGdtRenderFail(NativeExpressADView adView);

    void onGdtNoAd(AdError error);

    void onGdtAdClosed(NativeExpressADView adView);
}
