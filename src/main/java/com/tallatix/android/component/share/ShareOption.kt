/*
 * Defines bit flags that hide single share platforms. Flags are combined with "or" and tested with
 * containType. optionsMap turns an old style index from 0 to 4 into a ready-made set of flags,
 * while compatOption turns the same indices into one flag each. TYPE_COUNT matches the five keys
 * in each map.
 */
package com.tallatix.android.component.share

object ShareOption {
    /**
     * NORMAL hides nothing. The flags start at bit 1, so the value 1 matches no platform.
     */
    const val NORMAL = 0
    const val IS_HIDE_QQ_FRIEND = 1 shl 1
    const val IS_HIDE_QQ_ZONE = 1 shl 2
    const val IS_HIDE_SINA = 1 shl 3
    const val IS_HIDE_WX_CIRCLE = 1 shl 4
    const val IS_HIDE_WX_FRIEND = 1 shl 5
    @Deprecated("")
    const val OLD_STYLE_0 = 0
    @Deprecated("")
    const val OLD_STYLE_1 = IS_HIDE_SINA or IS_HIDE_WX_FRIEND
    @Deprecated("")
    const val OLD_STYLE_2 = IS_HIDE_SINA or IS_HIDE_WX_CIRCLE or IS_HIDE_WX_FRIEND
    @Deprecated("")
    const val OLD_STYLE_3 = IS_HIDE_QQ_ZONE or IS_HIDE_SINA or IS_HIDE_WX_CIRCLE or IS_HIDE_WX_FRIEND
    @Deprecated("")
    const val OLD_STYLE_4 = IS_HIDE_WX_FRIEND
    const val TYPE_COUNT = 5
    val optionsMap: Map<Int, Int> = mapOf(
            0 to OLD_STYLE_0,
            1 to OLD_STYLE_1,
            2 to OLD_STYLE_2,
            3 to OLD_STYLE_3,
            4 to OLD_STYLE_4
    )

    /**
     * 兼容老版本逻辑
     */
    @Deprecated("")
    val compatOption: Map<Int, Int> = mapOf(
            0 to IS_HIDE_QQ_FRIEND,
            1 to IS_HIDE_QQ_ZONE,
            2 to IS_HIDE_SINA,
            3 to IS_HIDE_WX_CIRCLE,
            4 to IS_HIDE_WX_FRIEND
    )

    /**
     * Returns true if any bit of type is set in types. For example, OLD_STYLE_1 is 8 or 32, giving
     * 40. containType(40, IS_HIDE_SINA) is true, while containType(40, IS_HIDE_QQ_FRIEND) is
     * false.
     */
    fun containType(types: Int, type: Int): Boolean {
        return ((types and type) != 0)
    }
}
