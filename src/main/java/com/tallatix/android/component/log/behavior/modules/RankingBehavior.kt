/*
 * Builds ranking-board event names from a numeric channel type and a Chinese board title.
 * getNameByType turns the type into a channel segment, and dataMap turns the title into a pinyin
 * segment. getRankingBehaviorName joins both after paiHangBang and adds the bookdetail suffix only
 * when an item is clicked.
 */
package com.tallatix.android.component.log.behavior.modules

import com.tallatix.android.component.log.behavior.config.LocalSubName

object RankingBehavior {
    private const val RANKING_NAME = "paiHangBang"

    /**
     * 埋点参数转换 列表
     */
    private val dataMap = mapOf(
        "热度榜" to "reDu",
        "好评榜" to "haoPing",
        "精选榜" to "jingXuan",
        "畅销榜" to "changXiao",
        "新书榜" to "xinShu",
        "全本榜" to "quanBen",
        "免费榜" to "mianFei",
        "现代都市榜" to "fenLeiBang_xianDaiDuShi",
        "玄幻奇幻榜" to "fenLeiBang_xuanHuanQiHuan",
        "历史架空榜" to "fenLeiBang_liShiJiaKong",
        "灵异悬疑榜" to "fenLeiBang_lingYiXuanYi",
        "官场军事榜" to "fenLeiBang_guanChangJunShi",
        "起点榜" to "waiZhanBang_qiDian",
        "创世榜" to "waiZhanBang_chuangShi",
        "追浪榜" to "waiZhanBang_zhuLang",
        "掌阅榜" to "waiZhanBang_zhangYue",
        "现代言情榜" to "fenLeiBang_xianDaiYanQing",
        "穿越古言榜" to "fenLeiBang_chuanYueGuYan",
        "青春校园榜" to "fenLeiBang_qingChunXiaoYuan",
        "仙侠幻言榜" to "fenLeiBang_xianXiaHuanYan",
        "悬疑灵异榜" to "fenLeiBang_xuanYiLingYi",
        "云起榜" to "waiZhanBang_yunQi",
        "潇湘榜" to "waiZhanBang_xiaoXiang",
        "晋江榜" to "waiZhanBang_jinJiang",
        "红袖榜" to "waiZhanBang_hongXiu",
        "阿里榜" to "waiZhanBang_aLi",
        "咪咕榜" to "waiZhanBang_miGu",
        "人气榜" to "renQi",
        "异能·幻想榜" to "yiNengHuanXiang",
        "校园·青春榜" to "xiaoYuanQingChun",
        "动漫·同人榜" to "dongManTongRen",
        "日常·变身榜" to "riChangBianShen",
        "剑与魔法榜" to "jianYuMoFa"
    )

    /**
     * 生成埋点
     */
    fun getRankingBehaviorName(type: Int, name: String, isClickItem: Boolean): String? {
        // An unknown title becomes the text null. For example, type 1, 晋江榜 and a click give
        // paiHangBang_girl_waiZhanBang_jinJiang_bookdetail.
        return "${RANKING_NAME}_${getNameByType(type)}_${dataMap[name]}${if (isClickItem) "_${LocalSubName.BOOKDETAIL}" else ""}"
    }

    /**
     * This form is for viewing the board itself, so it never adds the bookdetail suffix.
     */
    fun getRankingBehaviorName(type: Int, name: String): String? = getRankingBehaviorName(type, name, false)

    /**
     * 通过榜单类型获取 对应传入参数
     */
    private fun getNameByType(type: Int) = when (type) {
        // Any type outside 0 to 3 falls back to boy, the same result as 0, so the two cases look
        // alike in the event name.
        0 -> LocalSubName.BOY
        1 -> LocalSubName.GIRL
        2 -> LocalSubName.PUBLISH
        3 -> LocalSubName.ERCIYUAN
        else -> LocalSubName.BOY
    }
}
