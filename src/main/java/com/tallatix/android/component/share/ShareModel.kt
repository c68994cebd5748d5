/*
 * Holds the data for one share, and its getters fill in anything missing when they are read. The
 * title, link, text and thumbnail each fall back to book data and then to fixed defaults. The link
 * and the text both depend on the platform, so set type before reading webUrl or calling
 * getWarpContent.
 */
package com.tallatix.android.component.share

import android.content.Context
import android.text.TextUtils
import com.qq.e.R
import com.tallatix.android.common.util.CommonUtils
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

class ShareModel {
    /**
     * 跳转来源  {@link ShareConfig#FROM_*}
     */
    var from: Int = 0
    /**
     * 当前分享的内容
     */
    var content: String? = null
    /**
     * 书名
     */
    var bookName: String = ""
    /**
     * 当前分享的标题
     */
    var title: String? = null
        get() = if (!TextUtils.isEmpty(field)) {
            // Checks are tried in order. For example, if title is empty, from is FROM_H5_BOOK_BAR
            // and bookName is "X", the result is "分享书摘：<<X>>", even though bookName is set.
            field
        } else if (from == ShareConfig.FROM_H5_BOOK_BAR) {
            "分享书摘：<<$bookName>>"
        } else if (!TextUtils.isEmpty(bookName)) {
            bookName
        } else {
            "不花钱也能看精彩小说"
        }
    /**
     * 服务端参数
     */
    var serverParam: String? = ""


    /**
     * 书籍book_id
     */
    var bookId: String? = null
    /**
     * 章节chapter_id
     */
    var chapterId: String? = null
    /**
     * 缩略图
     */
    var thumbUrl: String? = null
    /**
     * 媒体类型
     */
    var mediaType: Int = 0
    /**
     * 分享链接，附带来源参数
     */
    var webUrl: String? = null
        get() {
            // Looks up the flag for the current platform, so a link read before type is set
            // carries no real flag.
            val fromValue: String? = ShareConfig.fromParamMap[type]
            return if (!TextUtils.isEmpty(field)) {
                // Joins with "&" if the link already has a query and "?" if not. For example,
                // "a/b?x=1" shared to QQ gives "a/b?x=1&from_qqfriends&share=" followed by the
                // share id.
                field + (if (field!!.contains("?")) {
                    "&from_"
                } else {
                    "?from_"
                }) + fromValue + "&share=" + CommonUtils.getShareId()
            } else if (!TextUtils.isEmpty(bookId)) {
                // With no explicit link, a book link is built from the wap URL resource, the
                // bookId and a trailing "/".
                CommonUtils.getString(com.android.toutouyuedu.R.string.share_wapurl) + bookId + "/" + "?from_" + fromValue + "&share=" + CommonUtils.getShareId()
            } else {
                // This last fallback gets no platform or share parameters.
                CommonUtils.getString(com.android.toutouyuedu.R.string.download_app_url)
            }
        }

    /**
     * 分享平台
     */
    var type: SHARE_MEDIA? = null

    /**
     * 分享文案
     */
    fun getWarpContent(): String {
        var shareText: String = if (!TextUtils.isEmpty(content)) {
            content.toString()
        } else {
            CommonUtils.getString(R.string.app_name) + ShareConfig.DEFAULT_TEXT
        }
        // Text of 150 characters becomes its first 100 plus "... ", so 104 characters in all. The
        // Sina account is added after the cut, so it is never trimmed away.
        if (shareText.length > 100) {
            shareText = shareText.substring(0, 100) + "... "
        }
        if (type == SHARE_MEDIA.SINA) {
            shareText += ShareConfig.DEFAULT_SINA_ACCOUNT
        }
        return shareText
    }

    /**
     * 缩略图，缺省时用默认图
     */
    fun getThumbImage(context: Context): UMImage {
        // A thumbUrl holding the literal "undefined" counts as missing. Book shares then fall back
        // to the default cover, and all other shares to the generic icon.
        return if (!TextUtils.isEmpty(thumbUrl) && !TextUtils.equals("undefined", thumbUrl)) {
            UMImage(context, thumbUrl)
        } else if (!TextUtils.isEmpty(bookId)) {
            UMImage(context, com.android.toutouyuedu.R.drawable.bookshelf_bookcover_def)
        } else {
            UMImage(context, com.android.toutouyuedu.R.drawable.share_zone_icon)
        }
    }
}
