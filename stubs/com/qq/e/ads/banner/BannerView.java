/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.banner.BannerView, the legacy banner. It
 * serves a plain placeholder ad: loadAD() answers on the main looper with onADReceiv() (or onNoAD
 * when com.qq.e.comm.StandIn.setNoFill(true)), the exposure is reported once the loaded banner is
 * attached to a window, and a tap reports a click. Nothing touches the network.
 */
package com.qq.e.ads.banner;

import android.app.Activity;

import com.qq.e.comm.StandIn;
import com.tallatix.stub.ad.PlaceholderBanner;

public class BannerView extends PlaceholderBanner {

    private final String mAppId;
    private final String mPosId;
    private AbstractBannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity, StandIn.COLOR, StandIn.TITLE);
        mAppId = appId;
        mPosId = posId;
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    @Override
    protected Object listener() {
        return mListener;
    }

    @Override
    protected boolean isNoFill() {
        return StandIn.isNoFill();
    }

    @Override
    protected void onNoAd() {
        mListener.onNoAD(StandIn.noAdError());
    }

    @Override
    protected void onReceived() {
        mListener.onADReceiv();
    }

    @Override
    protected void onClicked() {
        mListener.onADClicked();
    }

    @Override
    protected void onExposed() {
        mListener.onADExposure();
    }
}
