/*
 * Stand-in for the closed Umeng share SDK's com.umeng.socialize.media.UMImage, which no package
 * registry serves. It only holds the image url and the thumbnail it is given.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;
    private UMImage mThumb;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public UMImage(Context context, int resId) {
        mUrl = null;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public String getUrl() {
        return mUrl;
    }

    public UMImage getThumb() {
        return mThumb;
    }
}
