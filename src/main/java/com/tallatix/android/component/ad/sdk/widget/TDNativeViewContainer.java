/*
 * Each of its three constructors forwards unchanged to NativeAdContainer, covering creation from
 * code, XML inflation, and XML with a default style attribute; it adds no behaviour of its own.
 */
package com.tallatix.android.component.ad.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 广告布局中承载自渲染广告的容器（R.id.advert_container）。
 * 广点通自渲染广告要求绑定在 NativeAdContainer 上，蜂飞广告也注册在这里。
 */
public class TDNativeViewContainer extends NativeAdContainer {

    public TDNativeViewContainer(Context context) {
        super(context);
    }

    public TDNativeViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDNativeViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
