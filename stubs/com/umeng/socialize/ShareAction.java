/*
 * Stand-in for the closed Umeng share SDK's com.umeng.socialize.ShareAction, which no package
 * registry serves. It sends nothing. share() answers through the listener on the main thread, as the SDK does: onStart, then onError when the
 * platform's client app is not installed (the SDK's "没有安装应用"), else onCancel, since the
 * stand-in cannot hand the share to the client and so nothing is shared.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    public static final String ERROR_NOT_INSTALLED = "2008 没有安装应用";

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public void share() {
        final UMShareListener listener = mListener;
        final SHARE_MEDIA platform = mPlatform;
        if (listener == null) {
            return;
        }
        final boolean installed = platform != null && isInstalled(platform.getClientPackage());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            listener.onStart(platform);
            if (installed) {
                listener.onCancel(platform);
            } else {
                listener.onError(platform, new Throwable(ERROR_NOT_INSTALLED));
            }
        });
    }

    public void close() {
    }

    private boolean isInstalled(String packageName) {
        if (mActivity == null) {
            return false;
        }
        try {
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
