/*
 * Billing stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask; the real one is served as
 * com.alipay.sdk:alipaysdk-android:15.8.40), kept so that it answers unpaid. Nothing is paid here: payV2 records the order and answers as Alipay does when the user
 * backs out ("6001"). Only a test's own call to setNextResultStatus can make the next answer
 * another status, such as "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {

    public static final String STATUS_CANCELLED = "6001";

    private static final List<String> sOrders = new ArrayList<>();
    private static String sNextResultStatus = STATUS_CANCELLED;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status;
        synchronized (PayTask.class) {
            sOrders.add(orderInfo);
            status = sNextResultStatus;
            sNextResultStatus = STATUS_CANCELLED;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_CANCELLED.equals(status) ? "用户中途取消" : "");
        return result;
    }

    // ---- for tests ----

    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    public static synchronized List<String> getRecordedOrders() {
        return new ArrayList<>(sOrders);
    }

    public static synchronized void reset() {
        sOrders.clear();
        sNextResultStatus = STATUS_CANCELLED;
    }
}
