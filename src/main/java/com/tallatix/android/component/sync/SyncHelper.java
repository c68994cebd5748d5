/*
 * Asks Android's sync framework to sync the ad content provider's authority right away, marking
 * the request manual and expedited. A null context is ignored, and a RuntimeException from
 * ContentResolver.requestSync is logged instead of passed on.
 */
package com.tallatix.android.component.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.provider.advert.Advert;

/**
 * 本地自有广告表（table_advert）的同步：通过系统同步框架请求立即同步广告内容提供者
 */
public class SyncHelper {

    private static final String TAG = "SyncHelper";

    private SyncHelper() {
    }

    /**
     * 请求一次手动、加急的同步；没有登记同步适配器时系统不做任何事
     */
    public static void requestSync(Context context) {
        if (context == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        try {
            // The authority is taken from Advert.CONTENT_URI, so the request targets the provider
            // behind that URI.
            ContentResolver.requestSync(null, Advert.CONTENT_URI.getAuthority(), extras);
        } catch (RuntimeException e) {
            Logger.error(TAG, "Request advert sync failed: " + e.getMessage());
        }
    }
}
