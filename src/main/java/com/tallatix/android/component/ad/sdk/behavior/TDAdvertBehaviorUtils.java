/*
 * Entry point for ad events: each non-empty event goes to the INSTANCE manager as a buffered, not
 * immediate, log line, with book, chapter and ad details when given.
 */
package com.tallatix.android.component.ad.sdk.behavior;

import android.text.TextUtils;

import com.tallatix.android.component.report.event.AdvertBehaviorInfo;

public class TDAdvertBehaviorUtils {
    public static void postLocalBehavior(String event) {
        postLocalBehavior(event, null);
    }

    public static void postLocalBehavior(String event, AdvertBehaviorInfo advertBehaviorInfo) {
        // Null or empty events are dropped without logging.
        if (!TextUtils.isEmpty(event)) {
            TDAdvertBehaviorManager.INSTANCE.saveBehavior(event, false, advertBehaviorInfo);
        }
    }

}
