/*
 * Stand-in for the closed Baidu Mobads SDK: com.baidu.mobads.e_2 is the obfuscated AdViewListener,
 * the listener of the banner (com.baidu.mobads.d_2). a(d_2) onAdReady, a() onAdSwitch,
 * a(String) onAdFailed, a(JSONObject) onAdShow, b(JSONObject) onAdClick, c(JSONObject) onAdClose.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface e_2 {

    void a(d_2 adView);

    void a();

    void a(String reason);

    void a(JSONObject info);

    void b(JSONObject info);

    void c(JSONObject info);
}
