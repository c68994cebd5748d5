/*
 * Paints a full-size rectangle in the day or night color over a frame layout after its children
 * draw, choosing the color from the stored night-mode preference on every frame. The paint and
 * rectangle are built once in init and reused for each draw.
 */
package com.tallatix.android.ui.theme.daynight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tallatix.android.common.util.PreferenceUtils

class DayNightFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
), IDayNightOption {

    /**
     * 修改它的背景颜色
     */
    private val mPaint: FillPaint
    private val mLayoutRect: RectF

    init {
        mLayoutRect = RectF()
        mPaint = FillPaint(defaultColor)
        initPaint()
    }

    private fun initPaint() {

        // 只在 view 已绘制内容的区域上叠加当前模式的颜色
        val xfermode = PorterDuffXfermode(
            PorterDuff.Mode.SRC_ATOP // 只在源图像和目标图像相交的地方绘制源图像
        )
        mPaint!!.xfermode = xfermode
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children draw first, so the rectangle lands on their pixels; a preference change shows
        // only at the next redraw.
        super.dispatchDraw(canvas)
        val isDay = !PreferenceUtils.isNightMode()
        mPaint!!.color = if (isDay) dayColor else nightColor
        // This calls RectF.set(left, top, right, bottom), so a 200×100 view gives the rectangle
        // (0, 0, 200, 100).
        mLayoutRect[0f, 0f, measuredWidth.toFloat()] = measuredHeight.toFloat()
        canvas.drawRect(mLayoutRect!!, mPaint)
    }

    private class FillPaint(color: Int) : Paint(color) {
        init {
            style = Style.FILL
        }
    }
}
