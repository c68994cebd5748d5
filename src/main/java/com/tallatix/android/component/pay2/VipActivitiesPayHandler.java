/*
 * Handles the outcomes of payments of type ext_vip_activities_pay with membership-worded toasts. A
 * success also closes browser screens and then refreshes all screens through ActivityStack, the
 * same flow OtherPayHandler uses.
 */
package com.tallatix.android.component.pay2;

import android.text.TextUtils;

import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.pay.PayCallback;

public class VipActivitiesPayHandler implements PayCallback {

    public static final String PAY_TYPE = "ext_vip_activities_pay";

    @Override
    public void onPayError(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            CommonUtils.showToast(errorMsg, false);
        }
    }

    @Override
    public void onPaySuccess() {
        CommonUtils.showToast("会员开通成功", false);
        ActivityStack.getInstance().closeBrowsers();
        ActivityStack.getInstance().refreshAll();
    }

    @Override
    public void onPayFailed() {
        CommonUtils.showToast("开通会员失败", false);
    }


    @Override
    public void onPayMessage(String errorMsg) {
        // Behaves like onPayError: non-empty text becomes a short toast, and null or empty text is
        // dropped.
        if (!TextUtils.isEmpty(errorMsg)) {
            CommonUtils.showToast(errorMsg, false);
        }
    }

    @Override
    public void onPayCancel() {
        CommonUtils.showToast("开通会员已取消", false);
    }

    @Override
    public String getPayType() {
        return PAY_TYPE;
    }

    /**
     * Returns the fixed wait text, the same for every payment.
     */
    @Override
    public String getPayChannel() {
        return "支付中，请稍后...";
    }
}
