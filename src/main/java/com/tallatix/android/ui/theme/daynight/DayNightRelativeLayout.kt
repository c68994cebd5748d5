/*
 * Overlays a relative layout with the day or night color in a full-size rectangle drawn after its
 * children, reading the stored night-mode preference at each draw. The paint and rectangle are
 * nullable vars, yet both constructors assign them before initPaint, which lets the non-null
 * assertions there and in dispatchDraw hold.
 */
package com.tallatix.android.ui.theme.daynight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.tallatix.android.common.util.PreferenceUtils

class DayNightRelativeLayout : RelativeLayout, IDayNightOption {
    private var mPaint: FillPaint? = null
    private var mLayoutRect: RectF? = null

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
        // Children draw first, so SRC_ATOP has their pixels as its destination.
        super.dispatchDraw(canvas)
        val isDay: Boolean = !PreferenceUtils.isNightMode()
        mPaint!!.color = if (isDay) dayColor else nightColor
        // Sets the rectangle to (0, 0, measuredWidth, measuredHeight), for example (0, 0, 300,
        // 150) on a 300×150 view.
        mLayoutRect?.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        canvas.drawRect(mLayoutRect!!, mPaint!!)
    }

    private class FillPaint(color: Int) : Paint(color) {
        init {
            style = Style.FILL
        }
    }
}
