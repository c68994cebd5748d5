/*
 * Builds ad tracking event names by joining an ad position, a source and an action with
 * underscores, plus a sanitized ad id for in-house ads. clickUrl and exposureUrl only return the
 * name, while the report functions also send it through EventTracker.track. Position names come
 * from AdvertType's toString, with every character outside letters, digits and underscore
 * stripped.
 */
package com.tallatix.android.component.log.behavior.modules

import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig
import com.tallatix.android.component.analytics.event.EventTracker
import com.tallatix.android.component.log.behavior.config.LocalSubName
import com.tallatix.android.provider.advert.AdvertType

/**
 * 广告埋点事件名：广告位_来源_动作，如 "SPLASH_GDT_display"；自有广告带广告 id，如
 * "BANNER_tadu_12_click"。广告位取 AdvertType 的名称，事件名只保留字母、数字和下划线。
 */
object AdEventUrlBuilder {

    /**
     * 自有广告点击事件名
     */
    fun clickUrl(type: AdvertType?, advertId: Any?): String =
        eventName(positionName(type), LocalSubName.TADU, advertId?.toString(), LocalSubName.CLICK)

    /**
     * 自有广告曝光事件名
     */
    fun exposureUrl(type: AdvertType?, advertId: Any?): String =
        eventName(positionName(type), LocalSubName.TADU, advertId?.toString(), LocalSubName.DISPLAY)

    /**
     * 第三方广告展示
     * @param channel 广告来源：1 广点通，2 穿山甲，3 百度
     * @param adType 广告位
     */
    fun reportShown(channel: Int, adType: Int) = report(channel, adType, LocalSubName.DISPLAY)

    /**
     * 第三方广告无返回或渲染失败，未展示
     */
    fun reportHidden(channel: Int, adType: Int) = report(channel, adType, LocalSubName.NO_RETURN)

    fun reportFailed(channel: Int, adType: Int) = report(channel, adType, LocalSubName.DISPLAY_FAILED)

    fun reportClick(channel: Int, adType: Int) = report(channel, adType, LocalSubName.CLICK)

    private fun report(channel: Int, adType: Int, action: String) {
        // When fromId gives null, or a name that sanitizes to nothing, the number is kept instead,
        // e.g. adType 7 becomes position "ad7".
        val position = positionName(AdvertType.fromId(adType)).ifEmpty { "ad$adType" }
        EventTracker.track(eventName(position, channelName(channel), null, action))
    }

    /**
     * Unknown channels keep their number, e.g. channel 9 becomes "channel9", so events still
     * separate by source.
     */
    private fun channelName(channel: Int): String = when (channel) {
        TDAdvertConfig.SDK_TYPE_GDT -> LocalSubName.GDT
        TDAdvertConfig.SDK_TYPE_CSJ -> LocalSubName.CSJ
        TDAdvertConfig.SDK_TYPE_BD -> LocalSubName.BD
        else -> "channel$channel"
    }

    private fun positionName(type: AdvertType?): String = type?.toString()?.let { sanitize(it) } ?: ""

    private fun eventName(position: String, source: String, advertId: String?, action: String): String {
        // A missing position falls back to "ad", e.g. an empty position with source "channel9"
        // starts the name with "ad_channel9_"; a null or empty advert id adds no part at all.
        val parts = mutableListOf(position.ifEmpty { "ad" }, source)
        if (!advertId.isNullOrEmpty()) {
            parts.add(sanitize(advertId))
        }
        parts.add(action)
        return parts.joinToString("_")
    }

    private fun sanitize(text: String): String = text.replace(Regex("[^A-Za-z0-9_]"), "")
}
