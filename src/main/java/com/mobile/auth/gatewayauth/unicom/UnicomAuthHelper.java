/*
 * A carrier-specific authentication helper built on AuthBase. The private constructor fills the
 * inherited context, callback, credential and auth type fields and obtains a UniAuthHelper for the
 * context. It then sets the vendor tag and calls the native a() setup. The other entry points are
 * native methods from the loaded library. On failure, onAuthFailed completes the shared session
 * record, hands it to AuthExecutor, and reports to either the listener or the callback.
 */
package com.mobile.auth.gatewayauth.unicom;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.AuthBase;
import com.mobile.auth.gatewayauth.AuthListener;
import com.mobile.auth.gatewayauth.ResultCallback;
import com.mobile.auth.gatewayauth.executor.AuthExecutor;
import com.mobile.auth.gatewayauth.model.AuthFailure;
import com.mobile.auth.gatewayauth.utils.TimeUtils;
import com.unicom.xiaowo.login.UniAuthHelper;

public class UnicomAuthHelper extends AuthBase {

    /**
     * The constructor is private, so instances can only be created inside this class, such as by
     * the native factory a(...).
     */
    private static UnicomAuthHelper instance;

    private com.unicom.xiaowo.login.a_2 loginHelper;
    private com.unicom.xiaowo.login.b_2 loginListener;
    private UniAuthHelper authHelper;

    static {
        // The library must be loaded before the constructor calls the native a().
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
        instance = null;
    }

    private UnicomAuthHelper(Context context, ResultCallback callback, String appId, String appSecret, int authType) {
        this.context = context;
        this.callback = callback;
        this.appId = appId;
        this.appSecret = appSecret;

        // The UniAuthHelper is fetched before a() runs, so the native setup can use it.
        authHelper = UniAuthHelper.getInstance(this.context);
        this.authType = authType;
        vendorTag = "cu_xw";
        a();
    }

    /**
     * Records the failed session, then reports the failure either to the listener
     * (action type 4) or as a JSON result to the callback.
     */
    private void onAuthFailed(String reason, String code, String message) {
        session.setEndTime(TimeUtils.now());
        // The elapsed time is the current epoch milliseconds minus the parsed start time. For
        // example, a start of 2000 and a current time of 2300 stores "300".
        session.setCostTime(String.valueOf(System.currentTimeMillis() - TimeUtils.parseTime(session.getStartTime())));
        session.setSuccess(false);
        session.setFailReason(reason);
        // The session is submitted before either reporting path, so it is recorded whichever
        // channel receives the failure.
        AuthExecutor.a(context).a(session);
        // Action type 4 reports only the reason, under the label "CUCC". The code and message are
        // ignored on this path.
        if (actionType == 4) {
            listener.onFailure("CUCC", reason);
            return;
        }
        // For every other action type, the code and message are wrapped with the "cu_xw" vendor
        // tag and passed to the callback as JSON.
        AuthFailure failure = new AuthFailure();
        failure.setVendor(vendorTag);
        failure.setCode(code);
        failure.setMessage(message);
        callback.onFailure(JSON.toJSONString(failure));
    }

    public static native UnicomAuthHelper a(Context context, ResultCallback callback, String appId, String appSecret, int authType);

    @Override
    public final native void a();

    @Override
    public final native void a(String scene);

    @Override
    public final native void a(String scene, int timeout, AuthListener listener);

    @Override
    public final native void b(String accessCode);

    @Override
    public final native void c();

    @Override
    public final native void c(String value);
}
