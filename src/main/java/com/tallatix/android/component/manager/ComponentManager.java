/*
 * Holds one lazily created instance that starts app components: init sets up ARouter once, start
 * refreshes location and asks for an ad sync, and refresh binds the push alias to the current
 * username. init is synchronized and guarded by a flag, while start and refresh do their work on
 * every call.
 */
package com.tallatix.android.component.manager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.location.LocationHelper;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.sync.SyncHelper;

/**
 * 各组件的初始化与启动：启动页初始化路由，启动位置与广告同步；用户信息更新后刷新与账号相关的组件
 */
public class ComponentManager {

    private static final String TAG = "ComponentManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ComponentManager sInstance;

    private boolean mInitialized;

    private ComponentManager() {
    }

    public static ComponentManager getInstance() {
        if (sInstance == null) {
            synchronized (ComponentManager.class) {
                if (sInstance == null) {
                    sInstance = new ComponentManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化路由（ARouter），只做一次
     */
    public synchronized void init() {
        if (mInitialized) {
            return;
        }
        // The flag is set before ARouter.init, so a call that throws is only logged and later
        // calls do not try again.
        mInitialized = true;
        if (ApplicationData.debugEnabled) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        try {
            ARouter.init(ApplicationData.instance);
        } catch (RuntimeException e) {
            Logger.error(TAG, "Router init failed: " + e.getMessage());
        }
    }

    /**
     * 读取最近位置（广告请求用），请求同步本地广告
     */
    public void start() {
        LocationHelper.getInstance().update(ApplicationData.instance);
        SyncHelper.requestSync(ApplicationData.instance);
    }

    /**
     * 用户信息更新后，把推送别名绑定到当前账号
     */
    public void refresh() {
        // The username is read through getDataManager and getUserInfo with no null checks on the
        // way.
        DialogHelper.updatePushAlias(ApplicationData.instance.getDataManager().getUserInfo().getUsername());
    }
}
