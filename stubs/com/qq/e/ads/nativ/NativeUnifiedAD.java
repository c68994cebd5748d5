/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.nativ.NativeUnifiedAD, the self-rendered
 * native ad loader. loadData(n) answers on the main looper with n plain ads (onADLoaded), or with
 * onNoAD (error 5004) when com.tallatix.stub.ad.StandIn.GDT.setNoFill(true). Nothing touches the network.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.tallatix.stub.ad.AdAnswer;
import com.tallatix.stub.ad.StandIn;

public class NativeUnifiedAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mAppId;
    private final String mPosId;
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        mContext = context;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * Asks for count ads (at least one).
     */
    public void loadData(final int count) {
        AdAnswer.post(mHandler, mListener, StandIn.GDT.isNoFill(), () -> mListener.onNoAD(new AdError(StandIn.GDT.noAdCode, StandIn.GDT.noAdMessage)),
                () -> mListener.onADLoaded(AdAnswer.several(count, () -> new NativeUnifiedADData(mContext))));
    }
}
