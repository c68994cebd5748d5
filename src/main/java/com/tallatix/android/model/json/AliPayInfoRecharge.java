/*
 * Holds the result of placing an Alipay recharge order: the order string for the payment step and
 * the order id for checking the result.
 */
package com.tallatix.android.model.json;

/**
 * 支付宝下单结果：交给支付宝 SDK 的订单串及本方订单号
 */
public class AliPayInfoRecharge {

    private String payInfo; // 支付宝订单串
    private String orderid; // 订单号，用于查询支付结果

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
