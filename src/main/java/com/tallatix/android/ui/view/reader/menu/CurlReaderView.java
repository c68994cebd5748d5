/*
 * Draws the page-curl turn: the lifted corner is mirrored across a fold line, which uncovers the
 * other page underneath, and the folded flap shows the back of the paper tinted with the page
 * colour. drawTurn picks the curl or the base-class slide drawing from the current flip setting.
 * drawCurl reads the turn state that ReaderView sets before each invalidate: direction, touch
 * point, corner edge and the two page bitmaps. clip, reflect and toPath are pure polygon helpers
 * that work on flat x,y float arrays.
 */
package com.tallatix.android.ui.view.reader.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 仿真翻页的阅读视图（翻页模式 0）：翻起的页角沿折线对折，露出下一页，折起部分显示纸张背面；
 * 平移模式（1）按平移画，模式 3 无动画。
 */
public class CurlReaderView extends ReaderView {

    /**
     * Reused every frame; bitmap filtering smooths the page when it is drawn through the
     * reflection matrix.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mReflect = new Matrix();
    /**
     * Scratch array for the 3x3 reflection matrix, refilled on every frame instead of allocated.
     */
    private final float[] mMatrixValues = new float[9];

    public CurlReaderView(BookActivity activity) {
        super(activity);
    }

    @Override
    protected boolean isCurlEffect() {
        BookSettingInfo settings = mActivity.getBookSettings();
        // When settings are missing the view is treated as not curl, so drawTurn falls back to the
        // slide effect.
        return settings != null && settings.getFlipPageModel() == 0;
    }

    @Override
    protected void drawTurn(Canvas canvas) {
        if (isCurlEffect()) {
            drawCurl(canvas);
        } else {
            drawSlide(canvas);
        }
    }

    /**
     * 翻起的是向后翻时的当前页、向前翻时的上一页；页角 (宽, mCornerY) 被拉到 (mTouchX, mTouchY)，
     * 折线为两点连线的中垂线。
     */
    private void drawCurl(Canvas canvas) {
        // A forward turn lifts the current page and reveals the next; a backward turn lifts the
        // previous page (mTurnBitmap) back over the current one.
        Bitmap top = mDirection == DIRECTION_NEXT ? pageBitmap : mTurnBitmap;
        Bitmap bottom = mDirection == DIRECTION_NEXT ? mTurnBitmap : pageBitmap;
        float width = getWidth();
        float height = getHeight();
        // The lifted corner always sits on the right edge; cornerY is either 0 or the view height.
        float cornerX = width;
        float cornerY = mCornerY;
        float touchX = mTouchX;
        float touchY = mTouchY;

        // 纸不能被拉长：触点离书脊（左边同侧的角）不超过页宽
        float spineDx = touchX;
        float spineDy = touchY - cornerY;
        // The spine point is (0, cornerY). Example: width 1000, cornerY 2000, touch (-1200, 400)
        // gives distance hypot(1200, 1600) = 2000, so the touch is scaled by 0.5 to (-600, 1200).
        float spineDistance = (float) Math.hypot(spineDx, spineDy);
        if (spineDistance > width) {
            touchX = spineDx * width / spineDistance;
            touchY = cornerY + spineDy * width / spineDistance;
        }

        // This is the unit normal pointing from the touch point to the corner. The fold line
        // passes through the midpoint (mx, my) perpendicular to it.
        float nx = cornerX - touchX;
        float ny = cornerY - touchY;
        float length = (float) Math.hypot(nx, ny);
        // Below one pixel there is no visible fold, and normalising by that length would divide by
        // almost zero, so the flat top page is drawn instead.
        if (length < 1f) {
            canvas.drawBitmap(top, 0, 0, mPaint);
            return;
        }
        nx /= length;
        ny /= length;
        float mx = (cornerX + touchX) / 2;
        float my = (cornerY + touchY) / 2;

        float[] page = {0, 0, width, 0, width, height, 0, height};
        // The folded part is the side of the fold where the signed distance along the normal is
        // non-negative, which is the corner side. The visible part is the other side.
        float[] folded = clip(page, mx, my, nx, ny, true);
        float[] visible = clip(page, mx, my, nx, ny, false);

        // 露出的下一页
        canvas.drawBitmap(bottom, 0, 0, mPaint);

        // 仍平铺着的部分
        if (visible.length >= 6) {
            canvas.save();
            canvas.clipPath(toPath(visible));
            canvas.drawBitmap(top, 0, 0, mPaint);
            canvas.restore();
        }
        if (folded.length < 6) {
            return;
        }

        // 折线在下一页上投下的阴影
        float shadow = 28 * getResources().getDisplayMetrics().density;
        canvas.save();
        canvas.clipPath(toPath(folded));
        mShadePaint.setShader(new LinearGradient(mx, my, mx + nx * shadow, my + ny * shadow, 0x55000000, 0x00000000,
                Shader.TileMode.CLAMP));
        canvas.drawPaint(mShadePaint);
        canvas.restore();

        // 折起的部分按折线对称过去，显示纸张背面
        float[] flap = reflect(folded, mx, my, nx, ny);
        Path flapPath = toPath(flap);
        // d is the fold line's offset along the normal. The matrix is the reflection x' = x -
        // 2(n·x - d)n, the same mapping reflect() applies to vertices.
        float d = mx * nx + my * ny;
        mMatrixValues[0] = 1 - 2 * nx * nx;
        mMatrixValues[1] = -2 * nx * ny;
        mMatrixValues[2] = 2 * d * nx;
        mMatrixValues[3] = -2 * nx * ny;
        mMatrixValues[4] = 1 - 2 * ny * ny;
        mMatrixValues[5] = 2 * d * ny;
        mMatrixValues[6] = 0;
        mMatrixValues[7] = 0;
        mMatrixValues[8] = 1;
        mReflect.setValues(mMatrixValues);
        canvas.save();
        canvas.clipPath(flapPath);
        // The clip is set in screen coordinates before the reflection is concatenated, so only the
        // flap area shows a mirrored copy of the lifted page.
        canvas.concat(mReflect);
        canvas.drawBitmap(top, 0, 0, mPaint);
        canvas.restore();

        canvas.save();
        canvas.clipPath(flapPath);
        // Keeps the page colour's RGB at alpha 0xD8, so the mirrored text shows faintly through,
        // as if seen from the back of the sheet.
        canvas.drawColor((pageColor() & 0x00FFFFFF) | 0xD8000000);
        // This gradient runs from the fold line in the opposite direction, into the flap,
        // darkening the crease.
        mShadePaint.setShader(new LinearGradient(mx, my, mx - nx * shadow, my - ny * shadow, 0x33000000, 0x00000000,
                Shader.TileMode.CLAMP));
        canvas.drawPaint(mShadePaint);
        canvas.restore();
        // Clears the gradient so the paint does not keep the last shader between frames.
        mShadePaint.setShader(null);
    }

