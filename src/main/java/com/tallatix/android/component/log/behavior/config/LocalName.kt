/*
 * Holds the event-name strings for behavior logging as compile-time constants in one stateless
 * singleton, so there is no call order to keep. Most values are complete names. Values containing
 * %s are templates that need one argument formatted in before they name an event. Click and
 * navigation names come first, and the display names follow the marked divider.
 */
package com.tallatix.android.component.log.behavior.config

/**
 * Each const val is inlined into the code that reads it at compile time, so a changed value
 * reaches callers only once they are recompiled. Callers get only the string value, never the
 * constant's name, and values compare case-sensitively.
 */
object LocalName {
    // 用户行为事件全部定义
    const val BOOK_DETAIL_ADD_TO_BOOKSHELF = "bookdetail_addtoBookshelf"
    const val BOOK_DETAIL_DOWNLOAD = "bookdetail_download"
    const val BOOK_DETAIL_PIC_READER = "bookdetail_pic_reader"
    const val BOOK_DETAIL_SAMEAUTHOR_BOOKDETAIL = "bookdetail_sameAuthor_bookdetail"
    const val BOOK_DETAIL_GUESSLIKE_BOOKDETAIL = "bookdetail_guessLike_bookdetail"
    /**
     * The %s slot takes one argument: String.format(BOOK_DETAIL_SHUDAN_ID, "42") gives
     * "bookdetail_shuDan_42". Left unformatted, the literal %s stays in the name.
     */
    const val BOOK_DETAIL_SHUDAN_ID = "bookdetail_shuDan_%s"
    const val BOOKDETAIL_OFFLINEBOOK_SHUYOUZAIKAN_BOOKDETAIL = "bookdetail_offlineBook_shuYouZaiKan_bookdetail"

    const val SHUJIWEIYE_SAMEAUTHOR_BOOKDETAIL = "shuJiWeiYe_sameAuthor_bookdetail"
    const val SHUJIWEIYE_GUESSLIKE_BOOKDETAIL = "shuJiWeiYe_guessLike_bookdetail"
    const val SHUJIWEIYE_SHUDAN_ID = "shuJiWeiYe_shuDan_%s"

    /**
     * The value is "bookdetail_authorPage", with no trailing "_bookdetail" segment, whatever the
     * constant name says.
     */
    const val BOOKDETAIL_AUTHORPAGE_BOOKDETAIL = "bookdetail_authorPage"

    const val READHISTORY_BOOKDETAIL = "readHistory_bookdetail"

    const val BOOKSHELF_READER = "bookshelf_reader"

    const val BOOKSTORE_BOOKSHELF_READER = "bookstore_bookshelf_reader"

    const val CHAPING_BOOKDETAIL = "chaPing_bookdetail"
    const val CHAPING_READER = "chaPing_reader"
    const val CHAPING_CLICK = "chaPing_click"

    const val LOADINGPAGE_BOOKDETAIL = "loadingPage_bookdetail"
    const val LOADINGPAGE_CLICK = "loadingPage_click"

    const val PUSH_BOOKDETAIL = "push_bookdetail"
    const val PUSH_CLICK = "push_click"

    const val QIANDAO_BOOKDETAIL = "qianDao_bookdetail"
    const val QIANDAO_CLICK = "qianDao_click"

    const val SHUHUANG_SEARCHRESULT_FIRSTBOOK_BOOKDETAIL = "shuHuang_searchResult_firstBook_bookdetail"

    const val SHUHUANG_SEARCHRESULT_OTHERBOOK_BOOKDETAIL = "shuHuang_searchResult_otherBook_bookdetail"

    const val SHUHUANG_SEARCHRESULT_FIRSTBOOK_ADDTOBOOKSHELF = "shuHuang_searchResult_firstBook_addtoBookshelf"

    const val START = "start"

    const val SHUHUANG_SEARCHRESULT_OTHERBOOK_ADDTOBOOKSHELF = "shuHuang_searchResult_otherBook_addtoBookshelf"

    const val SHUHUANG_SEARCHRESULT_FIRSTBOOK_READER = "shuHuang_searchResult_firstBook_reader"

