/*
 * Keeps one lazily created instance that remembers the home activity and starts the push service
 * on its behalf. register stores the activity in a WeakReference so the manager does not keep it
 * alive, and initialize starts the service only while that activity exists and is not finishing,
 * the push setting is enabled and both push switches are on.
 */
package com.tallatix.android.component.service;

import android.app.Activity;
import android.content.Context;

import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.service.Server;

import java.lang.ref.WeakReference;

/**
 * 应用后台服务的管理：首页登记后，按设置启动推送服务
 */
public class ServiceManager {

    private static volatile ServiceManager sInstance;

    private WeakReference<Activity> mHost;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (ServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new ServiceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登记首页，服务随首页启动
     */
    public synchronized void register(Activity host) {
        mHost = new WeakReference<>(host);
    }

    /**
     * 首页仍在时启动推送服务（已在运行时只重新排定检查时间）；可在后台线程调用
     */
    public void initialize(Context context) {
        Activity host;
        synchronized (this) {
            // Only reading the reference is locked; the checks and Server.start run outside the
            // lock.
            host = mHost == null ? null : mHost.get();
        }
        if (host == null || host.isFinishing()) {
            return;
        }
        if (!CommonUtils.isPushSettingEnabled()) {
            return;
        }
        boolean pushOn = PreferenceUtils.getBoolean("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT)
                && PreferenceUtils.getBoolean("isPushActivityOnKey", PreferenceUtils.PUSH_ACTIVITY_DEFAULT);
        if (pushOn) {
            // The interval falls back to 3600000 ms, one hour, when no value was saved.
            Server.start(context.getApplicationContext(), 0, PreferenceUtils.getLong("pushTimeSpace", 3600000L));
        }
    }
}
