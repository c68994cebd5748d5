/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.b.i is the obfuscated WindAds. a() is sharedAds(),
 * a(Context, f_2) is startWithOptions. The state lives in com.sigmob.windad.WindAds, which extends
 * this class, so either name works.
 */
package com.sigmob.b;

import android.content.Context;

import com.sigmob.windad.WindAds;

public abstract class i {

    /**
     * sharedAds.
     */
    public static i a() {
        return WindAds.sharedAds();
    }

    /**
     * startWithOptions: true once the SDK is started.
     */
    public abstract boolean a(Context context, f_2 options);
}
