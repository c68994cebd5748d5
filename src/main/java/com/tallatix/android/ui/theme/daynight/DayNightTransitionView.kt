/*
 * Paints the view background in a day or night color and can animate between the two. A two-layer
 * TransitionDrawable (day layer first, night layer second) is built once at construction, and the
 * starting mode is read from PreferenceUtils. setDayNight switches at once and leaves a plain
 * color as the background. toggle puts the TransitionDrawable back as the background and plays it
 * forward or backward over DURATION. isDayModel is shared by all of these paths and decides which
 * way toggle plays.
 */
package com.tallatix.android.ui.theme.daynight

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.View
import com.tallatix.android.common.util.PreferenceUtils

/**
 * 日夜间模式切换时以渐变动画过渡背景色的视图
 */
class DayNightTransitionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), IDayNightView, IDayNightOption {

    companion object {
        /**
         * Only toggle animates over this time; init and setDayNight pass 0 so their change shows
         * at once.
         */
        private const val DURATION = 300 // 动画播放时间ms
    }

    private var transitionDrawable: TransitionDrawable? = null
    /**
     * Holds the current mode; toggle flips it first and then plays the drawable toward the new
     * value.
     */
    private var isDayModel: Boolean = false

    init{
        init()
    }

    private fun init() {
        transitionDrawable = TransitionDrawable(
            arrayOf<Drawable>(
                ColorDrawable(getDayColor()),
                ColorDrawable(getNightColor())
            )
        )

        isDayModel = !PreferenceUtils.isNightMode()
        setBackgroundColor(if (isDayModel) getDayColor() else getNightColor())
        // Moves the drawable to its night layer straight away, so a later toggle to day plays in
        // reverse from night.
        if(!isDayModel) transitionDrawable?.startTransition(0)
    }

    override fun attachView(isDay: Boolean) {}

    override fun detachView() {}

    override fun day() {
        transitionDrawable?.reverseTransition(0)
        // A plain color now replaces the TransitionDrawable as the background, so toggle has to
        // reinstall it.
        setBackgroundColor(getDayColor())
    }

    override fun night() {
        transitionDrawable?.startTransition(0)
        setBackgroundColor(getNightColor())
    }

    override fun setDayNight(isDay: Boolean) {
        isDayModel = isDay
        if (isDayModel) {
            day()
        } else {
            night()
        }
    }

    /**
     * 模式切换
     */
    override fun toggle() {
        // init, day and night leave a plain color background, so the drawable must be set again
        // before it can play.
        if(background !is TransitionDrawable){
            setBackgroundDrawable(transitionDrawable)
        }
        isDayModel = !isDayModel
        // Day plays in reverse (night layer to day layer) and night plays forward, each over
        // DURATION ms.
        if (isDayModel) {
            // 逆序播放
            transitionDrawable?.reverseTransition(DURATION)
        } else {
            // 正序播放
            transitionDrawable?.startTransition(DURATION)
        }
    }

    /**
     * Returns the tracked flag, not the stored preference, so it reflects toggle and setDayNight
     * calls.
     */
    override fun isDay(): Boolean {
        return isDayModel
    }

}
