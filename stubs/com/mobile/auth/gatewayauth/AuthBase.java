/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.AuthBase, the
 * base of the carrier helpers in ctcc/ and unicom/, which no package registry serves. It holds the
 * state those helpers use; their work is native code of the SDK, which is not here.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.AuthSession;

public abstract class AuthBase {

    protected Context context;
    protected ResultCallback callback;
    protected AuthListener listener;
    protected String appId;
    protected String appSecret;
    protected int authType;
    /**
     * 4 时失败只告诉 listener
     */
    protected int actionType;
    protected String vendorTag;
    protected AuthSession session = new AuthSession();

    public abstract void a();

    public abstract void a(String scene);

    public abstract void a(String scene, int timeout, AuthListener listener);

    public abstract void b(String accessCode);

    public abstract void c();

    public abstract void c(String value);
}
