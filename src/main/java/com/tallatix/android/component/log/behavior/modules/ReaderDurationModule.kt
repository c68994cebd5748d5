/*
 * Times one reading session with the elapsed-time clock and, when it ends, sends the duration in
 * whole seconds both as an event parameter and as a behavior record. A startTime of zero means no
 * timing is running; onResume only starts a new session from that state and finish resets it, so
 * repeated pause or destroy calls report once.
 */
package com.tallatix.android.component.log.behavior.modules

import android.os.SystemClock
import com.tallatix.android.component.analytics.event.EventTracker
import com.tallatix.android.component.log.behavior.BookBehaviorSync
import com.tallatix.android.component.log.behavior.config.LocalName

/**
 * 阅读时长埋点：阅读页可见时开始计时，离开时上报时长（秒）。
 * 听书（TTS 朗读中）时离开阅读页不停止计时，直到阅读页销毁。
 */
object ReaderDurationModule {
    const val TYPE_ONLINE = 1
    const val TYPE_LOCAL = 2

    const val KEY_DURATION = "duration"

    private var type = TYPE_ONLINE
    private var startTime = 0L

    /**
     * @param type TYPE_ONLINE 在线书，其它为本地书
     */
    @Synchronized
    fun onResume(type: Int) {
        // 计时未结束（听书中回到阅读页）时继续原来的计时
        if (startTime != 0L) return
        // The type is fixed when timing starts, so the end event matches the start event even if a
        // later onResume passes another type.
        this.type = type
        startTime = SystemClock.elapsedRealtime()
        EventTracker.trackBehavior(if (type == TYPE_ONLINE) LocalName.READTIME_ONLINE_START_TIME else LocalName.READTIME_LOCAL_START_TIME)
    }

    /**
     * @param keepTiming 为 true（正在朗读）时继续计时
     */
    @Synchronized
    fun onPause(keepTiming: Boolean) {
        if (!keepTiming) {
            finish()
        }
    }

    @Synchronized
    fun onDestroy() {
        finish()
    }

    private fun finish() {
        if (startTime == 0L) return
        // Integer division truncates, e.g. 59999 ms is reported as 59 seconds.
        val seconds = (SystemClock.elapsedRealtime() - startTime) / 1000
        startTime = 0L
        val name = if (type == TYPE_ONLINE) LocalName.READTIME_ONLINE_END_TIME else LocalName.READTIME_LOCAL_END_TIME
        EventTracker.onEventWithParams(name, mapOf(KEY_DURATION to seconds.toString()))
        BookBehaviorSync.record("${name}_$seconds")
    }
}
