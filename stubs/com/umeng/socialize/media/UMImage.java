/*
 * Stand-in for the closed Umeng share SDK's com.umeng.socialize.media.UMImage, which no package
 * registry serves. It only holds what it is given: an image url or a drawable resource, and a
 * thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;
    private final int mResId;
    private UMImage mThumb;

    public UMImage(Context context, String url) {
        mUrl = url;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mUrl = null;
        mResId = resId;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getResId() {
        return mResId;
    }

    public UMImage getThumb() {
        return mThumb;
    }
}
