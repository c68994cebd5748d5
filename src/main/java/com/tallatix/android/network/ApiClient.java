/*
 * Owns the single Retrofit instance for the main API and a per-interface cache of the service
 * proxies it makes. build() sets up an OkHttp client whose interceptor stamps the identity headers
 * on every request, then points Retrofit at the base URL with its host swapped for the resolved
 * one. rebuild() drops the cache and runs build() again so later create() calls use the new
 * address. Proxies fetched before a rebuild still point at the old Retrofit, so callers holding
 * one must fetch it again.
 */
package com.tallatix.android.network;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.network.header.ClientInfo;
import com.tallatix.android.network.header.UserAgentProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 主接口的 Retrofit 客户端（单例）。地址取自 CommonUtils.getBaseUrl() 经 HttpDNS 解析，地址变化后 rebuild()
 */
public class ApiClient {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    public static volatile ApiClient instance;

    /**
     * Replaced on each rebuild; read only inside synchronized create.
     */
    private Retrofit mRetrofit;
    /**
     * One proxy per interface class, valid only for the current mRetrofit, which is why rebuild
     * clears it.
     */
    private final Map<Class<?>, Object> mApis = new HashMap<>();

    private ApiClient() {
        build();
    }

    public static ApiClient getInstance() {
        // The first check skips locking once set; the second, under the lock, stops two threads
        // that both saw null from building twice.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    private void build() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The User-Agent is set first and the ClientInfo headers after it; header()
                    // replaces any value of the same name, so a User-Agent from ClientInfo would
                    // win.
                    Request.Builder builder = chain.request().newBuilder()
                            .header("User-Agent", UserAgentProvider.getUserAgent());
                    // The headers are looked up per request from its full URL, so they can differ
                    // from one endpoint to another.
                    for (Map.Entry<String, String> header : ClientInfo.getHeaders(chain.request().url().toString()).entrySet()) {
                        builder.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        // Retrofit rejects a base URL that does not end in a slash, so the value from
        // resolvedBaseUrl must keep it.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(resolvedBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 主接口地址，主机换成 HttpDNS 选出的地址（调试地址打开时 resolveHost 原样返回）
     */
    private static String resolvedBaseUrl() {
        String host = CommonUtils.getApiHost();
        // String.replace changes every match; if the base URL does not contain "://" plus the
        // host, it is returned unchanged, and a host H that resolves to R turns "://H" into
        // "://R".
        return CommonUtils.getBaseUrl().replace("://" + host,
                "://" + ApplicationData.instance.getApiSource().resolveHost(host));
    }

    /**
     * 接口地址变化（切换服务器、HttpDNS 选出新地址）后重建
     */
    public synchronized void rebuild() {
        // Cleared before the new build so no proxy from the old Retrofit is returned afterwards.
        mApis.clear();
        build();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T create(Class<T> api) {
        // Synchronized, so concurrent callers for the same interface share one proxy, and a
        // rebuild cannot swap mRetrofit halfway through.
        Object service = mApis.get(api);
        if (service == null) {
            service = mRetrofit.create(api);
            mApis.put(api, service);
        }
        return (T) service;
    }

    /**
     * Same as create.
     */
    public <T> T getApi(Class<T> api) {
        return create(api);
    }
}
