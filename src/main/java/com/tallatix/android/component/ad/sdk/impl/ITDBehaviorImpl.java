package com.tallatix.android.component.ad.sdk.impl;

/**
 * 广告行为上报。adtype 为 -1、orderId 为 null 时取当前广告的值
 */
public interface ITDBehaviorImpl {

    void requestBehavior(int adtype, String orderId);

    void displayBehavior(int adtype, String orderId);

    void displayFailedBehavior(int adtype, String orderId);

    void clickBehavior(int adtype, String orderId);

    /**
     * 请求无返回
     */
    void noReturnBehavior();

    void skipBehavior();

    /**
     * dsp 曝光链接上报失败
     */
    void dspDisplayReportFailedBehavior();

    /**
     * dsp 点击链接上报失败
     */
    void dspClickReportFailedBehavior();
}
