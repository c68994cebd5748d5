/*
 * Builds OkHttp client builders with fixed timeouts and one interceptor. The interceptor adds to
 * every outgoing request the User-Agent, the ClientInfo headers for that URL and, when a session
 * exists, a sessionid cookie. The session id is read again for each request, so login or logout
 * takes effect without building a new client.
 */
package com.tallatix.android.common.net.client;

import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.model.json.BaseBeen;
import com.tallatix.android.network.header.ClientInfo;
import com.tallatix.android.network.header.UserAgentProvider;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 主接口用的 OkHttp 客户端：与 ApiClient 相同的超时和请求头（User-Agent、X-Client），
 * 有会话时带上 sessionid Cookie
 */
public class HttpClientFactory {

    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 20;

    private HttpClientFactory() {
    }

    /**
     * @param request 发起请求的数据对象，可为 null；客户端配置与它无关
     */
    public static OkHttpClient.Builder newClientBuilder(BaseBeen request) {
        // Writes share the 20-second read limit. Callers get the builder back, so they can still
        // add settings before build().
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    // header() replaces any value with the same name, so the User-Agent and
                    // ClientInfo headers override ones the caller set. The Cookie below is added
                    // only when the request has none.
                    Request.Builder builder = original.newBuilder()
                            .header("User-Agent", UserAgentProvider.getUserAgent());
                    for (Map.Entry<String, String> header : ClientInfo.getHeaders(original.url().toString()).entrySet()) {
                        builder.header(header.getKey(), header.getValue());
                    }
                    String sessionId = getSessionId();
                    if (!TextUtils.isEmpty(sessionId) && original.header("Cookie") == null) {
                        builder.header("Cookie", "sessionid=" + sessionId);
                    }
                    return chain.proceed(builder.build());
                });
    }

    /**
     * Any failure while reading the session, such as no Application instance yet, yields null, and
     * then no cookie is added.
     */
    private static String getSessionId() {
        try {
            return ApplicationData.instance.getDataManager().getSessionId();
        } catch (Exception e) {
            return null;
        }
    }
}
