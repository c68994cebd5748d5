/*
 * Downloads one image through HttpHelper, decodes the bytes with BitmapFactory and delivers the
 * result. Delivery sets the bitmap on the ImageView, if one is still alive, and passes the bitmap
 * or null to the Callback. Without an address, the null result is posted to the main looper
 * instead of being returned during execute(), so callers see the result arrive later in both
 * cases.
 */
package com.dordevel.ffadsdk.Common.Downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dordevel.ffadsdk.Common.handler.ByteCallback;
import com.dordevel.ffadsdk.Common.handler.HttpHelper;
import com.dordevel.ffadsdk.Common.ui.Logger;

import java.lang.ref.WeakReference;

/**
 * 下载一张图片：解码后设置到 ImageView 和/或交给 Callback。结果总在主线程返回，失败时 Callback 收到 null。
 */
public class ImageDownloader {

    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    private final Context mContext;
    /**
     * Weak so a pending download does not keep the view, and the screen holding it, alive; a
     * collected view is simply skipped.
     */
    private final WeakReference<ImageView> mImageView;
    private final String mUrl;
    private final Callback mCallback;

    public ImageDownloader(Context context, ImageView imageView) {
        // This form has no address or callback, so execute must be given the URL.
        this(context, imageView, null, null);
    }

    public ImageDownloader(Context context, String url, Callback callback) {
        this(context, null, url, callback);
    }

    private ImageDownloader(Context context, ImageView imageView, String url, Callback callback) {
        mContext = context;
        mImageView = new WeakReference<>(imageView);
        mUrl = url;
        mCallback = callback;
    }

    /**
     * 开始下载。传入地址时用第一个，否则用构造时的地址。
     */
    public void execute(String... urls) {
        // A URL passed to execute wins over the constructor's; e.g. execute() on the
        // ImageView-only form has neither and delivers null.
        String url = urls != null && urls.length > 0 ? urls[0] : mUrl;
        if (TextUtils.isEmpty(url)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(null);
                }
            });
            return;
        }
        final String imageUrl = url;
        HttpHelper.downloadBytes(mContext, imageUrl, new ByteCallback() {
            @Override
            public void onSuccess(Object content) {
                Bitmap bitmap = null;
                // Anything other than a byte array, or bytes BitmapFactory cannot decode, ends as
                // a null bitmap.
                if (content instanceof byte[]) {
                    byte[] bytes = (byte[]) content;
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                if (bitmap == null) {
                    Logger.error("图片解码失败 " + imageUrl);
                }
                deliver(bitmap);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error("图片下载失败 " + imageUrl + " " + e.getMessage());
                deliver(null);
            }
        });
    }

    private void deliver(Bitmap bitmap) {
        ImageView imageView = mImageView.get();
        // The view is left untouched on failure, while the callback still receives the null.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (mCallback != null) {
            mCallback.onLoaded(bitmap);
        }
    }
}
