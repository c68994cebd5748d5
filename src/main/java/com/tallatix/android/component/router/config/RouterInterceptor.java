/*
 * Declares bit flags for pages that need a login or a bound phone number, and a fixed map from
 * route path to those flags. hasFlag needs every bit of the flag asked for, so a page with flags 2
 * fails a check for 4 and also for 6; paths missing from the map always fail.
 */
package com.tallatix.android.component.router.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 路由拦截配置：需要登录或绑定手机号才能进入的页面
 */
public class RouterInterceptor {

    /**
     * 必须登录
     */
    public static final int FLAG_LOGIN = 2;
    /**
     * 必须绑定手机号
     */
    public static final int FLAG_BIND = 4;

    private RouterInterceptor() {
    }

    /**
     * 页面路径与拦截标志，标志与该页面 @Route 的 extras 一致，可按位组合
     */
    public static class RouterInterceptorFlags {

        private static final Map<String, Integer> INTERCEPT_ROUTES;

        static {
            Map<String, Integer> routes = new HashMap<>();
            // the @Route extras of BoundPhoneActivity, ChangePasswordActivity, UserProfileActivity
            routes.put("/activity/bound_account", FLAG_LOGIN);
            routes.put("/activity/reset_password", FLAG_LOGIN);
            routes.put("/activity/predilection_user_profile", FLAG_LOGIN);
            // Wrapped as unmodifiable, so the map handed out by getInterceptRoutes cannot be
            // changed by callers.
            INTERCEPT_ROUTES = Collections.unmodifiableMap(routes);
        }

        private RouterInterceptorFlags() {
        }

        public static Map<String, Integer> getInterceptRoutes() {
            return INTERCEPT_ROUTES;
        }

        public static boolean hasFlag(String path, int flag) {
            Integer flags = INTERCEPT_ROUTES.get(path);
            return flags != null && (flags & flag) == flag;
        }
    }
}
