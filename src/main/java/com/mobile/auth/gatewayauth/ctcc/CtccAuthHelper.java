/*
 * A carrier-specific authentication helper built on AuthBase. The private constructor fills the
 * inherited context, callback, credential, auth type and vendor tag fields, then calls the native
 * a() setup. The other entry points are native methods from the library loaded in the static
 * block. On failure, onAuthFailed completes the shared session record, hands it to AuthExecutor,
 * and reports to either the listener or the result callback.
 */
package com.mobile.auth.gatewayauth.ctcc;

import android.content.Context;

import cn.com.chinatelecom.gateway.lib.PreCodeListener;
import cn.com.chinatelecom.gateway.lib.o;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.AuthBase;
import com.mobile.auth.gatewayauth.AuthListener;
import com.mobile.auth.gatewayauth.ResultCallback;
import com.mobile.auth.gatewayauth.executor.AuthExecutor;
import com.mobile.auth.gatewayauth.model.AuthFailure;
import com.mobile.auth.gatewayauth.utils.TimeUtils;

public class CtccAuthHelper extends AuthBase {

    /**
     * The constructor is private, so instances can only be created inside this class, such as by
     * the native factory a(...).
     */
    private static CtccAuthHelper instance;

    private PreCodeListener preCodeListener;
    private o gatewayListener;

    static {
        // The library must be loaded before any native method here runs, including the a() call
        // made at the end of the constructor.
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
        instance = null;
    }

    private CtccAuthHelper(Context context, ResultCallback callback, String appId, String appSecret, int authType) {
        this.context = context;
        this.callback = callback;
        this.appId = appId;
        this.appSecret = appSecret;

        this.authType = authType;
        vendorTag = "ct_sjl";
        // This native setup runs last, after every field above has been assigned.
        a();

    }

    /**
     * Records the failed session, then reports the failure either to the listener
     * (action type 4) or as a JSON result to the callback.
     */
    private void onAuthFailed(String reason, String code, String message) {
        session.setEndTime(TimeUtils.now());
        // The elapsed time is the current epoch milliseconds minus the parsed start time. For
        // example, a start of 1000 and a current time of 1450 stores "450".
        session.setCostTime(String.valueOf(System.currentTimeMillis() - TimeUtils.parseTime(session.getStartTime())));
        session.setSuccess(false);
        session.setFailReason(reason);
        // The session is submitted before either reporting path, so it goes to the executor
        // whichever channel receives the failure.
        AuthExecutor.a(context).a(session);
        // Action type 4 reports only the reason, under the label "CTCC". The code and message
        // arguments are not used on this path.
        if (actionType == 4) {
            listener.onFailure("CTCC", reason);
            return;
        }
        // For every other action type, the code and message are wrapped with the "ct_sjl" vendor
        // tag and sent to the callback as JSON.
        AuthFailure failure = new AuthFailure();
        failure.setVendor(vendorTag);
        failure.setCode(code);
        failure.setMessage(message);
        callback.onFailure(JSON.toJSONString(failure));
    }

    public static native CtccAuthHelper a(Context context, ResultCallback callback, String appId, String appSecret, int authType);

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
