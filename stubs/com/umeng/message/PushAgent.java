/*
 * Stand-in for the closed Umeng push SDK (com.umeng.message.PushAgent), which no package registry
 * serves. It has only the members this project calls. There is no push channel here: it registers
 * nothing and sends nothing. register and the alias calls answer "not available", and no device
 * token is ever given out. A test can hand a custom message to the installed handler with
 * deliverCustomMessage.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    public static final String ERROR_CODE = "-1";
    public static final String ERROR_MESSAGE = "push service not available";

    private static PushAgent sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler mMessageHandler;
    private boolean mEnabled = true;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context == null ? null : context.getApplicationContext());
        }
        return sInstance;
    }

    public void register(final IUmengRegisterCallback callback) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onFailure(ERROR_CODE, ERROR_MESSAGE));
        }
    }

    /**
     * 没有注册，设备号总是空
     */
    public String getRegistrationId() {
        return "";
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void onAppStart() {
    }

    public void enable(final IUmengCallback callback) {
        synchronized (this) {
            mEnabled = true;
        }
        if (callback != null) {
            mMainHandler.post(callback::onSuccess);
        }
    }

    public void disable(final IUmengCallback callback) {
        synchronized (this) {
            mEnabled = false;
        }
        if (callback != null) {
            mMainHandler.post(callback::onSuccess);
        }
    }

    public void addAlias(String alias, String type, final UTrack.ICallBack callback) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onMessage(false, ERROR_MESSAGE));
        }
    }

    public void deleteAlias(String alias, String type, final UTrack.ICallBack callback) {
        if (callback != null) {
            mMainHandler.post(() -> callback.onMessage(false, ERROR_MESSAGE));
        }
    }

    // ---- for tests ----

    /**
     * Hands a custom message to the handler the app installed, as the push channel would.
     */
    public void deliverCustomMessage(UMessage message) {
        UmengMessageHandler handler = mMessageHandler;
        if (handler != null) {
            handler.dealWithCustomMessage(mContext, message);
        }
    }

    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    public static synchronized void reset() {
        sInstance = null;
    }
}
