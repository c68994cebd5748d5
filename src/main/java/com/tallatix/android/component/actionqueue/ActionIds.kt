/*
 * Ids for actions, each a distinct nonzero combination of bits 12 to 16, so each one passes the
 * nonzero check in Action and the queue can tell actions apart.
 */
package com.tallatix.android.component.actionqueue

object ActionIds {
    /**
     * 书吧指引
     */
    const val ACTION_BOOK_BAR_GUIDE = 1 shl 12

    /**
     * 书架引导
     */
    const val ACTION_BOOK_SHELF_GUIDE = 1 shl 13

    /**
     * 书城新人指引
     */
    const val ACTION_BOOK_STORE_GUIDE = 1 shl 13 or (1 shl 12)

    /**
     * 插屏广告
     */
    const val ACTION_INTERSTITIAL_ADVERT = 1 shl 14

    /**
     * 登录提示
     */
    const val ACTION_LOGIN_TIP = 1 shl 14 or (1 shl 12)

    /**
     * 新用户特权
     */
    const val ACTION_NEW_USER_PRIVILEGE_RESULT = 1 shl 14 or (1 shl 13)

    /**
     * 消息弹窗
     */
    const val ACTION_POP_MASSAGE = 1 shl 14 or (1 shl 13) or (1 shl 12)

    /**
     * 选择首页
     */
    const val ACTION_SELECT_HOME_PAGE = 1 shl 15

    /**
     * 设置页推送引导
     */
    const val ACTION_SETTING_PUSH = 1 shl 15 or (1 shl 12)

    /**
     * 用户等级提升弹窗
     */
    const val ACTION_USER_LEVEL_UP = 1 shl 16
}
