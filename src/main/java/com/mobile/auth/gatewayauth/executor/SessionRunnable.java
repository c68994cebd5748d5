/*
 * Packages an AuthSession, its owning AuthExecutor and two string values into a Runnable. The
 * native run() does the work. The fields are final and set once in the constructor, so they are
 * fixed before the job is submitted.
 */
package com.mobile.auth.gatewayauth.executor;

import com.mobile.auth.gatewayauth.model.AuthSession;

final class SessionRunnable implements Runnable {

    final AuthExecutor executor;
    final AuthSession session;
    final String firstValue;
    final String secondValue;

    static {
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }

    SessionRunnable(AuthExecutor executor, AuthSession session, String firstValue, String secondValue) {
        this.executor = executor;
        this.session = session;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final native void run();
}
