/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's
 * com.mobile.auth.gatewayauth.PhoneNumberAuthHelper (one-tap login with the SIM's number), which no
 * package registry serves. There is no carrier gateway on this machine, so one-tap login is not
 * available: the environment check says so, and getLoginToken answers through the listener's
 * failure (b) on the main thread, never with a token. Nothing is sent anywhere.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.d.c_2;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    public static final String CODE_UNAVAILABLE = "-1";
    public static final String MSG_UNAVAILABLE = "一键登录不可用：没有运营商网关";

    private static PhoneNumberAuthHelper sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private o mListener;
    private boolean mDebugMode;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, o listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public c_2 checkAuthEnvEnable() {
        return new c_2(CODE_UNAVAILABLE, MSG_UNAVAILABLE);
    }

    public void getLoginToken(int timeout) {
        final o listener = mListener;
        if (listener == null) {
            return;
        }
        final String result = failure();
        mMainHandler.post(() -> {
            // onDestroy 之后不再回调
            if (mListener == listener) {
                listener.b(result);
            }
        });
    }

    public void onDestroy() {
        mListener = null;
    }

    private static String failure() {
        try {
            return new JSONObject().put("code", CODE_UNAVAILABLE).put("msg", MSG_UNAVAILABLE).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
