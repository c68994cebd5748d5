/*
 * Converts between Drawable and Bitmap, decodes image files whole or downsampled, scales, saves as
 * JPEG, and draws a circular avatar with an optional ring. Methods that need Resources use the
 * Application's, or the system's when no Application exists yet.
 */
package com.tallatix.android.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.log.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Drawable 按其固有尺寸画成 Bitmap（无固有尺寸时取其边界，再不行为 1x1）
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, not copied, so changes to it also show
        // in the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables such as plain colors report -1 for intrinsic size, so their current bounds are
        // used instead. Empty bounds later become 1x1.
        if (width <= 0 || height <= 0) {
            width = drawable.getBounds().width();
            height = drawable.getBounds().height();
        }
        return drawableToBitmap(drawable, width, height);
    }

    /**
     * Drawable 拉伸画到 width x height 的 Bitmap 上
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // Bitmap.createBitmap rejects zero or negative sizes, hence the floor of 1.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and restored, so drawing here does not change how it is
        // laid out where it is shown.
        android.graphics.Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * 读取图片文件，失败时为 null
     */
    public static Bitmap decodeFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "Decode file out of memory: " + path);
            return null;
        }
    }

    /**
     * 按目标尺寸采样读取图片：采样后宽高不小于 reqWidth x reqHeight（原图更小则原样读取）
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Doubles the sample while halving again still keeps both sides at or above the target.
        // Example: a 4000x3000 file with a 1000x750 target gives halves of 2000x1500. Sample 1
        // passes, and so does sample 2 (1000>=1000, 750>=750). Sample 4 fails (500 < 1000), so
        // sample 4 is used and decodes to 1000x750.
        while (halfWidth / sampleSize >= reqWidth && halfHeight / sampleSize >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩放到 width x height
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 以 JPEG 保存（覆盖已有文件），quality 为 0~100
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // quality is clamped to the 0 to 100 range that compress accepts, so 120 becomes 100 and
        // -5 becomes 0.
        int q = Math.max(0, Math.min(100, quality));
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            Logger.error(TAG, "Save bitmap failed: " + e.getMessage());
            return false;
        }
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * 圆形图片：取中间的正方形，外圈画 borderWidth 宽的边框
     */
    public static RoundedBitmapDrawable createRoundedDrawable(Bitmap source, int borderWidth, @ColorInt int borderColor) {
        // Example: a 200x100 source with border 4 gives size 100 and a 108x108 output. The source
        // rect (50,0,150,100) is drawn into (4,4,104,104), keeping the centered square.
        int size = Math.min(source.getWidth(), source.getHeight());
        int border = Math.max(borderWidth, 0);
        int outSize = size + border * 2;
        Bitmap output = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        canvas.drawBitmap(source, new android.graphics.Rect(left, top, left + size, top + size),
                new android.graphics.Rect(border, border, border + size, border + size), null);
        if (border > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(border);
            paint.setColor(borderColor);
            // A stroke is centered on its path, so a radius of (outSize - border)/2 puts the ring
            // between the image and the bitmap edge. For 108 and 4, radius 52 plus or minus 2
            // covers 50 to 54 from the center.
            float radius = (outSize - border) / 2f;
            canvas.drawCircle(outSize / 2f, outSize / 2f, radius, paint);
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), output);
        // setCircular clips the drawable to a circle, hiding the square's corners.
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        return drawable;
    }

    private static Resources getResources() {
        Context context = ApplicationData.instance;
        return context != null ? context.getResources() : Resources.getSystem();
    }
}
