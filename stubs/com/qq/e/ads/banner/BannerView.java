/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.banner.BannerView, the legacy banner. It
 * serves a plain placeholder ad: loadAD() answers on the main looper with onADReceiv() (or onNoAD
 * when com.tallatix.stub.ad.StandIn.GDT.setNoFill(true)), the exposure is reported once the loaded banner is
 * attached to a window, and a tap reports a click. Nothing touches the network.
 */
package com.qq.e.ads.banner;

import android.app.Activity;

import com.qq.e.comm.util.AdError;
import com.tallatix.stub.ad.PlaceholderBanner;
import com.tallatix.stub.ad.StandIn;

public class BannerView extends PlaceholderBanner {

    private final String mAppId;
    private final String mPosId;
    private AbstractBannerADListener mListener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity, StandIn.GDT.color, StandIn.GDT.title);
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
        return StandIn.GDT.isNoFill();
    }

    @Override
    protected void onNoAd() {
        mListener.onNoAD(new AdError(StandIn.GDT.noAdCode, StandIn.GDT.noAdMessage));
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
