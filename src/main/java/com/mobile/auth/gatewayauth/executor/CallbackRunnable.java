/*
 * Binds an AuthRequestTask to its AuthExecutor so the pair can be passed around as one Runnable.
 * The work itself happens in the native run().
 */
package com.mobile.auth.gatewayauth.executor;

import com.mobile.auth.gatewayauth.AuthRequestTask;

final class CallbackRunnable implements Runnable {

    final AuthExecutor executor;
    final AuthRequestTask callback;

    static {
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }

    CallbackRunnable(AuthExecutor executor, AuthRequestTask callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final native void run();
}
