/*
 * Builds an avatar crop screen from two stacked full-size children: an image the user can drag and
 * pinch, and a border view drawn over it with the same horizontal padding. The crop area is a
 * square inset by that padding on the left and right and centered vertically. Every move or zoom
 * pushes the image back so it still covers that square. clip() renders the image child into a
 * bitmap and cuts the square out of it. The layout reads the child's bitmap field and reads and
 * clears its changed flag directly, so those fields are state shared by the two classes.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪布局：可拖动、双指缩放的图片，上面盖一层中间挖圆的半透明蒙版；
 * clip() 取出圆形所在正方形区域的图片。
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * 裁剪框的左右边距，dp
     */
    private static final int HORIZONTAL_PADDING_DP = 20;

    private final ClipZoomImageView zoomImageView;
    private final ClipImageBorderView borderView;
    private final int horizontalPadding;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 20 dp converted to pixels and cut down to an int; at density 3 this is 60 px.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HORIZONTAL_PADDING_DP,
                getResources().getDisplayMetrics());
        zoomImageView = new ClipZoomImageView(context);
        zoomImageView.horizontalPadding = horizontalPadding;
        borderView = new ClipImageBorderView(context);
        borderView.setHorizontalPadding(horizontalPadding);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added first so it lies underneath; the border view added next draws on top of it.
        addView(zoomImageView, params);
        // Each child gets its own copy of the LayoutParams.
        addView(borderView, new LayoutParams(params));
        setBackgroundColor(Color.BLACK);
    }

    public void setImageBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    /**
     * 是否已有图片
     */
    public boolean isImageLoaded() {
        return zoomImageView.bitmap != null;
    }

    /**
     * 图片设置、移动或缩放过之后为 true，直到 resetChanged
     */
    public boolean isChanged() {
        return zoomImageView.changed;
    }

    public void resetChanged() {
        zoomImageView.changed = false;
    }

    /**
     * 裁剪框（圆的外接正方形）内的图片
     */
    public Bitmap clip() {
        return zoomImageView.clip();
    }

    /**
     * 可拖动、缩放的图片，图片始终盖满裁剪框
     */
    private static class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

        private static final float MAX_SCALE_FACTOR = 4f;

        private final Matrix imageMatrix = new Matrix();
        /**
         * Scratch array reused by getScale so reading the matrix allocates nothing.
         */
        private final float[] values = new float[9];
        private final ScaleGestureDetector scaleDetector;
        private Bitmap bitmap;
        /**
         * The smallest scale at which the bitmap still covers the crop square; pinch zoom stays
         * between this and four times this value.
         */
        private float minScale = 1f;
        private float lastX;
        private float lastY;
        /**
         * The pointer count seen on the previous event; a change moves the drag anchor to the new
         * finger center.
         */
        private int lastPointerCount;
        int horizontalPadding;
        boolean changed;

        ClipZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            bitmap = bm;
            // Setting a bitmap counts as a change; clearing it with null resets the flag.
            changed = bm != null;
            // Does nothing until the view has a size; onSizeChanged runs the fit again once it has
            // one.
            fitToClipBounds();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitToClipBounds();
        }

        private RectF getClipRect() {
            // For example, a 1080 by 1920 view with 60 px padding gives a 960 px square from (60,
            // 480) to (1020, 1440).
            float size = getWidth() - 2f * horizontalPadding;
            float top = (getHeight() - size) / 2f;
            return new RectF(horizontalPadding, top, horizontalPadding + size, top + size);
        }

        /**
         * 初始：图片短边铺满裁剪框并居中
         */
        private void fitToClipBounds() {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            RectF clip = getClipRect();
            // For example, a 2000 by 1000 bitmap against the 960 square gets max(0.48, 0.96) =
            // 0.96. It becomes 1920 by 960, its height exactly fills the square, and it is placed
            // at (-420, 480) in a 1080 by 1920 view.
            minScale = Math.max(clip.width() / bitmap.getWidth(), clip.height() / bitmap.getHeight());
            imageMatrix.reset();
            imageMatrix.postScale(minScale, minScale);
            // Centering in the whole view also centers on the crop square, since the square has
            // equal padding on both sides and is centered vertically.
            imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * minScale) / 2f,
                    (getHeight() - bitmap.getHeight() * minScale) / 2f);
            setImageMatrix(imageMatrix);
        }

        private float getScale() {
            imageMatrix.getValues(values);
            // Only uniform scales and translations are applied, so the X scale is the scale for
            // both axes.
            return values[Matrix.MSCALE_X];
        }

        private RectF getImageRect() {
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(rect);
            return rect;
        }

        /**
         * 把图片推回，使裁剪框内没有空白
         */
        private void keepCoveringClip() {
            RectF image = getImageRect();
            RectF clip = getClipRect();
            float dx = 0;
            float dy = 0;
            // At most one side per axis can need a correction, because the scale never drops below
            // minScale, which keeps the image at least as wide and as tall as the square.
            if (image.left > clip.left) {
                dx = clip.left - image.left;
            } else if (image.right < clip.right) {
                dx = clip.right - image.right;
            }
            if (image.top > clip.top) {
                dy = clip.top - image.top;
            } else if (image.bottom < clip.bottom) {
                dy = clip.bottom - image.bottom;
            }
            imageMatrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (bitmap == null) {
                return true;
            }
            float scale = getScale();
            float factor = detector.getScaleFactor();
            // Clamps the resulting scale, then works out the factor that reaches it. For example,
            // with minScale 0.5, a current scale of 1.8 and a gesture factor of 1.25, the target
            // is min(2.0, 2.25) = 2.0 and the factor applied is 2.0 / 1.8.
            float target = Math.max(minScale, Math.min(minScale * MAX_SCALE_FACTOR, scale * factor));
            factor = target / scale;
            // Zooming around the fingers' focus point can uncover part of the square, so the image
            // is pushed back before the matrix is applied.
            imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepCoveringClip();
            setImageMatrix(imageMatrix);
            changed = true;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With no bitmap, touches are not consumed, so they pass on to views beneath this one.
            if (bitmap == null) {
                return false;
            }
            // The scale detector sees every event, and the drag code below runs as well, so one
            // two-finger gesture can pan and zoom at once.
            scaleDetector.onTouchEvent(event);
            // 多指时以各指中心为拖动点
            float x = 0;
            float y = 0;
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= pointerCount;
            y /= pointerCount;
            // For example, with fingers at x 100 and 300 the center is 200. After one finger
            // lifts, the center is 100, and without this reset the next move would shift the image
            // by -100.
            if (pointerCount != lastPointerCount) {
                lastX = x;
                lastY = y;
                lastPointerCount = pointerCount;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (dx != 0 || dy != 0) {
                        imageMatrix.postTranslate(dx, dy);
                        keepCoveringClip();
                        setImageMatrix(imageMatrix);
                        changed = true;
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared so the first event of the next gesture always takes a fresh anchor.
                    lastPointerCount = 0;
                    break;
            }
            return true;
        }

        Bitmap clip() {
            if (getWidth() == 0 || getHeight() == 0) {
                return null;
            }
            // Renders the view as it is shown, so the cut-out reflects the current drag and zoom.
            Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(whole));
            RectF clip = getClipRect();
            // Rounded and limited so the square stays inside the rendered bitmap, as createBitmap
            // requires.
            int left = Math.max(0, Math.round(clip.left));
            int top = Math.max(0, Math.round(clip.top));
            int size = Math.min(Math.round(clip.width()), Math.min(getWidth() - left, getHeight() - top));
            Bitmap result = Bitmap.createBitmap(whole, left, top, size, size);
            // createBitmap may return the source bitmap itself when the region covers all of it,
            // so recycling is skipped in that case.
            if (result != whole) {
                whole.recycle();
            }
            return result;
        }
    }
}
