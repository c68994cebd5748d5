/*
 * Builds the User-Agent from the system http.agent property, or from a Dalvik-style fallback made
 * of the OS release and device model when that property is unset. A fixed app token and the
 * version name are then appended.
 */
package com.tallatix.android.network.header;

import android.os.Build;

import com.tallatix.android.common.util.AppExitUtils;

/**
 * 请求与 WebView 使用的 User-Agent
 */
public class UserAgentProvider {

    public static String getUserAgent() {
        String system = System.getProperty("http.agent");
        if (system == null) {
            system = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return system + " toutou/" + AppExitUtils.getVersionName();
    }
}
