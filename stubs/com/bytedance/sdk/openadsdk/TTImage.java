/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTImage, one image of an
 * ad. Only the members this project calls.
 */
package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

public class TTImage {

    private final int mWidth;
    private final int mHeight;
    private final String mImageUrl;

    public TTImage(int width, int height, String imageUrl) {
        mWidth = width;
        mHeight = height;
        mImageUrl = imageUrl;
    }

    public boolean isValid() {
        return mWidth > 0 && mHeight > 0 && !TextUtils.isEmpty(mImageUrl);
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
