/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.WindAds, the SDK's entry. Starting it
 * (a(Context, f_2), inherited name of startWithOptions) marks it initialized and starts the
 * activity lifecycle tracking. Consent stays UNKNOW, which outside a GDPR region lets ads load.
 * Nothing touches the network.
 */
package com.sigmob.windad;

import android.app.Application;
import android.content.Context;

import com.sigmob.b.f_2;
import com.sigmob.b.i;

public class WindAds extends i {

    public static boolean initialized;

    private static WindAds sInstance;

    private f_2 mOptions;
    private ConsentStatus mConsentStatus = ConsentStatus.UNKNOW;

    private WindAds() {
    }

    public static synchronized WindAds sharedAds() {
        if (sInstance == null) {
            sInstance = new WindAds();
        }
        return sInstance;
    }

    @Override
    public boolean a(Context context, f_2 options) {
        if (context == null || options == null) {
            return false;
        }
        mOptions = options;
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            LifecycleManager.initialize((Application) appContext);
        }
        initialized = true;
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return mConsentStatus;
    }
}
