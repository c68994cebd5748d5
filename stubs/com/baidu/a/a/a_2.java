/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.a.a.a_2 is the obfuscated BaiduNative, the
 * self-rendered ad loader. a(f_2) (makeRequest) answers its b_2 (BaiduNativeNetworkListener) on the
 * main looper with one plain ad (onNativeLoad), or onNativeFail(LOAD_AD_FAILED) when
 * com.tallatix.stub.ad.StandIn.BAIDU.setNoFill(true). a() destroys it. Nothing touches the network.
 */
package com.baidu.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tallatix.stub.ad.AdAnswer;
import com.tallatix.stub.ad.StandIn;

import java.util.List;

public class a_2 {

    public interface b_2 {
        void onNativeLoad(List<e_2> ads);

        void onNativeFail(d_2 error);
    }

    private static String sAppSid;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mAdPlaceId;
    private b_2 mListener;
    private f_2 mParameters;

    public a_2(Context context, String adPlaceId, b_2 listener) {
        mContext = context;
        mAdPlaceId = adPlaceId;
        mListener = listener;
    }

    /**
     * setAppSid: the app id every Baidu ad is requested under.
     */
    public static void a(Context context, String appSid) {
        sAppSid = appSid;
    }

    /**
     * makeRequest.
     */
    public void a(f_2 parameters) {
        mParameters = parameters;
        AdAnswer.post(mHandler, mListener, StandIn.BAIDU.isNoFill(), () -> mListener.onNativeFail(d_2.LOAD_AD_FAILED),
                () -> mListener.onNativeLoad(AdAnswer.several(1, () -> new e_2(mContext))));
    }

    /**
     * destroy: no answer comes after it.
     */
    public void a() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}
