/*
 * Collects the ARouter page paths and the router scheme and base URL. handleAction hands these
 * paths to ARouter, buildRouterUrl turns a path into a full router URL, and isRouterUrl tells
 * whether a URL already starts with the base URL. ActionDispatcher.handleRouterUrl uses the two
 * methods together to add the prefix only when it is missing.
 */
package com.tallatix.android.component.router;

import android.text.TextUtils;

public class RouterPaths {

    /**
     * Paths start with a slash so they can be appended directly to ROUTER_BASE_URL and handed to
     * ARouter as the URI path.
     */
    public static final String PUBLISH_COMMENT_PATH = "/activity/publish_comment";
    public static final String BROWSER_PATH = "/activity/browser";

    public static final String MEMBER_LIBRARY_LIST_PATH = "/activity/member_library_list";

    public static final String DEBUG_PATH = "/activity/debug";

    public static final String DEBUG_LIST_PATH = "/activity/debug_list";

    public static final String LOGIN_TIP_PATH = "/activity/login_tip";

    public static final String FEEDBACK_PATH = "/activity/feedback";

    public static final String CREDITS_PATH = "/activity/credits";

    public static final String BOOK_READER_PATH = "/activity/book_reader";

    public static final String MEMBER_CHAPTER_PATH = "/activity/member_chapter";

    public static final String VIDEO_TASK_PATH = "/activity/video_task";


    /**
     * tdrouter协议
     */
    public static final String ROUTER_SCHEME = "tdrouter:";
    /**
     * 打点参数名
     */
    public static final String DADIAN_PARAM = "dadian";
    /**
     * router base url
     */
    public static final String ROUTER_BASE_URL = ROUTER_SCHEME + "//app.example";

    public static final String LOGIN_PATH = "/activity/login";

    public static final String REGISTER_PATH = "/activity/register";

    public static final String SET_PASSWORD_PATH = "/activity/set_password";

    public static final String RESET_PASSWORD_PATH = "/activity/reset_password";

    public static final String FIND_PASSWORD_PATH = "/activity/find_password";

    public static final String BOUND_ACCOUNT_PATH = "/activity/bound_account";

    public static final String APP_SETTING_PATH = "/activity/app_setting";

    public static final String APP_ABOUT_PATH = "/activity/app_about";

    public static final String APP_YU_TANG_PATH = "/activity/app_yu_tang";

    public static final String PREDILECTION_SETTING_PATH = "/activity/predilection_setting";

    public static final String PREDILECTION_CHECK_IN_PATH = "/activity/predilection_check_in";

    public static final String PREDILECTION_USER_SPACE_PATH = "/activity/predilection_user_space";

    public static final String PREDILECTION_USER_PROFILE_PATH = "/activity/predilection_user_profile";

    public static final String READING_HISTORY_PATH = "/activity/reading_history";

    public static final String TASK_PATH = "/activity/task";

    public static final String SEARCH_PATH = "/activity/search";

    public static final String BOOK_CATEGORY_PATH = "/activity/book_category";

    public static final String BOOK_CATEGORY_LIST_PATH = "/activity/book_category_list";

    public static final String GENE_BOOK_CATEGORY_LIST_PATH = "/activity/gene_book_category_list";

    public static final String RANKING_LIST_PATH = "/activity/ranking_list";

    public static final String BOOK_DETAILS_PATH = "/activity/book_details";

    public static final String READ_LIKE_PATH = "/activity/read_like";

    public static final String SHARE_BOOK_LIST_PATH = "/activity/shart_book_list";

    /**
     * 构建RouterUrl
     */
    public static String buildRouterUrl(String path) {
        // Example: buildRouterUrl(TASK_PATH) gives ROUTER_BASE_URL followed by "/activity/task".
        return ROUTER_BASE_URL + path;
    }


    public static boolean isRouterUrl(String url) {
        // Tests for the whole base URL, scheme and host, not just the scheme; null or empty input
        // gives false.
        return !TextUtils.isEmpty(url) && url.startsWith(RouterPaths.ROUTER_BASE_URL);
    }
}
