/*
 * Static helper that hands a route path and the calling activity to
 * ActionDispatcher.handleRouterUrl, changing neither.
 */
package com.tallatix.android.component.router;

import android.app.Activity;

/**
 * 按路由路径跳转，路径可带参数，如 /activity/video_task?from=1
 */
public class RouterUtils {

    private RouterUtils() {
    }

    /**
     * 补上 tdrouter 前缀后交给 ARouter，经过登录拦截
     */
    public static void navigate(String path, Activity activity) {
        ActionDispatcher.handleRouterUrl(path, activity);
    }
}
