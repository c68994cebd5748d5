/*
 * Static native helpers that read and store AuthSession lists for a Context, and typed key/value
 * entries by file name and key. Saving a session is synchronized on the class, so concurrent saves
 * are serialized.
 */
package com.mobile.auth.gatewayauth.executor;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.AuthSession;

import java.util.List;

public final class SessionStore {

    static {
        System.loadLibrary("alicomphonenumberauthsdk-release_alijtca_plus");
    }

    public static native List<AuthSession> a(Context context);

    public static synchronized native void a(Context context, AuthSession session);

    public static native <T> void a(Context context, String fileName, String key, T value);

    private static native <T> T b(Context context, String fileName, String key, T defaultValue);
}
