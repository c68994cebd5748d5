/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.rewardvideo.RewardVideoAD. It plays nothing.
 * loadAD() answers on the main looper with onADLoad and onVideoCached (or onError 5004 when
 * com.tallatix.stub.ad.StandIn.GDT.setNoFill(true)). showAD() answers onADShow, onADExpose and then onADClose:
 * closed without reward, unless a test has called StandIn.GDT.setRewardGranted(true), in which case
 * onReward and onVideoComplete come before the close. Nothing touches the network.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.tallatix.stub.ad.AdAnswer;
import com.tallatix.stub.ad.StandIn;

public class RewardVideoAD {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mAppId;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private boolean mLoaded;
    private boolean mShown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mContext = context;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        mLoaded = false;
        mShown = false;
        AdAnswer.post(mHandler, mListener, StandIn.GDT.isNoFill(), () -> mListener.onError(new AdError(StandIn.GDT.noAdCode, StandIn.GDT.noAdMessage)), () -> {
            mLoaded = true;
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    /**
     * Whether the loaded ad has been shown; a shown ad is not shown again.
     */
    public boolean hasShown() {
        return mShown;
    }

    public void showAD() {
        if (mListener == null) {
            return;
        }
        if (!mLoaded || mShown) {
            mHandler.post(() -> mListener.onError(new AdError(4014, "广告未加载或已展示")));
            return;
        }
        mShown = true;
        final boolean rewarded = StandIn.GDT.isRewardGranted();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADShow();
                mListener.onADExpose();
                if (rewarded) {
                    mListener.onReward();
                    mListener.onVideoComplete();
                }
                mListener.onADClose();
            }
        });
    }
}
