/*
 * Holds app identifiers and keys as constants and builds a semicolon-terminated parameter naming
 * the package, adding an encrypted debug key when one is set.
 */
package com.tallatix.android.config;

import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.ui.view.debug.DebugConfig;

import java.io.File;
import java.net.URLEncoder;

/**
 * @Description App接口参数配置
 */
public class ApiParams {

    public static final boolean DEBUG_MODE = false;

    /**
     * 拼接debug参数
     */
    public static String buildSignedParams() {
        String packageParam = "package_name=toutou;";
        try {
            String keyParam = DebugConfig.getDebugKey();
            // With no debug key the result stays "package_name=toutou;"; otherwise the key is
            // encrypted with the session id and URL-encoded as UTF-8.
            if (!TextUtils.isEmpty(keyParam)) {
                String sessionId = ApplicationData.instance.getDataManager().getUserInfo().getSessionId();
                String keyValue = URLEncoder.encode(DebugConfig.encrypt(keyParam, sessionId), "UTF-8");
                packageParam = "package_name=toutou;k=" + keyValue + ";";
            }
        } catch (Exception e) {
        }
        // Any exception while building the key leaves the plain package parameter as the result.
        return packageParam;
    }

    /**
     * 获取应用根目录名
     */
    public static String getTempRootPath() {
        // With "/" as separator this returns "/tadu_toutou/".
        return File.separator + "tadu_toutou" + File.separator;
    }

    public static final String sdkAppId = "YOUR_SDK_APP_ID";
    public static final String sdkAppKey = "YOUR_SDK_APP_KEY";
    public static final String payAppId = "YOUR_QQ_APP_ID";
    public static final String payKey = "YOUR_QQ_PAY_KEY";
    public static final String wxAppId = "YOUR_WX_APP_ID";
    public static final String wxAppSecret = "YOUR_WX_APP_SECRET";

}
