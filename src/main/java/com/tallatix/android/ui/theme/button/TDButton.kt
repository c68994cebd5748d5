/*
 * Defines an AppCompatButton whose background, gravity, text color and alpha follow XML attributes
 * or later style calls. At construction the TDButton styleable supplies three flags and an
 * optional drawable; without that drawable, a TDButtonDrawable is built from the same attributes
 * and may also set the text color. Every background swap goes through a helper that restores the
 * view's padding, and the changeStyle methods replace or restyle the background at runtime.
 * Pressed and enabled state changes show up as changes to the view's alpha.
 */
package com.tallatix.android.ui.theme.button

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import com.android.toutouyuedu.R

class TDButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * 当无统一style配置文件时，开启后通过代码设置字体颜色，亦通过代码主动刷新字体颜色
     */
    var isAutoChangeTextColor = false

    var isBorderModel = false

    /**
     * 获取是否改变Alpha
     */
    var isChangeAlpha = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TDButton, defStyleAttr, 0)
        val drawable: Drawable?
        try {
            // The attribute defaults differ from the property initialisers: automatic text color
            // and border model become true when their attribute is absent, and alpha halving
            // becomes false.
            isAutoChangeTextColor = a.getBoolean(3, true)
            isBorderModel = a.getBoolean(5, true)
            isChangeAlpha = a.getBoolean(4, false)
            drawable = a.getDrawable(2)
        } finally {
            a.recycle()
        }

        if (drawable != null) {
            setBackgroundKeepingPadding(this, drawable)
            gravity = Gravity.CENTER
        } else {
            val tdButtonDrawable = TDButtonDrawable.Factory.fromAttributes(context, attrs!!, defStyleAttr)
            setBackgroundKeepingPadding(this, tdButtonDrawable)
            gravity = Gravity.CENTER
            // Only a drawable built here can drive the text color; a drawable supplied through the
            // attribute leaves the text color as it was.
            changeTextColor(tdButtonDrawable)

        }
    }

    private fun changeTextColor(drawable: TDButtonDrawable) {
        if (isAutoChangeTextColor) {
            // Falls back to R.color.advert_continue_color when the drawable has no text color; if
            // isAutoChangeTextColor is false, the current text color is kept.
            if (drawable.hasTextColor() && drawable.getTextColor() != null) {
                setTextColor(drawable.getTextColor())
            } else {
                setTextColor(ActivityCompat.getColor(context, R.color.advert_continue_color))
            }
        }
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own, so the four
     * values are saved first and put back afterward.
     */
    private fun setBackgroundKeepingPadding(view: View, drawable: Drawable?) {
        val padding = intArrayOf(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            view.paddingBottom
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.background = drawable
        } else {
            @Suppress("DEPRECATION")
            view.setBackgroundDrawable(drawable)
        }
        view.setPadding(padding[0], padding[1], padding[2], padding[3])
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Example: with isBorderModel and isChangeAlpha both true, a pressed clickable button gets
        // 0.8 / 2 = 0.4; releasing it sets 1.0.
        val alpha =
            if (isBorderModel && pressed && isClickable) getPressedAlpha() else NORMAL_ALPHA
        setAlpha(alpha)
    }

    override fun setEnabled(enabled: Boolean) {
        // Alpha changes only on a real transition, so a repeated call with the same value leaves a
        // pressed alpha in place; disabling gives 0.5.
        if (isEnabled != enabled) {
            val alpha = if (enabled) NORMAL_ALPHA else DISABLED_ALPHA
            setAlpha(alpha)
        }
        super.setEnabled(enabled)
    }

    /**
     * 通用处理方法1 用于将此Button自身定义为TDButtonDrawable
     * 自定义后可通过styles文件改变样式
     */
    @JvmOverloads
    fun changeStyleWithRes(resId: Int, isBorderModel: Boolean = false) {

        // Only a background that is already a TDButtonDrawable is restyled in place; any other
        // background is first replaced by a fresh one from the factory.
        if (background !is TDButtonDrawable) { //如果自身不是 先改自身
            setBackgroundKeepingPadding(this, TDButtonDrawable.Factory.create())
        }
        val tdButtonDrawable = background as TDButtonDrawable
        tdButtonDrawable.applyStyleRes(context, resId, isBorderModel)
        //改完后刷新在drawable中的状态
        refreshDrawableState()
        changeTextColor(tdButtonDrawable)
    }

    /**
     * 通用处理方法2 用于将此Button自身定义为TDButtonDrawable
     * 自定义后可通过styles文件改变样式
     */
    @JvmOverloads
    fun changeStyleWithType(type: Int, isBorderModel: Boolean = false) {

        if (background !is TDButtonDrawable) { //如果自身不是 先改自身
            setBackgroundKeepingPadding(this, TDButtonDrawable.Factory.create())
        }
        val tdButtonDrawable = background as TDButtonDrawable
        tdButtonDrawable.applyStyleType(context, type, isBorderModel)
        //改完后刷新在drawable中的状态
        refreshDrawableState()
        changeTextColor(tdButtonDrawable)
    }

    @JvmOverloads
    fun changeStyleWithCustomDrawable(resId: Int, @ColorInt textColor: Int = -1) {
        setBackgroundKeepingPadding(this, ActivityCompat.getDrawable(context, resId))
        refreshDrawableState()
        // Unlike the two style methods, this one never checks isAutoChangeTextColor; the text
        // color changes only when textColor is not -1.
        if (textColor != -1) {
            setTextColor(textColor)
        }
    }

    /**
     * 获取按钮按下时的透明度
     */
    private fun getPressedAlpha(): Float {
        return if (isChangeAlpha) {//半透明模式下，按下时的透明度减半
            PRESSED_ALPHA / 2
        } else PRESSED_ALPHA
    }

    companion object {
        const val STYLE_1 = 1
        const val STYLE_2 = 2
        const val STYLE_3 = 3
        const val STYLE_4 = 3
        const val NORMAL_ALPHA = 1.0f
        const val PRESSED_ALPHA = 0.8f
        const val DISABLED_ALPHA = 0.5f
    }
}
