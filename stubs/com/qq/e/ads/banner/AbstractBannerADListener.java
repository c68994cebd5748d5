/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.banner.AbstractBannerADListener, the
 * listener of the legacy BannerView. onNoAD and onADReceiv must be written; the rest default to
 * nothing, as in the SDK.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();

    public void onADExposure() {
    }

    public void onADClicked() {
    }
}
