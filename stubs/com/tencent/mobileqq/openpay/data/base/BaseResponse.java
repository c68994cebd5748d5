/*
 * Stand-in for the closed QQ wallet open-pay SDK's
 * com.tencent.mobileqq.openpay.data.base.BaseResponse, which no package registry serves.
 */
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {

    /**
     * 0 成功，-1 用户取消，其他为失败
     */
    public int retCode = -9999999;
}
