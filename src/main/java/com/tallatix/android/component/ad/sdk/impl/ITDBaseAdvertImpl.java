package com.tallatix.android.component.ad.sdk.impl;

/**
 * 第三方 SDK 广告控制器
 */
public interface ITDBaseAdvertImpl {

    /**
     * 创建 SDK 广告对象
     */
    void init();

    /**
     * 此类广告是否开启
     */
    boolean enable();

    String getAppId();

    String getPosId();

    /**
     * 上报用的 SDK 类型：1 广点通，2 穿山甲，5 百度
     */
    int getPosType();
}
