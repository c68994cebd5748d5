/*
 * Stands in for the FBReader library (org.geometerplus.fbreader.Paths), which no package registry
 * serves. Only the member this project calls: systemInfo(Context), whose result is handed to
 * PluginCollection.Instance.
 */
package org.geometerplus.fbreader;

import android.content.Context;

public final class Paths {

    private Paths() {
    }

    /**
     * What the format plugins need to know of the running app: here, its application context.
     */
    public static Context systemInfo(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
