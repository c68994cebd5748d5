/*
 * Holds the constants for the share feature: request parameter names, a URL flag for each
 * platform, codes for where a share was started, default share text, media type codes and a map
 * from each supported Umeng platform to its URL flag. ShareModel.webUrl reads fromParamMap to tag
 * a link with the platform it is shared to.
 */
package com.tallatix.android.component.share

import com.umeng.socialize.bean.SHARE_MEDIA

object ShareConfig {
    const val SHARE_PARAM_APP = "tadu_app"

    const val SHARE_PARAM_BOOK = "book_info"

    const val URL_FLAG_WX_FRIENDS = "wechatfriends"

    const val URL_FLAG_WX_CIRCLE = "wechatcircle"

    const val URL_FLAG_QQ_FRIENDS = "qqfriends"

    const val URL_FLAG_QQ_ZONE = "qzone"

    const val URL_FLAG_WEI_BO = "weibo"

    const val FROM_BOOK_READER_MENU = 1

    const val FROM_BOOK_READER_TEXT = 2

    const val FROM_BOOK_SHELF = 3

    const val FROM_H5_BOOK_BAR = 4

    /**
     * Source codes come in two groups, positive and negative; nothing here gives the sign any
     * meaning.
     */
    const val FROM_SETTING = -3

    const val FROM_H5_EVENT = -2

    const val FROM_H5_BOOK_DETAILS = -1

    const val DEFAULT_SINA_ACCOUNT = "@示例书城"

    const val DEFAULT_TEXT = "App，不花钱也能看精彩小说。"

    const val MEDIA_TYPE_IMAGE = 1
    const val MEDIA_TYPE_TEX = 2
    const val MEDIA_TYPE_WEB = 0
    /**
     * Only these five platforms have a flag. A lookup with any other platform, or with null, gives
     * null, and ShareModel.webUrl then appends the text "null" after "from_".
     */
    val fromParamMap = mapOf(
            SHARE_MEDIA.QZONE to URL_FLAG_QQ_ZONE,
            SHARE_MEDIA.QQ to URL_FLAG_QQ_FRIENDS,
            SHARE_MEDIA.WEIXIN to URL_FLAG_WX_FRIENDS,
            SHARE_MEDIA.WEIXIN_CIRCLE to URL_FLAG_WX_CIRCLE,
            SHARE_MEDIA.SINA to URL_FLAG_WEI_BO
    )
}
