/*
 * Stand-in for the closed Umeng share SDK's com.umeng.socialize.UMShareAPI, which no package
 * registry serves. The real one hands share results that come back through onActivityResult to the
 * share in progress; the stand-in never leaves the app, so it only records the calls.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    private int mReleaseCount;
    private int mActivityResultCount;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        mActivityResultCount++;
    }

    /**
     * Sign-in through a platform's client app is not available here: the listener gets onError.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onError(platform, 2, new IllegalStateException("2008 没有安装应用"));
        });
    }

    public synchronized void release() {
        mReleaseCount++;
    }

    // ---- for tests ----

    public synchronized int getReleaseCount() {
        return mReleaseCount;
    }

    public synchronized int getActivityResultCount() {
        return mActivityResultCount;
    }
}