    /**
     * 用折线把多边形切开，cornerSide 为 true 取页角一侧（被翻起的部分）
     */
    private static float[] clip(float[] polygon, float mx, float my, float nx, float ny, boolean cornerSide) {
        int count = polygon.length / 2;
        float[] out = new float[count * 4];
        int size = 0;
        float sign = cornerSide ? 1 : -1;
        for (int i = 0; i < count; i++) {
            float px = polygon[i * 2];
            float py = polygon[i * 2 + 1];
            float qx = polygon[((i + 1) % count) * 2];
            float qy = polygon[((i + 1) % count) * 2 + 1];
            // The sign is flipped for the far side, so dp >= 0 always means the vertex is kept.
            float dp = ((px - mx) * nx + (py - my) * ny) * sign;
            float dq = ((qx - mx) * nx + (qy - my) * ny) * sign;
            if (dp >= 0) {
                out[size++] = px;
                out[size++] = py;
            }
            if ((dp >= 0) != (dq >= 0)) {
                // dp and dq have different signs here, so dp - dq is never zero. Example: dp 30,
                // dq -10 gives t = 0.75, three quarters of the way from p to q.
                float t = dp / (dp - dq);
                out[size++] = px + (qx - px) * t;
                out[size++] = py + (qy - py) * t;
            }
        }
        float[] result = new float[size];
        System.arraycopy(out, 0, result, 0, size);
        return result;
    }

    /**
     * Mirrors each vertex by subtracting twice its signed distance along the normal; this needs
     * nx, ny to be a unit vector.
     */
    private static float[] reflect(float[] polygon, float mx, float my, float nx, float ny) {
        float[] result = new float[polygon.length];
        for (int i = 0; i < polygon.length; i += 2) {
            float distance = (polygon[i] - mx) * nx + (polygon[i + 1] - my) * ny;
            result[i] = polygon[i] - 2 * distance * nx;
            result[i + 1] = polygon[i + 1] - 2 * distance * ny;
        }
        return result;
    }

    /**
     * Reads the first vertex without a length check; drawCurl only passes polygons with at least
     * three vertices.
     */
    private static Path toPath(float[] polygon) {
        Path path = new Path();
        path.moveTo(polygon[0], polygon[1]);
        for (int i = 2; i < polygon.length; i += 2) {
            path.lineTo(polygon[i], polygon[i + 1]);
        }
        path.close();
        return path;
    }
}
