/*
 * Parses one ad's click settings from a JSON object and exposes them through getters that limit
 * each value to known options. The constructor copies fields with opt* lookups, so absent keys
 * become empty strings or 0 instead of failing. The getters then fall back to defaults: "2" for
 * click type, "webview" for browser and "0" for download action. getType infers an action from
 * whichever link is present.
 */
package com.dordevel.ffadsdk.Common.info;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdClickInfo {

    private int clickType = 1;
    private String browserType = "";
    private String downloadUrl = "";
    private String downAction = "0";
    private String appName = "";
    private String packageName = "";
    private String clickThrough = "";
    private String deepLink = ""; // deeplink 技术,类似深链接
    private String clickTypeValue = "";

    /**
     * A null ad leaves every field at its initializer, for example clickType 1 and downAction "0".
     */
    public AdClickInfo(JSONObject ad) {
        if (ad != null) {
            try {
                clickThrough = ad.optString("clickthrough");
                downloadUrl = ad.optString("downurl");
                appName = ad.optString("appname");
                packageName = ad.optString("packagename");
                deepLink = ad.optString("deeplink");
                clickTypeValue = ad.optString("clickType");
                // optInt yields 0 when "type" is absent or not numeric, and getType then treats
                // that value as unknown.
                clickType = ad.optInt("type");
                browserType = ad.optString("browertype");
                downAction = ad.optString("downaction");
            } catch (Exception ignore){

            }

        }
    }

    public String getClickType() {
        if(clickTypeValue.equals("1") || clickTypeValue.equals("2")) return clickTypeValue;
        return "2";
    }

    public String getBrowserType(){
        if(browserType.equals("browser") || browserType.equals("webview")) {
            return browserType;
        }
        return "webview";
    }

    public String getAppName(){
        return appName;
    }

    /**
     * Returns the stored type when it is 1, 2 or 3. Otherwise it picks by priority: deep link
     * gives 3, download URL gives 2, click-through gives 1. Example: type 0 with an empty deeplink
     * and a non-empty downurl gives 2. If all three links are empty, the raw value (for example 0)
     * is returned.
     */
    public int getType() {
        if (clickType != 3 && clickType != 2 && clickType != 1) {
            if (!TextUtils.isEmpty(deepLink)) {
                return 3;
            } else if (!TextUtils.isEmpty(downloadUrl)) {
                return 2;
            } else if (!TextUtils.isEmpty(clickThrough)) {
                return 1;
            }
        }
        return clickType;
    }

    public String getDownAction() {
        if(downAction.equals("0") || downAction.equals("1")) {
            return downAction;
        }
        return "0";
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getDownUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }


    public String getClickThrough() {
        return clickThrough;
    }
}
