/*
 * Holds an order response for the QQ Wallet payment: the values needed to launch the wallet
 * payment, plus orderid for later status lookups. Every field is a String with a plain getter and
 * setter and no checking or conversion, so timeStamp stays text and each value is stored as given.
 * Nothing here builds or verifies the signature; sign and sigType are only carried.
 */
package com.tallatix.android.model.json;

/**
 * QQ 钱包支付下单结果：调起 QQ 钱包所需的参数及本方订单号
 */
public class QQPayInfo {

    /**
     * Application id for the payment call; like every other field here it is null until set.
     */
    private String appId;
    private String nonce; // 随机串
    private String tokenId; // QQ 钱包预支付单号
    private String bargainorId; // 商户号
    private String sign; // 签名
    private String timeStamp; // 时间戳（秒），字符串形式
    private String sigType; // 签名类型
    private String pubAcc; // 公众号
    private String pubAccHint; // 关注公众号提示
    private String serialNumber; // 支付序列号
    /**
     * Shares its name with RechargeOrderResult.orderid, the order number a status query returns.
     */
    private String orderid; // 订单号，用于查询支付结果

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getBargainorId() {
        return bargainorId;
    }

    public void setBargainorId(String bargainorId) {
        this.bargainorId = bargainorId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSigType() {
        return sigType;
    }

    public void setSigType(String sigType) {
        this.sigType = sigType;
    }

    public String getPubAcc() {
        return pubAcc;
    }

    public void setPubAcc(String pubAcc) {
        this.pubAcc = pubAcc;
    }

    public String getPubAccHint() {
        return pubAccHint;
    }

    public void setPubAccHint(String pubAccHint) {
        this.pubAccHint = pubAccHint;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
