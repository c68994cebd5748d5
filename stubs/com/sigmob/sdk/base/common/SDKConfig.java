/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.common.SDKConfig, the settings the SDK's
 * server would send. The stand-in has no server, so these are fixed defaults: not a GDPR region, a
 * 10-second load timeout, no minimum interval between loads, ready ads kept 30 minutes, and no
 * request URL (AdNetworkRequest answers locally).
 */
package com.sigmob.sdk.base.common;

public class SDKConfig {

    private static SDKConfig sInstance;

    private SDKConfig() {
    }

    public static synchronized SDKConfig getInstance() {
        if (sInstance == null) {
            sInstance = new SDKConfig();
        }
        return sInstance;
    }

    public boolean isGDPRRegion() {
        return false;
    }

    /**
     * Milliseconds a load may take before it fails with ERROR_PLACEMENT_LOAD_TIMEOUT.
     */
    public long getLoadTimeout() {
        return 10_000L;
    }

    /**
     * Milliseconds that must pass between two loads of one placement.
     */
    public long getLoadInterval() {
        return 0L;
    }

    /**
     * Milliseconds a ready ad may be played without loading again.
     */
    public long getReadyExpireTime() {
        return 30 * 60 * 1000L;
    }

    public String getRequestUrl() {
        return "";
    }
}
