package com.tallatix.android.component.ad.sdk.impl;

/**
 * 第三方 SDK 广告的行为上报，adtype 为 SDK 类型，orderId 为 SDK 广告位 id
 */
public interface ITDAdvertSdkBehaviorImpl {

    /**
     * 向 SDK 发起了请求
     */
    void sdkRequest(int adtype, String orderId);

    /**
     * SDK 返回了广告
     */
    void sdkFillBehavior(int adtype, String orderId);
}
