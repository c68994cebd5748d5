/*
 * A contract for an SDK ad loader: app and slot ids describe the request, isEnabled gates it, and
 * startLoad issues it.
 */
package com.tallatix.android.component.ad.callback;

/**
 * 广点通广告加载器
 */
public interface AdvertLoader {

    String getAppId();

    String getPlacementId();

    /**
     * 此类广告是否开启
     */
    boolean isEnabled();

    /**
     * 创建 SDK 广告对象并发起请求
     */
    void startLoad();
}
