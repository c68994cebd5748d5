/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTAdManager, what
 * TTAdSdk.init / getAdManager return. Only the members this project calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
