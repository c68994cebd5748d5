package com.tallatix.android.component.pay;

/**
 * 支付处理器
 */
public interface PayCallback {

    /**
     * 支付成功
     */
    void onPaySuccess();

    /**
     * 支付失败
     */
    void onPayError(String message);

    /**
     * 支付失败
     */
    void onPayFailed();

    /**
     * 支付异常提示消息
     */
    void onPayMessage(String message);

    /**
     * 支付取消
     */
    void onPayCancel();

    /**
     * 支付结果类型
     */
    String getPayType();

    /**
     * 支付渠道
     */
    String getPayChannel();
}
