/*
 * Holds the callback that waits for a payment result, plus the values to hand it on failure or
 * success.
 */
package com.tallatix.android.common.manager;

import com.tallatix.android.model.CallBackInterface;

/**
 * 等待 QQ 钱包支付结果的回调及其参数（失败、成功时回传给回调的值）
 */
public class UserDataManager {

    private CallBackInterface mPayCallback;
    private final PayCallbackParams mPayCallbackParams = new PayCallbackParams();

    public CallBackInterface getPayCallback() {
        return mPayCallback;
    }

    public PayCallbackParams getPayCallbackParams() {
        return mPayCallbackParams;
    }

    /**
     * Resets the params to empty strings rather than null, so the getters keep returning non-null.
     * The params object is final, so anyone holding it sees the reset.
     */
    public void clearPayCallback() {
        mPayCallback = null;
        mPayCallbackParams.failedParam = "";
        mPayCallbackParams.successParam = "";
    }

    public static class PayCallbackParams {
        private String failedParam = "";
        private String successParam = "";

        public String getFailedParam() {
            return failedParam;
        }

        public String getSuccessParam() {
            return successParam;
        }
    }
}
