/*
 * Gives a linear layout the same day/night overlay: after the children draw, a rectangle the size
 * of the view is filled in dayColor or nightColor, as the stored night-mode preference says at
 * that frame. Both constructors build the paint and rectangle before initPaint runs, since
 * initPaint sets the blend mode on that paint.
 */
package com.tallatix.android.ui.theme.daynight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tallatix.android.common.util.PreferenceUtils

class DayNightLinearLayout : LinearLayout, IDayNightOption {
    /**
     * 修改它的背景颜色
     */
    private val mPaint: FillPaint
    private val mLayoutRect: RectF

    constructor(context: Context) : super(context) {
        mLayoutRect = RectF()
        mPaint = FillPaint(defaultColor)
        initPaint()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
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
        // Drawing after super keeps the overlay above every child, which SRC_ATOP needs as its
        // destination.
        super.dispatchDraw(canvas)
        val isDay: Boolean = !PreferenceUtils.isNightMode()
        mPaint!!.color = if (isDay) dayColor else nightColor
        // Measured size sets the right and bottom edges, so the rectangle starts at the view's
        // origin and covers all of it.
        mLayoutRect[0f, 0f, measuredWidth.toFloat()] = measuredHeight.toFloat()
        canvas.drawRect(mLayoutRect!!, mPaint)
    }

    private class FillPaint(color: Int) : Paint(color) {
        init {
            style = Style.FILL
        }
    }
}
