/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.WindAdError, the errors the SDK reports. It
 * extends com.sigmob.b.d_2, the obfuscated name the splash listener uses, so one error serves both.
 * Only the constants this project uses, and the one the stand-in fails with on no fill.
 */
package com.sigmob.windad;

import com.sigmob.b.d_2;

public class WindAdError extends d_2 {

    public static final WindAdError ERROR_SIGMOB_NO_AD = new WindAdError(600100, "no ad fill");
    public static final WindAdError ERROR_SIGMOB_REQUEST = new WindAdError(600101, "request error");
    public static final WindAdError ERROR_INVALID_ADSLOT_ID = new WindAdError(600102, "invalid ad slot id");
    public static final WindAdError ERROR_SIGMOB_PLACEMNT_ID_IS_EMPTY = new WindAdError(600103, "placement id is empty");
    public static final WindAdError ERROR_SIGMOB_NOT_INIT = new WindAdError(600104, "WindAds not initialized");
    public static final WindAdError ERROR_SIGMOB_GDPR_DENIED = new WindAdError(600105, "GDPR consent denied");
    public static final WindAdError ERROR_REQUEST_APP_NOT_SET_STRATEGY = new WindAdError(600106, "no strategy for the placement");
    public static final WindAdError ERROR_SIGMOB_NOT_FOUD_ADAPTER = new WindAdError(600107, "adapter not found");
    public static final WindAdError ERROR_PLACEMENT_LOAD_TIMEOUT = new WindAdError(600108, "load timeout");
    public static final WindAdError ERROR_SIGMOB_NOT_READY = new WindAdError(600109, "ad not ready");
    public static final WindAdError ERROR_SIGMOB_AD_PLAY_CHECK_FAIL = new WindAdError(600110, "play check failed");

    private WindAdError(int errorCode, String message) {
        super(errorCode, message);
    }
}
