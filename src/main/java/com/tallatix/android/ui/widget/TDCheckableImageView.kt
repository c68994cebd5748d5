/*
 * An image view that acts as a checkbox: each click flips its checked flag, which shows through
 * the standard checked drawable state so state-list drawables can react, and which is reported to
 * one listener. Assigning isChecked and calling toggle both go through setChecked(value, noOp),
 * which ignores unchanged values.
 */
package com.tallatix.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可选的imageview的实现
 */
class TDCheckableImageView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle), Checkable {

    private var checked = false
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    init {
        // Setting another click listener from outside replaces this one and removes tap-to-toggle.
        setOnClickListener {
            isChecked = !checked
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        isChecked = !checked
    }

    /**
     * Always notifies the listener when the state actually changes.
     */
    override fun setChecked(value: Boolean) {
        setChecked(value, false)
    }

    /**
     * 创建DrawableState
     */
    override fun onCreateDrawableState(value: Int): IntArray {
        // Requests one extra slot so the checked state can be merged into the array.
        val drawableState = super.onCreateDrawableState(value + 1)
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    /**
     * 设置选框的状态，noOp 为 true 时不通知监听器
     */
    fun setChecked(value: Boolean, noOp: Boolean) {
        // Setting the current value again neither refreshes the drawable nor calls the listener.
        if (value != checked) {
            checked = value
            refreshDrawableState()
            if (!noOp) onCheckedChangeListener?.onCheckedChanged(this, checked)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        onCheckedChangeListener = listener
    }

    /**
     * 监测状态的改变
     */
    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkableView: View, isChecked: Boolean)
    }

    /**
     * 选框状态相关参数
     */
    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
