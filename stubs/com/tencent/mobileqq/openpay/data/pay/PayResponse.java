/*
 * Stand-in for the closed QQ wallet open-pay SDK's
 * com.tencent.mobileqq.openpay.data.pay.PayResponse, which no package registry serves.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {

    public String serialNumber;
}
