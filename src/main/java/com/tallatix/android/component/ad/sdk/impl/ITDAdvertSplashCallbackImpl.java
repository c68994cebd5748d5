/*
 * Splash SDK controllers call back into the splash view through this for skip-button and countdown
 * updates, pausing and dismissal, and one report hook per splash outcome.
 */
package com.tallatix.android.component.ad.sdk.impl;

/**
 * 开屏 SDK 控制器回调开屏视图
 */
public interface ITDAdvertSplashCallbackImpl {

    void setSkipViewVisibility(boolean isShow);

    /**
     * 倒计时，剩余毫秒
     */
    void onAdSkip(long millisUntilFinished);

    /**
     * 点击后暂停开屏，status 为暂停来源（1 广点通，2 穿山甲，3 百度）
     */
    void onPause(int status);

    /**
     * 结束开屏
     */
    void dismiss();

    void displaySuccessSplashBehavior();

    void displayFailSplashBehavior();

    void displayNoReturnSplashBehavior();

    void clickSplashBehavior();

    void skipSplashBehavior();
}
