/*
 * A lazily shared executor that receives auth sessions and request tasks through its native a(...)
 * overloads. Its work is meant for the fixed thread pool, with the runnable classes in this
 * package carrying each job's arguments.
 */
package com.mobile.auth.gatewayauth.executor;

import android.content.Context;

import com.mobile.auth.gatewayauth.AuthRequestTask;
import com.mobile.auth.gatewayauth.model.AuthSession;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthExecutor {

    /**
     * The field is volatile, so a singleton stored by one thread becomes visible to the others.
     */
    private static volatile AuthExecutor instance;

    /**
     * The pool has a fixed size of five, so at most five jobs run at once and any extra jobs wait
     * in the queue.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(5);

    private Context context;

    static {
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }

    private AuthExecutor(Context context) {
        this.context = context;
    }

    public static native AuthExecutor a(Context context);

    private static native boolean b(String value);

    private synchronized native void c(String value);

    public final native void a(AuthSession session);

    public final native void a(AuthSession session, String sdkVersion, String appId);

    public final native void a(AuthRequestTask callback);

    public final native void a(AuthRequestTask callback, String authBodyString);
}
