/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTAdNative, the ad
 * loader. Each load answers on the main looper with plain placeholder ads, or with
 * onError(20001, "没有广告") when StandIn.PANGLE.setNoFill(true). Nothing touches the network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tallatix.stub.ad.AdAnswer;
import com.tallatix.stub.ad.StandIn;

import java.util.List;

/**
 * Each load posts one answer through AdAnswer on the main looper; StandIn.PANGLE's no-fill flag,
 * read when the load is called, decides between the error and the ads.
 */
public class TTAdNative {

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;

    TTAdNative(Context context) {
        mContext = context;
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        AdAnswer.post(mHandler, listener, StandIn.PANGLE.isNoFill(),
                () -> listener.onError(StandIn.PANGLE.noAdCode, StandIn.PANGLE.noAdMessage),
                () -> listener.onFeedAdLoad(AdAnswer.several(slot.getAdCount(), () -> new TTFeedAd(mContext))));
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        AdAnswer.post(mHandler, listener, StandIn.PANGLE.isNoFill(),
                () -> listener.onError(StandIn.PANGLE.noAdCode, StandIn.PANGLE.noAdMessage),
                () -> listener.onNativeExpressAdLoad(
                        AdAnswer.several(slot.getAdCount(), () -> new TTNativeExpressAd(mContext, slot))));
    }

    /**
     * timeout (ms) is how long the SDK may take; the stand-in answers at once, so onTimeout never
     * fires.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        // The slot is not read and no code id is checked, unlike the SDK, where the code id picks
        // the ad position.
        AdAnswer.post(mHandler, listener, StandIn.PANGLE.isNoFill(),
                () -> listener.onError(StandIn.PANGLE.noAdCode, StandIn.PANGLE.noAdMessage),
                () -> listener.onSplashAdLoad(new TTSplashAd(mContext)));
    }

    /**
     * Answers onRewardVideoAdLoad and then onRewardVideoCached.
     */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        AdAnswer.post(mHandler, listener, StandIn.PANGLE.isNoFill(),
                () -> listener.onError(StandIn.PANGLE.noAdCode, StandIn.PANGLE.noAdMessage),
                () -> {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                });
    }
}
