/*
 * Builds search-result event names from three inputs: the search source, whether the tapped book
 * was first, and the action taken. Each input goes through a when lookup that falls back to a
 * default instead of failing.
 */
package com.tallatix.android.component.log.behavior.modules

import com.tallatix.android.component.log.behavior.config.LocalSubName

object SearchBookBehavior {
    private const val SEARCH_NAME = "search"

    /**
     * These are the codes callers pass as opType, and any other value reports as bookdetail.
     */
    private const val OP_TYPE_ADD = 1
    private const val OP_TYPE_ITEM = 2
    private const val OP_TYPE_READER = 3

    /**
     * 生成埋点
     */
    fun getRankingBehaviorName(type: Int, isFirst: Boolean, opType: Int): String? {
        // For example, type 2, isFirst true and opType 1 give
        // search_hotWord_searchResult_firstBook_addtoBookshelf.
        return "${SEARCH_NAME}_${getNameByType(type)}_${LocalSubName.SEARCHRESULT}_${if (isFirst) LocalSubName.FIRST_BOOK else LocalSubName.OTHER_BOOK}_${getOpType(opType)}"
    }

    /**
     * 通过搜索类型获取 对应传入参数
     */
    private fun getNameByType(type: Int) = when (type) {
        // Type 3 and any unlisted type both map to keyWord.
        1 -> LocalSubName.HISTORY
        2 -> LocalSubName.HOT_WORD
        3 -> LocalSubName.KEYWORD
        4 -> LocalSubName.ASSOCIATION
        else -> LocalSubName.KEYWORD
    }

    private fun getOpType(type: Int) = when (type) {
        OP_TYPE_ADD -> LocalSubName.ADD_TO_BOOKSHELF
        OP_TYPE_ITEM -> LocalSubName.BOOK_ITEM
        OP_TYPE_READER -> LocalSubName.BOOK_READER
        else -> LocalSubName.BOOK_ITEM
    }
}
