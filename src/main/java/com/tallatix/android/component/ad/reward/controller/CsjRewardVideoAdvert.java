/*
 * Drives one CSJ rewarded video from request to reward and relays each SDK event to a
 * RewardAdCallback. init builds the native loader and the AdSlot. load clears the flags, reports
 * loading and sends the request. The SDK then answers through onRewardVideoAdLoad, which sets
 * loaded and stores the ad, and onRewardVideoCached, which sets cached and stamps loadTime. show
 * plays only when both flags are set. checkExpired, completion and errors clear the flags again,
 * so a fresh load is needed before the next show.
 */
package com.tallatix.android.component.ad.reward.controller;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tallatix.android.component.ad.reward.config.RewardAdConfig;
import com.tallatix.android.component.ad.reward.tracking.RewardAdCallback;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.ad.sdk.controller.csj.TDAdManagerHolder;
import com.tallatix.android.component.ad.sdk.controller.csj.TDBaseCsjAdvertController;

import java.util.Locale;

/**
 * 激励视频广告控制器
 */

public class CsjRewardVideoAdvert extends TDBaseCsjAdvertController
        implements TTAdNative.RewardVideoAdListener, TTAppDownloadListener, TTRewardVideoAd.RewardAdInteractionListener {

    /**
     * 日志tag
     */
    public static final String logTag = RewardAdConfig.incentiveVideoTag;

    // 控制器状态
    private boolean loaded = false;// 激励视频广告请求成功标识，true:请求成功；false: 请求中或失败
    private boolean cached = false;// 激励视频广告缓存成功
    /**
     * Zero means nothing is cached, and isExpired treats zero as never expiring.
     */
    private long loadTime = 0;// 缓存成功时的时间戳，超过有效期即舍弃

    /**
     * This is set in onRewardVideoAdLoad and is not cleared by reset. After a reset, show is
     * blocked by the flags, not by a null check.
     */
    private TTRewardVideoAd rewardVideoAd;

    private RewardAdCallback listener;


    /**
     * The superclass gets nulls here. appId and posId are inherited fields set here and read back
     * by getAppId and getPosId, which init uses.
     */
    public CsjRewardVideoAdvert(Activity activity, RewardAdCallback adListener, String appId, String posId) {
        super(activity, null, null);
        this.listener = adListener;
        this.appId = appId;
        this.posId = posId;
    }


    /**
     * Compares the age of the cache against 55 minutes. With loadTime 1,000,000 and now 4,300,001,
     * the age is 3,300,001 ms, which is over 3,300,000, so the result is true. Math.abs makes a
     * clock that moved backwards count as age too.
     */
    private boolean isExpired(long loadTime, long now) {
        return loadTime != 0 && Math.abs(now - loadTime) > RewardAdConfig.longExpiryMillis;
    }


    /**
     * 视频广告初始化
     */
    @Override
    public void init() {
        // 1、创建广告加载对象
        mTTAdNative = TDAdManagerHolder.getInstance(activity.getApplicationContext(), getAppId()).createAdNative(activity);

        // 2、广告参数
        adSlot = new AdSlot.Builder()
                .setCodeId(getPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardAmount(getRewardAmount())// number of reward items in rewarded video ads
                .setUserID(getUserId())// user id
                .setMediaExtra(getMediaExtra())// media extra info
                .setOrientation(1)// vertical
                .build();


    }

    public void load() {
        // Clearing the flags first keeps an earlier ad's loaded and cached state from letting show
        // play while the new request is pending.
        reset();//1、先重置状态

        if (mTTAdNative == null) {
            addAdvert();
        }

        // The callback hears loading before any SDK result can arrive.
        listener.onLoading();//回调激励视频广告请求中

        // The result comes back later through onRewardVideoAdLoad, onRewardVideoCached or onError.
        // adSlot is assigned only in init.
        mTTAdNative.loadRewardVideoAd(adSlot, this);//请求广告
    }


    /**
     * 开始展示激励视频广告
     * 前置条件：激励视频广告已经请求成功，【并且】缓存成功
     */
    public void show() {
        // Both flags are required. loaded alone means the ad object exists but its video has not
        // finished caching.
        if (this.isLoaded() && this.isCached()) {
            this.rewardVideoAd.showRewardVideoAd(this.activity);
            return;
        }
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "vedio is no load or no cache ." + "load state:" + this.isLoaded() + " ," + "cache state:" + this.isCached());
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPosId() {
        return posId;
    }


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
     * Returns true and clears the flags once the cache is older than 55 minutes. It returns false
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

    @Override
    public void onError(int code, String message) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onError() msg" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", code, message));
        // The flags are cleared before onError, so the callback already sees an unloaded
        // controller.
        this.reset();
        listener.onError();
    }

    /**
     * 激励视频广告：缓存成功
     */
    @Override
    public void onRewardVideoCached() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onRewardVideoCached()");
        // This timestamp starts the expiry window that checkExpired measures.
        this.loadTime = System.currentTimeMillis();
        this.cached = true;
        listener.onCached();// 回调控制器
    }


    /**
     * 激励视频广告：请求成功
     */
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onRewardVideoAdLoad()");

        loaded = true;
        rewardVideoAd = ad;
        // Registering this object sends play events (show, click, close, complete, reward) and
        // download events from this ad to the methods below.
        rewardVideoAd.setRewardAdInteractionListener(this);
        rewardVideoAd.setDownloadListener(this);

        listener.onLoaded();// 回调控制器

    }


    @Override
    public void onAdShow() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onAdShow()");
        listener.onShow();// 回调控制器

    }

    @Override
    public void onAdVideoBarClick() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onAdVideoBarClick()");
        listener.onClick();
    }

    @Override
    public void onAdClose() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onAdClose()");
        listener.onClose();
    }

    @Override
    public void onSkippedVideo() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onSkippedVideo()");
    }

    @Override
    public void onVideoComplete() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onVideoComplete()");
        // Clearing the flags after playback means show refuses to replay the same ad until load
        // runs again.
        this.reset();// 1、播放完毕，清理请求等标识
        listener.onVideoComplete();// 2、回调控制器
    }

    @Override
    public void onVideoError() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onVideoError()");
        // A playback error clears state the same way as completion, but reports onError instead.
        this.reset();// 播放错误，清理请求等标识
        listener.onError();// 回调控制器
    }

    /**
     * 视频播放完成后，奖励的回调
     *
     * @param rewardVerify ： true 为奖励有效
     * @param rewardAmount ：奖励数量
     * @param rewardName   ：奖励名称
     */
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onRewardVerify() msg ：verify: " + rewardVerify + " , amount:" + rewardAmount + "，name: " + rewardName);
        // onReward fires only for a verified reward. The amount and name are logged but not passed
        // on.
        if (rewardVerify) {
            listener.onReward();// 回调控制器
        }
    }

    @Override
    public void onIdle() {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onIdle()");
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onDownloadActive()，下载中，点击下载区域暂停");
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onDownloadPaused(),下载暂停，点击下载区域继续");
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onDownloadFailed(),下载失败，点击下载区域重新下载");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onDownloadFailed(),下载失败，点击下载区域重新下载");
    }

    @Override
    public void onInstalled(String fileName, String appName) {
        Logger.debug(logTag, RewardAdConfig.csjRewardTag + "onDownloadFailed(),安装完成，点击下载区域打开");
    }

    /**
     * This controller always reports itself enabled.
     */
    @Override
    public boolean enable() {
        return true;
    }


    /**
     * Reward amount 1, the media extra string and an empty user id go into the AdSlot built in
     * init. Subclasses can override them.
     */
    protected int getRewardAmount() {
        return 1;
    }

    protected String getMediaExtra() {
        return "media_extra";
    }

    protected String getUserId() {
        return "";
    }


}
