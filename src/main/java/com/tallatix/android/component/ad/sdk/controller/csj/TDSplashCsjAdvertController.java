/*
 * Loads a CSJ splash ad into the given container and drives its countdown locally instead of
 * through the SDK. reloadAdvert lazily runs init, creates a fresh 5-second CountDownTimer, then
 * calls loadSplashAd with this class as listener. When the ad loads, its view replaces the
 * container's children, the timer starts, and SDK events go to the splash callback; timer expiry,
 * a skip-view click, or a click of any type other than 2 or 3 ends in dismiss.
 */
package com.tallatix.android.component.ad.sdk.controller.csj;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSplashCallbackImpl;
import com.tallatix.android.component.log.core.Logger;

/**
 * 穿山甲开屏广告 SDK 接入
 */
public class TDSplashCsjAdvertController extends TDBaseCsjAdvertController implements TTAdNative.SplashAdListener {

    private CountDownTimer mTimer;
    private ITDAdvertSplashCallbackImpl callback;
    private View skipView;

    /**
     * 开屏广告加载超时时间
     */
    private static final int FETCH_DELAY = 3000;

    private static final boolean SPLASH_SWITCH = true;

    public TDSplashCsjAdvertController(Activity activity, ViewGroup viewGroup,
                                       ITDAdvertSplashCallbackImpl callback, String appId,
                                       String posId, ITDAdvertSdkBehaviorImpl sdkBehavior) {
        super(activity, viewGroup, sdkBehavior);
        this.callback = callback;
        this.appId = appId;
        this.posId = posId;
    }

    @Override
    public void init() {
        // Unlike the feed controllers, the manager is obtained with the application-wide context
        // from ApplicationData while createAdNative still gets the activity; the slot asks for a
        // 1080x1920 image and sets no ad count.
        mTTAdNative = TDAdManagerHolder.getInstance(ApplicationData.instance, getAppId()).createAdNative(activity);
        adSlot = new AdSlot.Builder()
                .setCodeId(getPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
    }

    /**
     * 广告重新加载
     */
    public void reloadAdvert() {
        loadAdvert();
        // The timer is built before the load is requested so onSplashAdLoad can start it; it is
        // recreated on every reload.
        initTime();
        //加载开屏广告
        mTTAdNative.loadSplashAd(adSlot, this, FETCH_DELAY);
        if (sdkBehavior != null) {
            sdkBehavior.sdkRequest(getPosType(), getPosId());
        }
    }

    public void loadAdvert() {
        if (mTTAdNative == null) addAdvert();
    }

    /**
     * 设置跳过按钮视图
     */
    public void setSkipView(View skipView) {
        this.skipView = skipView;
    }

    public View getSkipView() {
        return skipView;
    }

    private void initTime() {
        // Counts 5000 ms in 1000 ms steps, handing the remaining milliseconds to callback.onAdSkip
        // on each tick (about 4000 one second after start), then hides the skip view and
        // dismisses.
        mTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onAdSkip(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Logger.info("novel-reader", "Splash advert onFinish.");
                callback.setSkipViewVisibility(false);
                dismiss();
            }
        };
    }

    private void startTime() {
        mTimer.start();
        // A click calls onFinish directly, so skipping hides the skip view and dismisses just as
        // expiry does; setSkipView must be called before the ad loads, because the listener is
        // attached here.
        skipView.setOnClickListener(v -> mTimer.onFinish());
    }

    @Override
    public boolean enable() {
        Logger.info("novel-reader", "Splash Advert csj switch enable: " + SPLASH_SWITCH);
        return SPLASH_SWITCH;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public void onError(int code, String message) {
        // A load error maps to displayNoReturnSplashBehavior, while onTimeout, after the
        // FETCH_DELAY of 3000 ms, maps to displayFailSplashBehavior.
        Logger.error("Csj splash advert error : " + code + ", " + message);
        callback.displayNoReturnSplashBehavior();
    }

    @Override
    public void onTimeout() {
        Logger.info("novel-reader", "Csj splash advert time out.");
        callback.displayFailSplashBehavior();
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        Logger.info("novel-reader", "Csj splash advert onSplashAdLoad.");
        callback.setSkipViewVisibility(true);
        startTime();
        View view = ad.getSplashView();
        // Existing children are cleared so the splash view is the container's only child.
        viewGroup.removeAllViews();
        viewGroup.addView(view);
        // With the SDK countdown disabled, the local CountDownTimer is what ends the splash.
        ad.setNotAllowSdkCountdown();//不允许SDK计时

        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.info("novel-reader", "Csj splash advert onAdClicked, type %d.", type);
                callback.clickSplashBehavior();
                // 类型 2、3 时暂停开屏，其余直接关闭
                switch (type) {
                    case 2:
                    case 3:
                        // Pausing cancels the timer, so no later onFinish dismisses the splash;
                        // the callback receives 2, the same value getPosType returns.
                        onPause();
                        break;
                    default:
                        dismiss();
                        break;
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.info("novel-reader", "Csj splash advert onAdShow, type %d.", type);
                callback.displaySuccessSplashBehavior();
            }

            @Override
            public void onAdSkip() {
                Logger.info("novel-reader", "Csj splash advert onAdSkip.");
                callback.skipSplashBehavior();
            }

            @Override
            public void onAdTimeOver() {
                Logger.info("novel-reader", "Csj splash advert onAdTimeOver.");
                callback.displayFailSplashBehavior();
            }
        });
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void dismiss() {
        // The timer is cancelled before notifying the callback, so a click-triggered dismiss is
        // not followed by a second one from onFinish; both dismiss and onPause tolerate a null
        // callback.
        cancelTimer();
        if (callback != null) {
            callback.dismiss();
        }
    }

    private void onPause() {
        cancelTimer();
        if (callback != null) {
            callback.onPause(2);
        }
    }
}
