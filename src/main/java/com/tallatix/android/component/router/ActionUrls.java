/*
 * Holds the action-URL scheme and base URL and the path constants. dispatchAction compares each
 * path constant with a parsed URI's path using exact, case-sensitive string equality, so every
 * constant must keep its leading slash and exact spelling to be matched. buildActionUrl joins the
 * base URL and a path.
 */
package com.tallatix.android.component.router;

public class ActionUrls {



    /**
     * http协议
     */
    public static final String HTTP = "http";
    /**
     * https协议
     */
    public static final String HTTPS = "https";
    /**
     * action schema
     */
    public static final String ACTION_SCHEME = "tdaction:";
    /**
     * action base url
     */
    public static final String ACTION_BASE_URL = ACTION_SCHEME + "//app.example";
    /**
     * 关闭页面
     */
    public static final String ACTION_CLOSE = "/action/close";
    /**
     * 用户行为
     */
    public static final String ACTION_USER_BEHAVIOR = "/action/user_behavior";
    /**
     * 认证弹窗
     */
    public static final String ACTION_CERTIFICATION_DIALOG = "/action/certification_dialog";
    /**
     * 评论限制弹窗
     */
    public static final String ACTION_COMMENT_LIMIT_DIALOG = "/action/comment_limit_dialog";
    /**
     * 显示书城引导
     */
    public static final String ACTION_SHOW_BOOK_STORE_GUIDE = "/action/show_book_store_guide";
    /**
     * 保存阅读记录
     */
    public static final String ACTION_SAVE_READ_HISTORY = "/action/saveReadHistory";
    /**
     * 显示软键盘
     */
    public static final String ACTION_SHOW_SOFT_KEYBOARD = "/action/showSoftKeyboard";
    /**
     * 显示提示窗
     */
    public static final String ACTION_SHOW_TIP_DIALOG = "/action/showTipDialog";
    /**
     * 打开图书
     */
    public static final String ACTION_OPEN_BOOK_ACTIVITY = "/action/openBookActivity";
    /**
     * apk 下载
     */
    public static final String ACTION_DOWNLOAD_APK = "/action/downloadApk";
    /**
     *回复书评
     */
    public static final String ACTION_REPLAY_COMMENT = "/action/replayComment";
    /**
     * 二次回复书评刷新
     */
    public static final String ACTION_RESET_REPLAY_COMMENT = "/action/resetReplayComment";
    /**
     * 贴吧回复
     */
    public static final String ACTION_TOPIC_REPLAY_COMMENT = "/action/topicReplayComment";
    /**
     * 跳转首页tab
     */
    public static final String ACTION_SWITCH_MAIN_TAB = "/action/switchMainTab";
    /**
     * 验证阅读时间
     */
    public static final String ACTION_VERIFY = "/action/verify";
    /**
     * 支付
     */
    public static final String ACTION_PAY = "/action/pay";
    /**
     * 显示VIP弹窗
     */
    public static final String ACTION_SHOW_VIP_REWARD_DIALOG = "/action/showVipRewardDialog";
    /**
     * 刷新所有页面
     */
    public static final String ACTION_REFRESH_ALL_PAGE = "/action/refreshAllPage";
    /**
     * 打开本地图书
     */
    public static final String ACTION_OPEN_OUTSIDE_BOOK = "/action/openOutsideBook";
    /**
     * 构建ActionUrl
     */
    public static String buildActionUrl(String path) {
        // Example: buildActionUrl(ACTION_CLOSE) yields ACTION_BASE_URL followed by
        // "/action/close"; no slash is inserted, so path must start with one.
        return ACTION_BASE_URL + path;
    }

    /**
     * 分享
     */
    public static final String ACTION_SHARE = "/action/share";
    /**
     * 打开快捷方式
     */
    public static final String ACTION_OPEN_SHORTCUTS = "/action/openShortcuts";

}
