/*
 * Wraps one GDT rewarded video and relays its SDK events to a RewardAdCallback. init clears the
 * flags and creates the RewardVideoAD once, with this object as its listener. loadAd reports
 * loading and asks the SDK for an ad. onADLoad and onVideoCached then set loaded and cached and
 * stamp loadTime. showIfReady plays only when both flags are set, and showAd also skips an ad the
 * SDK reports as already shown. checkExpired uses the 25-minute window, and completion or an error
 * clears the flags.
 */
package com.tallatix.android.component.ad.reward.controller;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.component.ad.reward.config.RewardAdConfig;
import com.tallatix.android.component.ad.reward.tracking.RewardAdCallback;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.ad.sdk.controller.gdt.TDBaseGdtAdvertController;

import java.util.Locale;

/**
 * 激励视频广告控制器
 */

public class GdtRewardVideoAdvert extends TDBaseGdtAdvertController implements RewardVideoADListener {

    /**
     * 日志tag
     */
    public static final String logTag = RewardAdConfig.incentiveVideoTag;

    private static final boolean enabledFlag = true;


    /**
     * This is created only in init, and only when it is still null, so later init calls reuse the
     * same SDK object.
     */
    private RewardVideoAD rewardAd;// 激励视频广告SDK

    // 控制器状态
    protected boolean loaded = false;// 激励视频广告请求成功标识，true:请求成功；false: 请求中或失败
    protected boolean cached = false;// 激励视频广告缓存成功
    /**
     * Zero means nothing is cached, and isExpired treats zero as never expiring.
     */
    protected long loadTime = 0;// 缓存成功时的时间戳，超过有效期即舍弃


    private RewardAdCallback listener;

    /**
     * The superclass gets nulls here. The inherited appId and posId fields set here are passed to
     * RewardVideoAD in init.
     */
    public GdtRewardVideoAdvert(Activity activity, RewardAdCallback adListener, String appId, String posId) {
        super(activity, null, null);
        this.listener = adListener;
        this.appId = appId;
        this.posId = posId;
    }

    /**
     * 视频广告初始化
     */
    @Override
    public void init() {
        // Clearing the flags here lets a repeated init drop a stale cached state while keeping the
        // existing rewardAd.
        reset();
        if (rewardAd == null) {
            rewardAd = new RewardVideoAD(this.activity, this.getAppId(), this.getPosId(), this);
        }
    }

    public void loadAd() {
        if (rewardAd == null) {
            addAdvert();
        }

        // The callback hears loading before the SDK can answer through onADLoad, onVideoCached or
        // onError.
        listener.onLoading();//回调激励视频广告请求中

        // Unlike the CSJ load, this does not clear the flags itself. They change only through the
        // callbacks.
        rewardAd.loadAD();//请求广告

    }

    /**
     * 展示激励视频广告，已展示过的广告不再展示
     */
    public void showAd() {
        if (rewardAd != null) {
            // hasShown lets one loaded ad play at most once. A second call only logs until a new
            // request loads another ad.
            boolean hasAdAvailable = !rewardAd.hasShown();
            if (hasAdAvailable) {
                rewardAd.showAD();
            } else {
                Logger.debug("此条广告已经展示过，请再次请求广告后进行广告展示！");
            }
        }
    }

    /**
     * 开始展示激励视频广告
     * 前置条件：激励视频广告已经请求成功，【并且】缓存成功
     */
    public void showIfReady() {
        // Both flags are required. showAd then adds the SDK's already-shown check on top.
        if (this.isLoaded() && this.isCached()) {
            this.showAd();
            return;
        }
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "vedio is no load or no cache . " + "load state:" + this.isLoaded() + " ," + "cache state:" + this.isCached());
    }


    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPosId() {
        return posId;
    }


    /**
     * 重置各项状态
     */
    private void reset() {
        loaded = false;//请求状态为false
        cached = false;//缓存状态为false
        loadTime = 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Returns true and clears the flags once the cache is older than 25 minutes. It returns false
     * when nothing was cached, because loadTime is then 0.
     */
    public boolean checkExpired() {
        long currentTime = System.currentTimeMillis();
        boolean shouldReset = isExpired(loadTime, currentTime);// 激励视频广告的有效期，其实就是缓存的有效期

        if (shouldReset) {
            this.reset();
        }

        return shouldReset;
    }

    private boolean isExpired(long startTime, long currentTime) {
        // With startTime 2,000,000 and currentTime 3,500,001, the age is 1,500,001 ms, which is
        // over 1,500,000, so the result is true. A startTime of 0 always gives false.
        return startTime != 0 && Math.abs(currentTime - startTime) > RewardAdConfig.shortExpiryMillis;
    }


    @Override
    public void onADLoad() {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onADLoad()");
        loaded = true;// 设置请求成功标识
        listener.onLoaded();// 回调控制器
    }

    @Override
    public void onVideoCached() {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onVideoCached()");
        // This timestamp starts the 25-minute window that checkExpired measures.
        this.loadTime = System.currentTimeMillis();
        this.cached = true;
        listener.onCached();// 回调控制器
    }

    @Override
    public void onADShow() {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onADShow()");
        listener.onShow();// 回调控制器
    }

    @Override
    public void onADExpose() {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onADExpose()");
        listener.onExpose();// 回调控制器
    }

    @Override
    public void onReward() {
        // The reward is passed on whenever the SDK calls this, with no separate check here.
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onReward()");
        listener.onReward();// 回调控制器
    }

    @Override
    public void onADClick() {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onADClick()");
        listener.onClick();// 回调控制器
    }

    @Override
    public void onVideoComplete() {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onVideoComplete()");
        // Clearing the flags after playback stops showIfReady from trying the same ad again.
        this.reset();// 1、播放完毕，清理请求等标识
        listener.onVideoComplete();// 回调控制器
    }

    @Override
    public void onADClose() {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onADClose()");
        // Closing does not touch the flags. Only completion, an error or expiry clears them.
        listener.onClose();// 回调控制器
    }

    @Override
    public void onError(AdError error) {
        Logger.debug(logTag, RewardAdConfig.gdtRewardTag + "onError() msg :" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
        // The flags are cleared before onError, so the callback already sees an unloaded
        // controller.
        this.reset();
        listener.onError();// 回调控制器
    }

    @Override
    public boolean enable() {
        // enabledFlag is a constant true, so this controller always reports itself enabled.
        return enabledFlag;
    }
}