    const val READER_BOOKREVIEW = "reader_bookreview"

    const val BOOKDETAIL_BOOKREVIEW = "bookdetail_bookreview"

    const val SHUJIWEIYE_BOOKREVIEW = "shuJiWeiYe_bookreview"

    const val WRITEBOOKREVIEW_SUBMIT = "writebookreview_submit"
    const val BOOKDETAIL_BOOKREVIEWDETAIL = "bookdetail_bookreviewDetail"

    const val SHUJIWEIYE_BOOKREVIEWDETAIL = "shuJiWeiYe_bookreviewDetail"

    const val REPLY_SUBMIT = "reply_submit"

    /**
     * The slot sits mid-string, so formatting with "x" gives "shuKu_x_bookdetail".
     */
    const val SHU_KU_BOOK_DETAIL = "shuKu_%s_bookdetail"

    const val LOADING_PAGE_AD = "loadingPageAd"

    const val QIAN_DAO_AD = "qianDaoAd"

    /**
     * The three banner values differ only in the trailing digit 1, 2 or 3, so each banner logs
     * under its own name.
     */
    const val QIAN_DAO_FIRST_BANNER = "qianDaoBannerAd1"

    const val QIAN_DAO_SECOND_BANNER = "qianDaoBannerAd2"

    const val QIAN_DAO_THRID_BANNER = "qianDaoBannerAd3"

    const val BOOK_DETAIL_AD = "bookdetailAd"

    const val BOOK_DETAIL_AD_2 = "bookdetailAd2"

    const val SHU_JI_WEI_YE_AD = "shuJiWeiYeAd"

    const val SEARCH_AD = "searchAd"

    const val READER_BANNER_AD = "readerBannerAd"

    const val READER_CHAPTER_AD = "readerChapterAd"

    /**
     * The value starts with "Personalcenter", while PERSONALCENTER_DISPLAY uses "personalCenter",
     * so the two are distinct prefixes.
     */
    const val PERSONALCENTER_KAITONGVIP = "Personalcenter_kaiTongVIP"

    const val PERSONALCENTER_TASK = "Personalcenter_task"

    /**
     * The slot sits between "reader_" and "_kaiTongVIP". BOOKDETAIL_BOOKID_KAITONGVIP has the same
     * shape with "bookdetail_".
     */
    const val READER_BOOKID_KAITONGVIP = "reader_%s_kaiTongVIP"
    const val VIPCENTER_KAITONGVIP = "VIPcenter_kaiTongVIP"

    const val BOOKDETAIL_BOOKID_KAITONGVIP = "bookdetail_%s_kaiTongVIP"

    const val EXIT = "exit"

    const val BACKGROUND = "background"

    /**
     * Contains no %s, so despite its name it is a fixed string.
     */
    const val READ_BID_CHAPTERID = "read_bid_chapterid"

    /**
     * The four readtime values form start/end pairs, one pair for online and one for local.
     */
    const val READTIME_ONLINE_START_TIME = "readtime_online_start_time"

    const val READTIME_ONLINE_END_TIME = "readtime_online_end_time"

    const val READTIME_LOCAL_START_TIME = "readtime_local_start_time"

    const val READTIME_LOCAL_END_TIME = "readtime_local_end_time"

    /**
     * The value carries a "faxian_" prefix, as do MIAN_FEI_ZHUAN_QU and QI_TA_WANG_ZHAN, even
     * though their constant names omit it.
     */
    const val FEN_LEI_SHU_KU = "faxian_fenLeiShuKu"

    /**
     * Each of the four category templates fills its one slot after a fixed boy, girl, publish or
     * erCiYuan segment.
     */
    const val FEN_LEI_SHU_KU_BOY_ID = "fenLeiShuKu_boy_%s"

    const val FEN_LEI_SHU_KU_GIRL_ID = "fenLeiShuKu_girl_%s"

    const val FEN_LEI_SHU_KU_PUBLISH_ID = "fenLeiShuKu_publish_%s"

    const val FEN_LEI_SHU_KU_ERCIYUAN_ID = "fenLeiShuKu_erCiYuan_%s"

