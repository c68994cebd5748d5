/*
 * Receives the results of f_2's load method. Failures cover loader errors and exceptions thrown
 * while the load is being started.
 */
package com.dordevel.ffadsdk.AdViews.Native;

import java.util.ArrayList;

/**
 * 原生广告加载回调（f_2.a(ctx, appId, posId, e_2)），在主线程调用
 */
public interface e_2 {

    /**
     * 加载成功，至少一条
     */
    void onNativeAdReceived(ArrayList<d_2> ads);

    void onNativeAdReceiveFailed(String error);

    /**
     * 下载类广告的下载状态变化
     */
    void onDownloadStatusChange(int status);
}
