/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.nativ.widget.NativeAdContainer, the frame a
 * self-rendered ad is bound into (NativeUnifiedADData.bindAdToView), which also takes the "广告" logo.
 */
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
