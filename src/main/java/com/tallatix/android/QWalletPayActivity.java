/*
 * Receives QQ wallet payment results delivered by intent and routes each one either to the pay
 * manager or to a callback stored in the user data manager. onCreate and onNewIntent both pass the
 * current intent to the open API, which calls onOpenResponse on this activity as its listener. For
 * a PayResponse, the result code selects success, cancel or failure. An order that the pay manager
 * reports as pending is handed to it; otherwise the stored callback receives its success or
 * failure parameter, after which the callback is cleared and the activity finishes.
 */
package com.tallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.pay.PayManager;
import com.tallatix.android.model.CallBackInterface;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class QWalletPayActivity extends Activity implements IOpenApiListener {

    IOpenApi openApi;
    String appId = "YOUR_QQ_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = OpenApiFactory.getInstance(this, appId);
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent() calls return the newest result rather than
        // the one that started the activity.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        // Read once up front: cb[0] is the callback, cb[1] its failure parameter, cb[2] its
        // success parameter.
        Object cb[] = {ApplicationData.instance.getUserDataManager().getPayCallback(),
                ApplicationData.instance.getUserDataManager().getPayCallbackParams().getFailedParam(),
                ApplicationData.instance.getUserDataManager().getPayCallbackParams().getSuccessParam()};  // 回调接口
    	if (baseResponse == null) {
			return ;
		}
        if (baseResponse instanceof PayResponse) {
            PayResponse response = (PayResponse) baseResponse;
            // True when the serial number matches an order the pay manager tracks; then the
            // manager, not the stored callback, handles the outcome.
            boolean callback = PayManager.getInstance().isOrderPending(response.serialNumber);
            switch (response.retCode) {
                case 0:// 支付成功
                {
                    if (callback) {
                        // A tracked order is passed to checkPayResult with its serial number and
                        // the stored callback is not fired.
                        PayManager.getInstance().checkPayResult(response.serialNumber);
                    } else {
                        if (cb[0] != null) {
                            // An empty success parameter skips the refresh, the callback and the
                            // user info refresh.
                            if (!"".equals(cb[2])) {
                            	ActivityStack.getInstance().refreshAll();
                                ((CallBackInterface) cb[0]).callBack(cb[2]);
                                if (ApplicationData.instance.getDataManager() != null) {
                                	ApplicationData.instance.getDataManager().refreshUserInfo();
                                }
                            }
                        }
                    }
                }
                break;
                case -1://用户取消
                {
                    if (callback) {
                        PayManager.getInstance().notifyPayCancel();
                    } else {
                        CommonUtils.showToast(R.string.pay_user_cancel, true);
                        if (cb[0] != null) {
                            if (!"".equals(cb[1])) {
                                ((CallBackInterface) cb[0]).callBack(cb[1]);
                            }
                        }
                    }
                }
                break;
                // Any code other than 0 or -1 counts as failure and, like a cancel, passes the
                // failure parameter.
                default: {
                    if (callback) {
                        PayManager.getInstance().notifyPayFailed();
                    } else {
                        CommonUtils.showToast(R.string.pay_failed, true);
                        if (cb[0] != null) {
                            if (!"".equals(cb[1])) {
                                ((CallBackInterface) cb[0]).callBack(cb[1]);
                            }
                        }
                    }
                }
                break;
            }
            // Runs for every PayResponse whatever the code; other response types leave the
            // callback in place and the activity open.
            ApplicationData.instance.getUserDataManager().clearPayCallback();
            finish();
        }
    }
}
