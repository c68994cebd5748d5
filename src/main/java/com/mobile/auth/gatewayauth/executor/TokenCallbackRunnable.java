/*
 * Carries a token string together with the AuthRequestTask and AuthExecutor it belongs to, in one
 * Runnable. The native run() consumes all three. Every field is final and set only in the
 * constructor.
 */
package com.mobile.auth.gatewayauth.executor;

import com.mobile.auth.gatewayauth.AuthRequestTask;

final class TokenCallbackRunnable implements Runnable {


    final AuthExecutor executor;
    final String token;
    final AuthRequestTask callback;

    static {
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }

    TokenCallbackRunnable(AuthExecutor executor, String token, AuthRequestTask callback) {
        this.executor = executor;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final native void run();
}
