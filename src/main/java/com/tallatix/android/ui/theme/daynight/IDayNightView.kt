package com.tallatix.android.ui.theme.daynight

/**
 * 可切换日夜间的视图
 */
interface IDayNightView : DayNightTheme {

    /**
     * 关联到页面时按给定模式显示
     */
    fun attachView(isDay: Boolean)

    /**
     * 只改显示为日间颜色
     */
    fun day()

    /**
     * 只改显示为夜间颜色
     */
    fun night()
}
