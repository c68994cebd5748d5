/*
 * Draws a crop overlay: a translucent black layer over the whole view with a clear circle at its
 * centre, so the content beneath shows only inside the circle. Drawing goes into an offscreen
 * bitmap first, so the CLEAR paint erases only the overlay and not what lies under the view.
 */
package com.tallatix.android.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

/**
 * 自定义裁切框，实现裁切的效果
 *
 */
class ClipImageBorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {


    /**
     * 圆的水平边距
     */
    var horizontalPadding = 0

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)    // 画圆圈的paint
    private var tempBitmap: Bitmap? = null      // 临时生成的bitmap
    private var tempCanvas: Canvas? = null      // 临时bitmap的canvas

    /**
     * 初始化
     */
    init {
        // CLEAR makes every pixel the circle covers fully transparent instead of painting a
        // colour.
        circlePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    }

    override fun onDraw(canvas: Canvas) {

        // Created at the first draw and again whenever the view's size changes.
        if (tempBitmap === null || tempBitmap?.width != width || tempBitmap?.height != height) {
            // 生成临时bitmap，ARGB_8888 支持透明度
            tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            tempCanvas = Canvas(tempBitmap)
        }

        // Wipes the previous frame so the overlay layers do not build up.
        tempBitmap?.eraseColor(0)
        // 画布绘制一层半透明的alpha
        tempCanvas?.drawARGB(0x78, 0, 0, 0)
        // 中心画一个圆
        tempCanvas?.drawCircle(measuredWidth / 2f, measuredHeight / 2f, measuredWidth / 2f - horizontalPadding, circlePaint)
        canvas.drawBitmap(tempBitmap, 0f, 0f, null)

    }
}
