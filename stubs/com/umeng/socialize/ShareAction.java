/*
 * Stand-in for the closed Umeng share SDK's com.umeng.socialize.ShareAction, which no package
 * registry serves. It sends nothing. share() records what would have been shared and answers
 * through the listener on the main thread, as the SDK does: onStart, then onError when the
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

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    public static final String ERROR_NOT_INSTALLED = "2008 没有安装应用";

    private static final List<ShareAction> sShared = new ArrayList<>();

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private String mText;
    private UMWeb mWeb;
    private UMImage mImage;
    private boolean mClosed;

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
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public void share() {
        synchronized (ShareAction.class) {
            sShared.add(this);
        }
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
        mClosed = true;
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

    public SHARE_MEDIA getPlatform() {
        return mPlatform;
    }

    public String getText() {
        return mText;
    }

    public UMWeb getWeb() {
        return mWeb;
    }

    public UMImage getImage() {
        return mImage;
    }

    public boolean isClosed() {
        return mClosed;
    }

    // ---- for tests: every share() as it was given ----

    public static synchronized List<ShareAction> getRecordedShares() {
        return new ArrayList<>(sShared);
    }

    public static synchronized void clearRecords() {
        sShared.clear();
    }
}
