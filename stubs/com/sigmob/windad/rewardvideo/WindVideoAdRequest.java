/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.rewardvideo.WindVideoAdRequest, a reward
 * video request (ad type 1).
 */
package com.sigmob.windad.rewardvideo;

import com.sigmob.windad.WindAdRequest;

import java.util.Map;

public class WindVideoAdRequest extends WindAdRequest {

    public static final int AD_TYPE = 1;

    public WindVideoAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options, AD_TYPE);
    }

    /**
     * The same request as a reward video request; null stays null.
     */
    public static WindVideoAdRequest from(WindAdRequest request) {
        if (request == null || request instanceof WindVideoAdRequest) {
            return (WindVideoAdRequest) request;
        }
        return new WindVideoAdRequest(request.getPlacementId(), request.getUserId(), request.getOptions());
    }
}
