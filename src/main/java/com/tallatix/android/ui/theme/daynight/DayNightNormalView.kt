/*
 * Keeps a plain view's background in the day or night color and remembers which one through
 * isDayModel. Init reads the stored night-mode preference, and later calls switch the color
 * through the IDayNightView methods.
 */
package com.tallatix.android.ui.theme.daynight

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tallatix.android.common.util.PreferenceUtils

class DayNightNormalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(
    context, attrs, defStyleAttr
), IDayNightOption, IDayNightView {
    private var isDayModel = false

    init {
        initView()
    }

    private fun initView() {
        isDayModel = !PreferenceUtils.isNightMode()
        if (isDayModel) {
            setBackgroundColor(dayColor)
        } else {
            setBackgroundColor(nightColor)
        }
    }

    override fun attachView(isDay: Boolean) {
        isDayModel = isDay
        if (isDay) {
            setBackgroundColor(dayColor)
        } else {
            setBackgroundColor(nightColor)
        }
    }

    /**
     * day and night repaint only; isDayModel still holds the value last set by init, attachView or
     * setDayNight.
     */
    override fun day() {
        setBackgroundColor(dayColor)
    }

    override fun night() {
        setBackgroundColor(nightColor)
    }

    override fun setDayNight(isDay: Boolean) {
        isDayModel = isDay
        setBackgroundColor(if (isDay) dayColor else nightColor)
    }

    override fun detachView() {}
    /**
     * Flips from isDayModel: when it is true, setDayNight(false) paints nightColor and stores
     * false.
     */
    override fun toggle() {
        setDayNight(!isDayModel)
    }

    override fun isDay(): Boolean {
        return isDayModel
    }
}
