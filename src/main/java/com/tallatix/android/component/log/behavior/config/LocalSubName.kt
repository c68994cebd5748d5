/*
 * Holds the string segments that the behavior modules join with underscores into statistics event
 * names. Being compile-time constants, the values are inlined at each use. A few values already
 * contain an underscore, such as paiHangList_publish, so one constant can add more than one
 * segment to a name.
 */
package com.tallatix.android.component.log.behavior.config

/*
* 统计参数配置
* */
object LocalSubName {
    //与榜单榜单有关的
    const val PAIHANGLIST_PUBLISH = "paiHangList_publish"

    //分类榜单列表
    const val FENLEILIST = "fenLeiList"

    const val S = "S"
    const val DISPLAY = "display"
    const val DISPLAY_FAILED = "displayFailed"
    const val NO_RETURN = "noReturn"
    const val REQUEST = "request"
    const val FILL = "fillin"
    const val CLICK = "click"
    const val SKIP = "skip"
    const val GDT = "GDT"
    const val CSJ = "CSJ"
    const val BD = "BD"
    const val TADU = "tadu"
    const val DSP = "DSP"
    const val INMOBI = "inmobi"
    const val XUNFEI = "xunfei"
    const val RUANYUN = "ruanyun"

    //广告上报失败
    const val DISPLAY_REPORT_FAILED = "display_reportFailed"
    /**
     * Like DISPLAY_REPORT_FAILED, this value carries its own underscore between the action and the
     * failure part.
     */
    const val CLICK_REPORT_FAILED = "click_reportFailed"

    //视频播放事件
    const val PLAY = "play"
    const val PLAY_COMPLETE = "play_Complete"
    const val LOADING_CLOSED = "loading_closed"

    //基础类
    const val BOY = "boy"
    const val GIRL = "girl"
    const val PUBLISH = "publish"
    const val ERCIYUAN = "erCiYuan"

    /**
     * SearchBookBehavior emits this value for op type 3.
     */
    const val BOOK_READER = "reader"
    const val BOOKDETAIL = "bookdetail"

    const val BOOK_LIST_ITEM = "shuDanDetail"

    //排序模式
    const val TUI_JIAN = "tuiJian"
    const val ZUI_XIN = "zuiXin"
    const val ZUI_RE = "zuiRe"

    // 搜索
    const val HOT_WORD = "hotWord"
    const val HISTORY = "history"
    const val ASSOCIATION = "association"
    const val KEYWORD = "keyWord"
    const val SEARCH_RESULT = "searchResult"
    const val FIRST_BOOK = "firstBook"
    const val OTHER_BOOK = "otherBook"
    const val ADD_TO_BOOKSHELF = "addtoBookshelf"

    //基础类
    const val BOYSHUCHENG = "boyShuCheng"
    const val GIRLSHUCHENG = "girlShuCheng"
    const val PUBLISHSHUCHENG = "publishShuCheng"

    /**
     * BOOK_ITEM has the same text as BOOKDETAIL, so a search item open and a ranking item click
     * both end in bookdetail.
     */
    const val BOOK_ITEM = "bookdetail"

    const val SHUJIWEIYE = "shuJiWeiYe"

    /**
     * SEARCHRESULT has the same text as SEARCH_RESULT, and SearchBookBehavior reads SEARCHRESULT.
     */
    const val SEARCHRESULT = "searchResult"

    const val PAIHANGLIST_BOY = "paiHangList_boy"
    const val PAIHANGLIST_GIRL = "paiHangList_girl"
}
