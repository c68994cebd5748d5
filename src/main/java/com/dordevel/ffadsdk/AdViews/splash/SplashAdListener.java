/*
 * Callbacks for the splash ad's lifecycle: received, displayed, clicked, closed or failed, plus a
 * notification that carries a container and its size.
 */
package com.dordevel.ffadsdk.AdViews.splash;

import android.view.ViewGroup;

/**
 * 开屏广告回调
 */
public interface SplashAdListener {

    /**
     * 开屏已展示
     */
    void onAdDisplay();

    /**
     * 开屏结束（跳过、倒计时结束或点击后返回），宿主应进入下一页
     */
    void onAdClose();

    void onAdRecieved();

    void onAdClick();

    /**
     * 加载失败，宿主应直接进入下一页
     */
    void onAdFailed(String error);

    void onAdSpreadNotifyCallback(String msg, ViewGroup container, int width, int height);
}
