/*
 * Holds an order number and its int status. status is 0 until set, and this class gives no meaning
 * to any value.
 */
package com.tallatix.android.model.json;

/**
 * 订单状态查询结果
 */
public class RechargeOrderResult {

    private String orderid; // 订单号
    private int status; // 订单状态

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
