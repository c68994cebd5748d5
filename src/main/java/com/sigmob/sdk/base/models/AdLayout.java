/*
 * Enumerates inline and interstitial ad layouts, each with a lowercase type name.
 */
package com.sigmob.sdk.base.models;

import java.util.Locale;

public enum AdLayout {

    INLINE,  // 内联广告
    INTERSTITIAL; // 插屏广告

    /**
     * Locale.US keeps the lowercasing independent of the device locale, so INTERSTITIAL always
     * yields "interstitial".
     */
    public String getTypeName() {
        return this.toString().toLowerCase(Locale.US);
    }

}
