/*
 * Fixed indexes 0 to 4 for the five main tabs, with each index paired by number to one tag string.
 */
package com.tallatix.android.ui.view.homepage

object TDMainOption {

    /**
     * Must equal the number of INDEX_TAB constants.
     */
    const val MAIN_TAB_COUNT = 5

    const val INDEX_TAB_0 = 0
    const val INDEX_TAB_1 = 1
    const val INDEX_TAB_2 = 2
    const val INDEX_TAB_3 = 3
    const val INDEX_TAB_4 = 4

    const val TAB_TAG_0 = "tag_bookshelf"
    const val TAB_TAG_1 = "tag_bookstore"
    const val TAB_TAG_2 = "tag_category"
    const val TAB_TAG_3 = "tag_member"
    const val TAB_TAG_4 = "tag_ranking"

}
