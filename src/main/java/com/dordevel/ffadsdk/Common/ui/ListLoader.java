/*
 * Base for loaders that hold an AdLoader of type T and keep the Context only through a weak
 * reference, so the loader alone does not keep it alive.
 */
package com.dordevel.ffadsdk.Common.ui;

import android.content.Context;

import com.dordevel.ffadsdk.ad.AdLoader;

import java.lang.ref.WeakReference;

public abstract class ListLoader<T extends AdLoader> {

    protected WeakReference<Context> contextRef;
    protected T ad;

    protected ListLoader(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns the ad's current channel id, or null before ad is set. hasDeepLink is true exactly
     * when this value is non-null.
     */
    public String getAdDeepLink() {
        if(ad != null) {
            return ad.getCurrentChannelId();
        }
        return null;
    }

    public boolean hasDeepLink() {
        if(ad == null)
            return false;
        return ad.getCurrentChannelId() != null;
    }
}
