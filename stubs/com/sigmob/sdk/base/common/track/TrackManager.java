/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.common.track.TrackManager, which would send
 * tracking events to Sigmob. Nothing touches the network: each event is written to the SDK log.
 */
package com.sigmob.sdk.base.common.track;

import android.content.Context;

import com.sigmob.sdk.base.common.logging.SigmobLog;

import java.util.Map;

public class TrackManager {

    private static TrackManager sInstance;

    private TrackManager() {
    }

    public static synchronized TrackManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrackManager();
        }
        return sInstance;
    }

    /**
     * @param type        the log type ("2" request, "6" ad events, "30" errors)
     * @param adType      the request's ad type
     * @param placementId the placement
     * @param event       the event name, e.g. TrackEvent.READY.getValue()
     * @param params      the event's details
     */
    public void track(Context context, String type, int adType, String placementId, String event,
                      Map<String, String> params) {
        SigmobLog.debug("track " + event + " type=" + type + " adType=" + adType + " placement=" + placementId
                + " " + params);
    }
}
