/*
 * Stand-in for the closed China Unicom (xiaowo) login SDK's com.unicom.xiaowo.login.UniAuthHelper,
 * which no package registry serves. There is no carrier gateway here; the project only fetches the
 * instance.
 */
package com.unicom.xiaowo.login;

import android.content.Context;

public class UniAuthHelper {

    private static UniAuthHelper sInstance;

    private UniAuthHelper() {
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UniAuthHelper();
        }
        return sInstance;
    }
}
