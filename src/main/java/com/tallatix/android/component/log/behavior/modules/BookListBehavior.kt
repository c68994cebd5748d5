/*
 * Builds share-booklist event names by translating the UI's Chinese category and sort labels
 * through one shared dataMap and joining them with underscores after a fixed prefix.
 */
package com.tallatix.android.component.log.behavior.modules

import com.tallatix.android.component.log.behavior.config.LocalSubName

object BookListBehavior {
    private const val BOOK_LIST_NAME = "gongXiangShuDan"

    /**
     * 埋点参数转换 列表
     */
    private val dataMap = mapOf(
        "男生网文" to LocalSubName.BOY,
        "女生网文" to LocalSubName.GIRL,
        "出版" to LocalSubName.PUBLISH,
        "二次元" to LocalSubName.ERCIYUAN,
        "推荐" to LocalSubName.TUI_JIAN,
        "最新" to LocalSubName.ZUI_XIN,
        "最热" to LocalSubName.ZUI_RE
    )

    /**
     * 生成埋点 通过UI传的参数
     * @param isClickItem 是否为点击item产生的埋点
     */
    fun getBehaviorName(type: String, sort: String, isClickItem: Boolean): String? {
        // A label missing from dataMap gives null, which the template prints as the text null. For
        // example, 女生网文, 最热 and a click give gongXiangShuDan_girl_zuiRe_shuDanDetail.
        return "${BOOK_LIST_NAME}_${dataMap[type]}_${dataMap[sort]}${if (isClickItem) "_${LocalSubName.BOOK_LIST_ITEM}" else ""}"
    }

    /**
     * 生成埋点 直接传入存在map中的name值
     */
    fun getBehaviorName(type: String, name: String): String? = getBehaviorName(type, name, false)
}
