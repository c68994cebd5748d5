/*
 * Builds the ad server's base address and its endpoint URLs. A non-blank preference value
 * overrides the bundled string resource. The result is then normalized to carry a scheme and no
 * trailing slash, so each getter can append its path directly.
 */
package com.dordevel.ffadsdk.Common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordevel.ffadsdk.AdApp;
import com.dordevel.ffadsdk.R;

/**
 * 广告服务器地址。默认取资源 R.string.ffadsdk_server_url，偏好 ffadsdk_config/ad_server_url
 * 非空时以偏好为准（调试与测试用）。
 */
public class UrlConfig {

    public static final String PREFS_NAME = "ffadsdk_config";
    public static final String KEY_SERVER_URL = "ad_server_url";

    /** 广告位列表 */
    private static final String PATH_ADS = "/sdk/ads";
    /** 调用结果上报 */
    private static final String PATH_CALL = "/sdk/call";
    /** 广告源事件上报 */
    private static final String PATH_EVENT = "/sdk/event";
    /** 错误上报 */
    private static final String PATH_ERROR = "/sdk/error";

    private UrlConfig() {
    }

    /**
     * 服务器地址，如 http://127.0.0.1:8080，结尾不带 /；没有 Context 时为 ""
     */
    public static String getServerUrl(Context context) {
        // Falls back to the application context, so callers without a Context, such as getAdUrl,
        // still get an address.
        if (context == null) {
            context = AdApp.getContext();
        }
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String url = sp.getString(KEY_SERVER_URL, null);
        // A missing, empty or whitespace-only preference falls back to the resource.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            url = context.getString(R.string.ffadsdk_server_url);
        }
        url = url.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // Strips every trailing slash so that adding "/sdk/call" never gives a double slash.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * 调用结果上报地址（参数 adid、cid、ctype、ctime、idx 由调用方拼接）
     */
    public static String getAdUrl() {
        return getServerUrl(null) + PATH_CALL;
    }

    public static String getAdListUrl(Context context) {
        return getServerUrl(context) + PATH_ADS;
    }

    public static String getEventUrl(Context context) {
        return getServerUrl(context) + PATH_EVENT;
    }

    public static String getErrorUrl(Context context) {
        return getServerUrl(context) + PATH_ERROR;
    }
}
