/*
 * Holds the order data needed to start a WeChat payment, with one string per request field.
 */
package com.tallatix.android.model;

/**
 * 微信支付下单结果，字段对应微信 PayReq
 */
public class WeChatPayInfo {

    private String partnerId; // 商户号
    private String prepayId; // 预支付交易会话id
    private String nonceStr; // 随机串
    /**
     * Kept as a string rather than a number, so it is passed on exactly as the server sent it,
     * with no conversion.
     */
    private String timeStamp; // 时间戳
    /**
     * Named differently from the request field it fills, so the mapping has to be done by hand.
     */
    private String prepaydetails; // 扩展字段 package
    private String sign; // 签名
    /**
     * The one field that is not part of the payment request. It is kept so the order can be looked
     * up after payment.
     */
    private String orderid; // 订单号

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPrepaydetails() {
        return prepaydetails;
    }

    public void setPrepaydetails(String prepaydetails) {
        this.prepaydetails = prepaydetails;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
