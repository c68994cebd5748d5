/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.sdk.base.models.AdStatus, where a placement's ad
 * stands.
 */
package com.sigmob.sdk.base.models;

public enum AdStatus {
    AdStatusNone,
    AdStatusLoading,
    AdStatusReady,
    AdStatusPlaying,
    AdStatusClick,
    AdStatusClose
}
