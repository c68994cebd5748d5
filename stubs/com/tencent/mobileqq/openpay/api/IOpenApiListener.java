/*
 * Stand-in for the closed QQ wallet open-pay SDK's
 * com.tencent.mobileqq.openpay.api.IOpenApiListener, which no package registry serves.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {

    void onOpenResponse(BaseResponse response);
}
