/*
 * Static entry that passes a route path and its activity straight to RouterUtils.navigate.
 */
package com.tallatix.android.component.router;

import android.app.Activity;

/**
 * 页面跳转入口，path 为路由路径（可带参数）
 */
public class RouterNavigator {

    private RouterNavigator() {
    }

    public static void navigate(String path, Activity activity) {
        RouterUtils.navigate(path, activity);
    }
}
