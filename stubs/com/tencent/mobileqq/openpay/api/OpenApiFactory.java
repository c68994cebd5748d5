/*
 * Stand-in for the closed QQ wallet open-pay SDK (com.tencent.mobileqq.openpay.api.OpenApiFactory
 * and the IOpenApi it hands out), which no package registry serves. Nothing is paid here.
 *
 * QQ counts as installed only when the package com.tencent.mobileqq is. execApi, as mobile QQ
 * would, answers by opening the request's callbackScheme; handleIntent turns that answer into a
 * PayResponse. The answer is "cancelled" (retCode -1); only a test's own
 * call to setNextPayResult can make the next answer "paid" (0) or another failure code.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int RET_CANCEL = -1;

    private static final String EXTRA_RESPONSE = "com.tencent.mobileqq.openpay.stub.RESPONSE";
    private static final String EXTRA_RET_CODE = "retCode";
    private static final String EXTRA_SERIAL_NUMBER = "serialNumber";

    private static int sNextRetCode = RET_CANCEL;

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new OpenApi(context);
    }

    // ---- for tests ----

    public static synchronized void setNextPayResult(int retCode) {
        sNextRetCode = retCode;
    }

    public static synchronized void reset() {
        sNextRetCode = RET_CANCEL;
    }

    private static synchronized int takeNextRetCode() {
        int retCode = sNextRetCode;
        sNextRetCode = RET_CANCEL;
        return retCode;
    }

    private static final class OpenApi implements IOpenApi {

        private final Context mContext;

        OpenApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            if (intent == null || listener == null || !intent.getBooleanExtra(EXTRA_RESPONSE, false)) {
                return false;
            }
            PayResponse response = new PayResponse();
            response.retCode = intent.getIntExtra(EXTRA_RET_CODE, RET_CANCEL);
            response.serialNumber = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
            listener.onOpenResponse(response);
            return true;
        }

        @Override
        public boolean isMobileQQInstalled() {
            if (mContext == null) {
                return false;
            }
            try {
                mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return "pay".equals(apiName) && isMobileQQInstalled();
        }

        @Override
        public boolean execApi(PayApi api) {
            if (api == null || !api.checkParams() || !isMobileQQInstalled()) {
                return false;
            }
            int retCode = takeNextRetCode();
            Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"));
            answer.putExtra(EXTRA_RESPONSE, true);
            answer.putExtra(EXTRA_RET_CODE, retCode);
            answer.putExtra(EXTRA_SERIAL_NUMBER, api.serialNumber);
            answer.setPackage(mContext.getPackageName());
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(answer);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }
}
