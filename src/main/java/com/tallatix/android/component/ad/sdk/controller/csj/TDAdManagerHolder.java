/*
 * Initialises TTAdSdk at most once per app id and hands out TTAdNative loaders. getInstance runs
 * the synchronized init on every call, so a repeated id returns at once, while a different id
 * rebuilds the config, re-initialises the SDK and records that id. The constructor is private, so
 * createAdNative can only be reached through the instance getInstance returns, and the SDK has
 * therefore been initialised before any loader is created.
 */
package com.tallatix.android.component.ad.sdk.controller.csj;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tallatix.android.component.ad.sdk.utils.TDDeviceInfoUtil;
import com.tallatix.android.component.log.core.Logger;

/**
 * 穿山甲 SDK 初始化入口：同一 appId 只初始化一次，appId 变化时按新的 appId 重新初始化
 */
public class TDAdManagerHolder {

    private static final TDAdManagerHolder INSTANCE = new TDAdManagerHolder();

    /**
     * The app id of the last successful init; it is null until then and is read and written only
     * inside the synchronized init.
     */
    private String initializedAppId;

    private TDAdManagerHolder() {
    }

    public static TDAdManagerHolder getInstance(Context context, String appId) {
        INSTANCE.init(context, appId);
        return INSTANCE;
    }

    private synchronized void init(Context context, String appId) {
        // TextUtils.equals treats two nulls as equal, so a first call with a null appId
        // initialises nothing.
        if (TextUtils.equals(initializedAppId, appId)) {
            return;
        }
        // Prefers the long-lived application context and falls back to the given context when
        // there is none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(false)
                .appName(TDDeviceInfoUtil.getAppName(appContext))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
        TTAdSdk.init(appContext, config);
        // This is set only after TTAdSdk.init returns, so if init throws, the next call with the
        // same id tries again.
        initializedAppId = appId;
        Logger.info("Csj ad sdk init, app id: " + appId);
    }

    /**
     * 广告加载对象，context 需为展示广告的 Activity
     */
    public TTAdNative createAdNative(Context context) {
        // Uses the SDK's global ad manager, which init has already configured for the current app
        // id.
        return TTAdSdk.getAdManager().createAdNative(context);
    }
}
