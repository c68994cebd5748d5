/*
 * Fetches the placement list for an app with one JSON POST that HttpHelper sends along with device
 * info, then parses the reply into an AdListResponse. A requester keeps only the callback of its
 * latest request. Success, failure and cache fallback all end in deliver or onFailed, and both
 * check the cancelled flag and the callback before calling out. The cache lives in
 * SharedPreferences and is read only when a request fails.
 */
package com.dordevel.ffadsdk.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dordevel.ffadsdk.Common.config.UrlConfig;
import com.dordevel.ffadsdk.Common.handler.HttpHelper;
import com.dordevel.ffadsdk.Common.handler.ResponseCallback;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.callback.AdListCallback;
import com.dordevel.ffadsdk.ad.model.AdListResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向 FF 广告服务器请求广告位列表（POST JSON：appid、adid 加设备信息）。
 * 开启缓存时，成功的响应按 cacheKey 保存；网络失败时用同一应用的缓存响应兜底。
 */
public class AdRequester {

    /** 网络或服务器错误 */
    public static final int ERROR_REQUEST = 10003;
    /** 响应不是合法的 JSON */
    public static final int ERROR_PARSE = 10004;

    /**
     * One private preferences file is shared by every requester, and entries in it are told apart
     * only by cacheKey.
     */
    private static final String CACHE_PREFS = "ffadsdk_cache";

    private final Context context;
    private final boolean cacheEnabled;
    private final String cacheKey;
    private AdListCallback callback;
    /**
     * cancel sets this and requestAds clears it, so the same instance can start a new request
     * after being cancelled.
     */
    private boolean cancelled;

    public AdRequester(Context context) {
        this(context, false, null);
    }

    /**
     * @param cacheEnabled 是否缓存响应
     * @param cacheKey     缓存键，为空时不缓存
     */
    public AdRequester(Context context, boolean cacheEnabled, String cacheKey) {
        this.context = context;
        // Caching needs both the flag and a non-empty key; with an empty key, saveCache and
        // loadCache do nothing and failures go straight to the callback.
        this.cacheEnabled = cacheEnabled && !TextUtils.isEmpty(cacheKey);
        this.cacheKey = cacheKey;
    }

    public void requestAds(final String appId, final String placementId, AdListCallback callback) {
        this.callback = callback;
        this.cancelled = false;
        JSONObject body = new JSONObject();
        try {
            body.put("appid", appId);
            body.put("adid", placementId);
            HttpHelper.postJsonWithDeviceInfo(context, UrlConfig.getAdListUrl(context), new ResponseCallback() {
                @Override
                public void onResult(String result) {
                    AdListResponse response;
                    try {
                        response = AdListResponse.parse(result);
                    } catch (JSONException e) {
                        Logger.error("广告列表解析失败 " + e.getMessage());
                        onFailed(appId, new FFAdError(ERROR_PARSE, "广告列表解析失败"));
                        return;
                    }
                    // The reply is saved only after it parses, so unparsable text never replaces
                    // an earlier good reply.
                    saveCache(result);
                    deliver(response);
                }

                @Override
                public void onError(Exception e) {
                    Logger.error("广告列表请求失败 " + e.getMessage());
                    onFailed(appId, new FFAdError(ERROR_REQUEST, "广告请求失败：" + e.getMessage()));
                }
            }, body);
        } catch (JSONException e) {
            // A failure while building the request body takes the same failure route, including
            // the cache fallback.
            onFailed(appId, new FFAdError(ERROR_REQUEST, "广告请求失败：" + e.getMessage()));
        }
    }

    /**
     * 取消后不再回调
     */
    public void cancel() {
        // Dropping the callback releases the caller's listener; any reply that arrives later stops
        // at the checks in deliver and onFailed.
        cancelled = true;
        callback = null;
    }

    private void onFailed(String appId, FFAdError error) {
        AdListResponse cached = loadCache();
        // A cached reply is used only when its appid equals the requested one; the placement id is
        // not compared.
        if (cached != null && TextUtils.equals(appId, cached.getAppId())) {
            Logger.info("广告列表使用缓存 " + cacheKey);
            // The fallback replaces the error completely: the caller gets onResponse with the
            // cached list, not onError.
            deliver(cached);
            return;
        }
        if (!cancelled && callback != null) {
            callback.onError(error);
        }
    }

    private void deliver(AdListResponse response) {
        if (!cancelled && callback != null) {
            callback.onResponse(response);
        }
    }

    private void saveCache(String text) {
        if (!cacheEnabled) {
            return;
        }
        prefs().edit().putString(cacheKey, text).apply();
    }

    private AdListResponse loadCache() {
        if (!cacheEnabled) {
            return null;
        }
        String text = prefs().getString(cacheKey, null);
        // A missing, empty or unparsable stored text yields null, which makes onFailed report the
        // original error.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return AdListResponse.parse(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE);
    }
}
