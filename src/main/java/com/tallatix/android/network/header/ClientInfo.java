/*
 * Builds the headers sent with each request. X-Client is one string of semicolon-separated
 * key=value pairs giving the app version, channel, OS version and device model, followed by the
 * signed parameters from ApiParams. A session cookie is added when the data manager holds a
 * session id.
 */
package com.tallatix.android.network.header;

import android.os.Build;
import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.config.ApiParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求附带的客户端信息头
 */
public class ClientInfo {

    public static final String HEADER_X_CLIENT = "X-Client";

    /**
     * 形如 "version=1.0;channel=xx;os=android;osVersion=14;model=xx;package_name=toutou;"
     */
    public static String getXClient() {
        return "version=" + AppExitUtils.getVersionName()
                + ";channel=" + ApplicationData.channel
                + ";os=android;osVersion=" + Build.VERSION.RELEASE
                + ";model=" + Build.MODEL + ";"
                + ApiParams.buildSignedParams();
    }

    /**
     * The same two headers are built whatever url is passed.
     */
    public static Map<String, String> getHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_X_CLIENT, getXClient());
        String sessionId = ApplicationData.instance.getDataManager().getSessionId();
        // With no stored session id, no Cookie header is sent at all rather than an empty one.
        if (!TextUtils.isEmpty(sessionId)) {
            headers.put("Cookie", "sessionid=" + sessionId);
        }
        return headers;
    }
}
