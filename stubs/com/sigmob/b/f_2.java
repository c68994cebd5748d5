/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.b.f_2 is the obfuscated WindAdOptions, the app id and
 * key WindAds is started with. Only the members this project calls.
 */
package com.sigmob.b;

public class f_2 {

    private final String mAppId;
    private final String mAppKey;

    public f_2(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }
}
