package com.tallatix.android.component.log.behavior

/**
 * 埋点参数
 */
object BehaviorParams {
    const val KEY_BOOK_ID = "bid"
    const val KEY_CHAPTER_ID = "chapterid"

    /**
     * 章节事件参数（LocalName.READ_BID_CHAPTERID），书号与章节号作为参数而不进事件名。
     * A null id is sent as an empty string.
     */
    fun chapterParams(bookId: String?, chapterId: String?): Map<String, String> =
        mapOf(KEY_BOOK_ID to (bookId ?: ""), KEY_CHAPTER_ID to (chapterId ?: ""))
}
