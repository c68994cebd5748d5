/*
 * Reacts to the outcome of a payment of type ext_other_pay by showing short toasts; a success also
 * closes open browser screens and then refreshes all screens through ActivityStack.
 */
package com.tallatix.android.component.pay2;

import android.text.TextUtils;

import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.pay.PayCallback;

public class OtherPayHandler implements PayCallback {

    public static final String PAY_TYPE = "ext_other_pay";

    @Override
    public void onPayError(String errorMsg) {
        // Null or empty messages show nothing, so a caller can pass a blank message without
        // producing a blank toast.
        if (!TextUtils.isEmpty(errorMsg)) {
            CommonUtils.showToast(errorMsg, false);
        }
    }

    @Override
    public void onPaySuccess() {
        CommonUtils.showToast("支付成功", false);
        ActivityStack.getInstance().closeBrowsers();
        ActivityStack.getInstance().refreshAll();
    }

    @Override
    public void onPayFailed() {
        CommonUtils.showToast("支付失败", false);
    }


    @Override
    public void onPayMessage(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            CommonUtils.showToast(errorMsg, false);
        }
    }

    @Override
    public void onPayCancel() {
        CommonUtils.showToast("支付已取消", false);
    }

    @Override
    public String getPayType() {
        return PAY_TYPE;
    }

    /**
     * Returns a fixed wait message rather than a channel identifier; it is the same text for every
     * payment.
     */
    @Override
    public String getPayChannel() {
        return "支付中，请稍后...";
    }
}
