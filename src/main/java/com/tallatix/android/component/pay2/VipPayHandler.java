/*
 * Handles the outcomes of payments of type ext_vip_pay, showing a membership-worded toast for each
 * outcome. Success and cancel also report analytics events. Success additionally closes browser
 * screens, refreshes all screens and posts a string event on the default EventBus.
 */
package com.tallatix.android.component.pay2;

import android.text.TextUtils;

import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.pay.PayCallback;
import com.tallatix.android.component.analytics.event.EventTracker;

import org.greenrobot.eventbus.EventBus;

public class VipPayHandler implements PayCallback {

    public static final String PAY_TYPE = "ext_vip_pay";

    @Override
    public void onPayError(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            CommonUtils.showToast(errorMsg, false);
        }
    }

    @Override
    public void onPaySuccess() {
        CommonUtils.showToast("会员开通成功", false);
        EventTracker.reportEvent("kaiTongVIP_pay");
        ActivityStack.getInstance().closeBrowsers();
        ActivityStack.getInstance().refreshAll();
        // Posted last, after the close and refresh calls, so EventBus subscribers for this string
        // hear of the membership only after the screens were asked to refresh.
        EventBus.getDefault().post("event_member_chapters_get_member_success");
    }

    @Override
    public void onPayFailed() {
        CommonUtils.showToast("开通会员失败", false);
    }


    @Override
    public void onPayMessage(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            CommonUtils.showToast(errorMsg, false);
        }
    }

    @Override
    public void onPayCancel() {
        CommonUtils.showToast("开通会员已取消", false);
        // Cancel is reported under its own event name, so the analytics can tell it apart from the
        // success event.
        EventTracker.reportEvent("kaiTongVIP_back");
    }

    @Override
    public String getPayType() {
        return PAY_TYPE;
    }

    @Override
    public String getPayChannel() {
        return "支付中，请稍后...";
    }
}