    const val FEN_LEI_SHU_KU_BOY_ID_BOOKDETAIL = "fenLeiShuKu_%s_bookdetail"

    const val FAXIAN_PAI_HANG_BANG = "faxian_paiHangBang"

    /**
     * Same stem as FAXIAN_PAI_HANG_BANG without "faxian_", so the two log as separate names.
     */
    const val PAI_HANG_BANG = "paiHangBang"

    const val FAXIAN_GONG_XIANG_SHU_DAN = "faxian_gongXiangShuDan"

    const val GONG_XIANG_SHU_DAN = "gongXiangShuDan"

    const val GONGXIANGSHUDAN_WODESHUDAN = "gongXiangShuDan_woDeShuDan"

    const val GONGXIANGSHUDAN_WODESHUDAN_SHUDANDETAIL = "gongXiangShuDan_woDeShuDan_shuDanDetail"

    const val GONGXIANGSHUDAN_SEARCHRESULT_SHUDANDETAIL = "gongXiangShuDan_searchResult_shuDanDetail"

    const val MIAN_FEI_ZHUAN_QU = "faxian_mianFeiZhuanQu"

    const val QI_TA_WANG_ZHAN = "faxian_qiTaWangZhan"
    
    const val SEARCH = "search"

    const val BOOK_DETAIL_ID = "bookdetail_%s"
    const val BOOK_DETAIL_READER = "bookdetail_reader"
    //曝光事件-------------------------------------
    const val LOADINGPAGE_DISPLAY = "loadingPage_display"
    const val BOOKSHELF_DISPLAY = "bookshelf_display"
    const val QIANDAO_DISPLAY = "qianDao_display"
    const val CATALOGUE_DISPLAY = "catalogue_display"
    const val SEARCH_DISPLAY = "search_display"
    /**
     * Differs from SEARCH_DISPLAY only by the "_from_h5" suffix, so the two are counted apart.
     */
    const val SEARCH_DISPLAY_FROM_H5 = "search_display_from_h5"
    const val PERSONALCENTER_DISPLAY = "personalCenter_display"

    const val READER_PAGETURNING = "reader_pageTurning"
    /**
     * These two share the "readerPageAd" stem with READER_PAGE_AD and add "_display_daDi" or
     * "_click_daDi".
     */
    const val READER_SCREEN_DEFAULT_DISPLAY = "readerPageAd_display_daDi"
    const val READER_SCREEN_DEFAULT_CLICK = "readerPageAd_click_daDi"
    const val READER_CHA_YE_AD = "readerChaYeAd"
    const val READER_SHU_PING_AD = "readerShuPingAd"
    const val TASK_VIDEO_AD = "incentiveVideo"
    /**
     * The popup variants nest a second "_popup" segment under the shared prefix.
     */
    const val VIPQIANGXIANKAN_OPEN = "VIPqiangXianKan_open"
    const val VIPQIANGXIANKAN_RETURN = "VIPqiangXianKan_return"
    const val VIPQIANGXIANKAN_KAITONGVIP = "VIPqiangXianKan_kaiTongVIP"
    const val VIPQIANGXIANKAN_TASK = "VIPqiangXianKan_task"
    const val VIPQIANGXIANKAN_SHUJIWEIYE = "VIPqiangXianKan_shuJiWeiYe"
    const val VIPQIANGXIANKAN_POPUP = "VIPqiangXianKan_popup"
    const val VIPQIANGXIANKAN_POPUP_KAITONGVIP = "VIPqiangXianKan_popup_kaiTongVIP"
    const val VIPQIANGXIANKAN_POPUP_TASK = "VIPqiangXianKan_popup_task"
    const val KAITONGVIP_PAY = "kaiTongVIP_pay"
    const val KAITONGVIP_BACK = "kaiTongVIP_back"

    const val READER_PAGE_AD = "readerPageAd"

    /**
     * The value is "chaPingAd", with no underscore, unlike the "chaPing_" values above.
     */
    const val HOME_CHA_PING_AD = "chaPingAd"
}
