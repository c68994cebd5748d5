/*
 * Drives a splash advert with two timers on the main thread. A 3-second timeout reports failure if
 * nothing is presented, and a 5-second countdown starts once the ad appears and dismisses the
 * splash at its end. reloadAdvert builds the countdown, runs init, creates splashAd with this
 * controller as its event receiver, arms the timeout and reports the request. onAdPresent cancels
 * the timeout and starts the countdown, while dismissal, failure and click cancel pending timers
 * before notifying the callback.
 */
package com.tallatix.android.component.ad.sdk.controller.baidu;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.a.a.f_2;
import com.baidu.mobads.r;
import com.baidu.mobads.t;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSplashCallbackImpl;
import com.tallatix.android.component.log.core.Logger;

/**
 * Description :百度开屏控制器
 */
public class TDSplashBdAdvertController extends TDAbstractBdAdvertController implements t {


    private final static boolean SPLASH_SWITCH = true;
    private r splashAd;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread; the handler carries only
     * that timeout, which lets cancelTimerOut clear all of its messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Must be non-null before reloadAdvert, because the countdown and the timeout call it without
     * a null check.
     */
    private ITDAdvertSplashCallbackImpl callback;
    private CountDownTimer mTimer;

    /**
     * Must be set through setSkipView before the ad is presented, because startTime attaches its
     * click handler to it.
     */
    private View skipView;


    public TDSplashBdAdvertController(Activity activity, ViewGroup viewGroup, ITDAdvertSplashCallbackImpl callback,
                                      String appId, String posId, ITDAdvertSdkBehaviorImpl iAdSdkBehaviorImpl) {
        super(activity, viewGroup, iAdSdkBehaviorImpl);
        this.callback = callback;
        this.appId = appId;
        this.posId = posId;
    }


    @Override
    public void reloadAdvert() {

        initTime();
        // init is called directly here, without the enable() check that addAdvert applies.
        init();
        f_2 requestParameters = new f_2.a_2().c(3).a();

        // Passing this supplies the t implementation whose overrides below handle the splash
        // events.
        splashAd = new r(activity, viewGroup, this, getPosId(), true, requestParameters);
        initTimeOut();
        if (sdkBehavior != null) {
            sdkBehavior.sdkRequest(getPosType(), getPosId());
        }
    }

    public void setSkipView(View skipView) {
        this.skipView = skipView;
    }

    public View getSkipView() {
        return skipView;
    }

    private void initTime() {
        // Counts 5000 ms in 1000 ms steps: onTick passes the remaining milliseconds to the
        // callback, and onFinish hides the skip view and dismisses.
        mTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onAdSkip(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Logger.info("tadu-wenxue", "Splash advert onFinish.");
                callback.setSkipViewVisibility(false);
                dismiss();
            }
        };
    }

    private void startTime() {
        mTimer.start();
        // Tapping skip calls onFinish directly, so the splash dismisses at once, and dismiss then
        // cancels the still-running countdown.
        skipView.setOnClickListener(v -> mTimer.onFinish());
    }

    private void initTimeOut() {
        // Clears any earlier timeout so that reloading never leaves two pending.
        cancelTimerOut();
        handler.postDelayed(() -> {
            Logger.info("tadu-wenxue", "TDSplash fetch bd advert time out.");
            // Fires only if onAdPresent or onAdFailed has not cancelled it within 3000 ms.
            callback.displayFailSplashBehavior();
        }, 3000);
    }

    private void cancelTimerOut() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean enable() {
        Logger.info("tadu-wenxue", "Splash Advert bd switch enable: " + SPLASH_SWITCH);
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
    public void onAdPresent() {
        Logger.info("tadu-wenxue", "Splash advert onAdPresent");
        try {
            // The timeout is cancelled first so that it cannot report failure for an ad that did
            // show; any exception in this block is logged rather than thrown.
            cancelTimerOut();
            startTime();
            callback.displaySuccessSplashBehavior();
            callback.setSkipViewVisibility(true);
        } catch (Exception e) {
            Logger.error("tadu-wenxue", "Splash advert onAdPresent error, the message: " + e.getMessage());
        }

    }

    @Override
    public void onAdDismissed() {
        Logger.info("tadu-wenxue", "Splash advert onADDismissed");
        callback.setSkipViewVisibility(false);
        dismiss();
    }


    @Override
    public void onAdFailed(String reason) {
        Logger.error("Bd splash advert error : " + reason);
        cancelTimerOut();
        callback.displayNoReturnSplashBehavior();
    }

    @Override
    public void onAdClick() {
        Logger.info("tadu-wenxue", "Splash advert onADClicked");
        callback.clickSplashBehavior();
        // onPause stops the countdown, so after a click the splash is not dismissed by the timer.
        onPause();
    }

    @Override
    public void onLpClosed() {
    }

    /**
     * Cancels the timeout and the countdown, then releases splashAd.
     */
    @Override
    public void onDestroy() {
        cancelTimerOut();
        cancelTimer();
        if (splashAd != null) {
            splashAd.a();
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void onPause() {
        cancelTimer();
        if (callback != null) {
            callback.onPause(3);
        }
    }

    /**
     * 进入闪屏首页
     */
    private void dismiss() {
        cancelTimerOut();
        cancelTimer();
        if (callback != null) {
            callback.dismiss();
        }
    }


}
