/*
 * Set per ad by f_2's registration method; driven by the ad's show, click and render-failure
 * events.
 */
package com.dordevel.ffadsdk.AdViews.Native;

/**
 * 原生广告交互回调（f_2.a(container, views, g_2)），在主线程调用
 */
public interface g_2 {

    void onNativeAdShowFail(String error);

    void onNativeAdClicked();

    /**
     * 广告容器进入屏幕（曝光）
     */
    void onNativeAdExposured();
}
