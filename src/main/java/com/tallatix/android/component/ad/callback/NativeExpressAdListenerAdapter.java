/*
 * Gives empty bodies to the NativeExpressADListener callbacks overridden here, so a subclass
 * implements only the events it needs, such as load, render, click or close. The class is abstract
 * but declares no abstract method, so it is used through a subclass, for example an anonymous one,
 * which NativeAdvert takes in its constructor and hands to the SDK.
 */
package com.tallatix.android.component.ad.callback;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 原生模板广告监听适配器
 */
public abstract class NativeExpressAdListenerAdapter implements NativeExpressAD.NativeExpressADListener {

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADLoaded(final List<NativeExpressADView> list) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }
}
