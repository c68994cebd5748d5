/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.nativ.NativeExpressAD, the express (SDK
 * rendered) native ad loader. loadAD(n) answers on the main looper with n placeholder ad views
 * (onADLoaded), or with onNoAD (error 5004) when com.tallatix.stub.ad.StandIn.GDT.setNoFill(true). Rendering,
 * exposure and clicks are reported by each NativeExpressADView. Nothing touches the network.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.tallatix.stub.ad.AdAnswer;
import com.tallatix.stub.ad.StandIn;

import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {

        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> ads);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final ADSize mSize;
    private final String mAppId;
    private final String mPosId;
    private final NativeExpressADListener mListener;
    private VideoOption mVideoOption;
    private int mMaxVideoDuration;
    private BrowserType mBrowserType = BrowserType.Default;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        mContext = context;
        mSize = size;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void setVideoOption(VideoOption option) {
        mVideoOption = option;
    }

    public void setMaxVideoDuration(int seconds) {
        mMaxVideoDuration = seconds;
    }

    public void setBrowserType(BrowserType type) {
        mBrowserType = type;
    }

    /**
     * Asks for count ads (at least one).
     */
    public void loadAD(final int count) {
        AdAnswer.post(mHandler, mListener, StandIn.GDT.isNoFill(), () -> mListener.onNoAD(new AdError(StandIn.GDT.noAdCode, StandIn.GDT.noAdMessage)),
                () -> mListener.onADLoaded(
                        AdAnswer.several(count, () -> new NativeExpressADView(mContext, mSize, mListener))));
    }
}
