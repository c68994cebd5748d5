/*
 * Opens a ShareDialog for a ShareModel, either one supplied by the caller or one filled by the two
 * helpers for sharing the app or a book. It also maps an entry source and a share platform to an
 * event name string.
 */
package com.tallatix.android.component.share

import android.app.Activity
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareUtils {

    /**
     * 分享APP
     */
    fun doShareByFrom(activity: Activity, from: Int) {
        val model = ShareModel()
        model.from = from
        // Only from and serverParam are set for an app share; the book fields stay at ShareModel's
        // defaults.
        model.serverParam = "tadu_app"
        doShare(activity, model)
    }

    /**
     * 分享书籍
     */
    fun doShareBook(activity: Activity, from: Int, bookId: String, bookName: String, coverUrl: String, chapterId: String) {
        val model = ShareModel()
        model.from = from
        model.bookId = bookId
        model.content = bookName
        model.thumbUrl = coverUrl
        // This serverParam value sets the book share apart from the app share, and chapterId is
        // passed through as given.
        model.serverParam = "book_info"
        model.chapterId = chapterId
        doShare(activity, model)
    }

    /**
     * 打开分享弹窗
     */
    @JvmOverloads
    fun doShare(activity: Activity, model: ShareModel, option: Int = 0) {
        // Through @JvmOverloads Java code may omit option; both helpers above omit it, so their
        // dialogs get option 0.
        ShareDialog(activity, option, model).show()
    }

    /**
     * 根据入口来源和分享平台获取事件行为名
     */
    fun getBehaviorName(from: Int, type: SHARE_MEDIA): String {
        // Every listed platform maps from the same way: 1, 3, 4 and -3 select a name, 2 gives an
        // empty string, and any other value gives the H5_ name. A platform outside these five
        // gives an empty string.
        return when (type) {
            SHARE_MEDIA.QQ -> {
                when (from) {
                    1 -> "bookshelf_holddown_share_qqfriends"
                    2 -> ""
                    3 -> "reader_menu_share_qqfriends"
                    4 -> "reader_holddown_share_qqfriends"
                    -3 -> "bookdetail_share_qqfriends"
                    else -> "H5_share_qqfriends"
                }
            }

            SHARE_MEDIA.WEIXIN -> {
                when (from) {
                    1 -> "bookshelf_holddown_share_wechatfriends"
                    2 -> ""
                    3 -> "reader_menu_share_wechatfriends"
                    4 -> "reader_holddown_share_wechatfriends"
                    -3 -> "bookdetail_share_wechatfriends"
                    else -> "H5_share_wechatfriends"
                }
            }

            SHARE_MEDIA.QZONE -> {
                when (from) {
                    1 -> "bookshelf_holddown_share_qzone"
                    2 -> ""
                    3 -> "reader_menu_share_qzone"
                    4 -> "reader_holddown_share_qzone"
                    -3 -> "bookdetail_share_qzone"
                    else -> "H5_share_qzone"
                }
            }

            SHARE_MEDIA.WEIXIN_CIRCLE -> {
                when (from) {
                    1 -> "bookshelf_holddown_share_wechatfriends"
                    2 -> ""
                    3 -> "reader_menu_share_wechatfriends"
                    4 -> "reader_holddown_share_wechatfriends"
                    -3 -> "bookdetail_share_wechatfriends"
                    else -> "H5_share_wechatfriends"
                }
            }

            SHARE_MEDIA.SINA -> {
                when (from) {
                    // For example, from 4 with SINA yields reader_holddown_share_weibo, and from 7
                    // yields H5_share_weibo.
                    1 -> "bookshelf_holddown_share_weibo"
                    2 -> ""
                    3 -> "reader_menu_share_weibo"
                    4 -> "reader_holddown_share_weibo"
                    -3 -> "bookdetail_share_weibo"
                    else -> "H5_share_weibo"
                }
            }

            else -> ""
        }
    }

}
