/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.b.c.g_2 is the obfuscated WindSplashAdRequest: the
 * placement, user and options of one splash request, and a(int) = setFetchDelay.
 */
package com.sigmob.b.c;

import java.util.Map;

public class g_2 {

    private final String mPlacementId;
    private final String mUserId;
    private final Map<String, Object> mOptions;
    private int mFetchDelay;

    public g_2(String placementId, String userId, Map<String, Object> options) {
        mPlacementId = placementId;
        mUserId = userId;
        mOptions = options;
    }

    /**
     * setFetchDelay: how long the load may take.
     */
    public void a(int fetchDelay) {
        mFetchDelay = fetchDelay;
    }

    String getPlacementId() {
        return mPlacementId;
    }
}
