/*
 * A Glide BitmapTransformation that turns a bitmap into either a rounded rectangle or a bordered,
 * circle-like image. The result is drawn through a RoundedBitmapDrawable onto a pooled bitmap of
 * the requested size. Callers use the static factory methods, because both constructors are
 * private. Each factory method fixes the radius, border width, border colour and mode. The disk
 * cache key is built from the fixed ID and the corner radius.
 */
package com.tallatix.android.ui.widget.epubcover.roundedcorners;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tallatix.android.common.util.BitmapUtils;
import com.tallatix.android.common.util.CommonUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Identifier of this transformation; included in the disk cache key.
     */
    private static final String ID = "com.tallatix.android.ui.widget.RoundedCorners";
    /**
     * Encoded once with Glide's CHARSET so updateDiskCacheKey does not rebuild the bytes on every
     * call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Read only in border mode, where it goes to BitmapUtils.createRoundedDrawable together with
     * borderColor.
     */
    private int borderWidth = 0;

    @ColorInt
    private int borderColor = Color.TRANSPARENT;

    //圆角还是圆形框
    private boolean useBorder = false;

    //圆形框圆角
    private int cornerRadius;

    /**
     * This private constructor is to make sure this call is the right attributes
     */
    private RoundedCornersTransformation() {
        // The default radius is 5 dp, converted to pixels when the object is built.
        cornerRadius = CommonUtils.dpToPx(5.0F);
    }

    /**
     * This private constructor is to make sure this call is the right attributes
     */
    private RoundedCornersTransformation(int cornerRadius, int borderWidth, @ColorInt int borderColor, boolean useBorder) {
        this.useBorder = useBorder;
        this.cornerRadius = cornerRadius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    /**
     * RoundedCornersTransformation with default configuration
     */
    public static RoundedCornersTransformation createDefault() {
        return new RoundedCornersTransformation();
    }

    /**
     * RoundedCornersTransformation with customized corner radius
     */
    public static RoundedCornersTransformation createWithRadius(int cornerRadius) {
        // The radius is in pixels, is used as given and is not converted.
        return new RoundedCornersTransformation(cornerRadius, 0, 0, false);
    }

    /**
     * RoundedCornersTransformation for a circle-like image
     */
    public static RoundedCornersTransformation createCircle() {
        // Border mode with width 0 and colour 0, with the shape left to
        // BitmapUtils.createRoundedDrawable.
        return new RoundedCornersTransformation(0, 0, 0, true);
    }

    /**
     * RoundedCornersTransformation for a circle-like image with customized border width and color
     */
    public static RoundedCornersTransformation createWithBorder(int borderWidth, @ColorInt int borderColor) {
        return new RoundedCornersTransformation(0, borderWidth, borderColor, true);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        RoundedBitmapDrawable roundedBitmapDrawable;
        // Border mode ignores cornerRadius; rounded mode ignores borderWidth and borderColor.
        if (useBorder) {
            roundedBitmapDrawable = BitmapUtils.createRoundedDrawable(toTransform, borderWidth, borderColor);
        } else {
            // RoundedBitmapDrawable needs a Resources object for density; the system one is used
            // because this class holds no Context.
            roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(Resources.getSystem(), toTransform);
            roundedBitmapDrawable.setCornerRadius(cornerRadius);
        }
        // The output comes from Glide's pool at exactly outWidth by outHeight in ARGB_8888. The
        // areas outside the rounded shape are left as they came from the pool.
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The bounds stretch the source drawable over the whole output. A 200×300 source with a
        // 100×100 target is drawn scaled into 100×100.
        roundedBitmapDrawable.setBounds(0, 0, outWidth, outHeight);
        roundedBitmapDrawable.draw(canvas);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The hash is the ID bytes followed by cornerRadius as four big-endian bytes. A radius of
        // 15 adds 00 00 00 0F.
        messageDigest.update(ID_BYTES);

        byte[] radiusData = ByteBuffer.allocate(4).putInt(cornerRadius).array();
        messageDigest.update(radiusData);
    }
}
