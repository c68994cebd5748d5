/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.WindAdRequest, one ad request: placement,
 * user, options and ad type.
 */
package com.sigmob.windad;

import java.util.Map;

public class WindAdRequest {

    private final String mPlacementId;
    private final String mUserId;
    private final Map<String, Object> mOptions;
    private final int mAdType;

    public WindAdRequest(String placementId, String userId, Map<String, Object> options) {
        this(placementId, userId, options, 0);
    }

    protected WindAdRequest(String placementId, String userId, Map<String, Object> options, int adType) {
        mPlacementId = placementId;
        mUserId = userId;
        mOptions = options;
        mAdType = adType;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getUserId() {
        return mUserId;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public int getAdType() {
        return mAdType;
    }
}
