/*
 * String keys that name app-wide events, plus a set of int constants. MemberManager posts
 * RESET_USER_INFO_DATA itself as the event object on the default EventBus, so the string value is
 * the event's identity. Any receiver that compares the posted string matches on the exact value,
 * never on the constant name. No two string values here are the same, and no two int values are
 * the same.
 */
package com.tallatix.android.common.manager;

/**
 * Holds only public static final constants and no instance state; string comparison is
 * case-sensitive, so the mixed prefixes and casing below must be kept exactly as written.
 */
public class EventKeys {

	/** 弹窗浏览器界面刷新 */
	public static final String POP_BROWSER_REFRESH = "event_pop_browser_refresh";
	/* 书城的view需要重新创建，加载数据 */
	public static final String BOOKSTORE_VIEW_INFLATE = "event_bookstore_view_inflate";
	/* 签到任务的view需要重置为初始状态 */
	public static final String CHECKIN_TEXT_RESET = "event_checkin_text_reset";
	/* 隐藏签到任务滚动新的图片 */
	public static final String HIDE_CHECKIN_IMAGE = "event_hide_checkin_imgae";
	/* 新老用户名片判断返回 */
	public static final String OLD_USER = "event_old_user";
	/* 隐藏任务滚动新的图片 */
	public static final String HIDE_TASK_NEW_ICON = "event_hide_task_new_icon";
	/* 刷新任务数据 */
	public static final String REFRESH_TASK_DATA = "event_refresh_task_data";
	/*通知滑动取消自动订阅*/
	public static final String UPANDDOWN_CANCEL_AUTO = "event_upanddown_cancleauto";

	/* 主浏览器界面刷新 */
	public static final String MAIN_BROWSER_REFRESH = "event_main_browser_refresh";
	/* 分享 关闭状态 */
	public static final String SHARE_CLOSE = "event_share_closspd";
	/* 登录成功、注册成功等关闭状态 */
	public static final String LOGIN_CLOSE = "event_login_closs";
	/* 关闭绑定界面 */
	public static final String CLOSE_BOUND_ACTIVITY = "event_close_bound_activity";
	/* 关闭绑定提示界面 */
	public static final String CLOSE_BOUND_TIP_ACTIVITY = "event_close_bound_tip_activity";
	/* 注册界面关闭 */
	public static final String REGISTER_CLOSE = "event_register_closs";
	/* 重置用户信息界面 */
	public static final String RESET_USER_INFO_DATA = "event_reset_user_info_data";
	/* 主书架界面刷新 */
	public static final String MAIN_BOOKSHELF_REFRESH = "event_main_bookshelfview_refresh";
	/* 关闭目录、排行、设置界面 */
	public static final String CLOSE_MENU_INFO = "event_close_menu_info";

	/* 刷新FBreader */
	public static final String FBREADER_REPAINT_PAGE = "event_fbreader_repaint_Page";
	/* 弹窗跳转触发翻页 */
	public static final String FBREADER_GOTO_HOME_PAGE = "event_fbreader_goto_home_page";
	/* 用户是否显示新用户特权弹窗 */
	public static final String SHOW_NEW_USER_PRIVILEGE_DIALOG = "event_show_newuserprivilege_resule_dialog";
	/**
	 * Differs from the key above only by its _reg suffix, so the two are separate events and never
	 * match each other.
	 */
	public static final String SHOW_NEW_USER_PRIVILEGE_DIALOG_REG = "event_show_newuserprivilege_resule_dialog_reg";
	/* 通知书城重新加载偏好相关 */
	public static final String NOTICE_READING_LIKE_CHANGES = "event_notice_reading_like_changes";
	/* 通知批量下载刷新界面 */
	public static final String BATCH_DOWNLOAD_REFRESH = "event_batchdownload_refresh";
	/* 登陆成功之后自动上传阅读偏好与年龄 */
	public static final String REGISTER_SUCCESS_UPLOAD_READING_PREF = "event_register_success_upload_readingprefandage";
	/**
	 * One of several values without the event_ prefix; the prefix has no meaning of its own in
	 * this class.
	 */
	public static final String YUTANG_CHOICE_LABEL = "yutang_choice_label";
	/* 刷新书目 */
	public static final String REFRESH_BOOK_INFO_DATA = "event_refresh_book_info_data";
	/**
	 * An int among the string keys; it cannot stand in for an event key, and its value differs
	 * from every other int constant here.
	 */
	public static final int REQUEST_CODE_1 = 12289;
	/* 充值关闭页面 */
	public static final String RECHARGE_MAIN_CLOSE = "event_recharge_main_close";
	/* 关闭H5页面 */
	public static final String RECHARGE_FINISH_H5 = "event_recharge_finish_h5";
	/* 刷新订购界面 */
	public static final String BOOK_ORDER_RELOAD = "event_book_order_reload";
	/*pop跳转关闭*/
	public static final String POP_MAIN_PAGE_NEXT_ACTION = "event_pop_main_page_next_action";
	
	/* 刷新整本购 */
	public static final String REFRESH_WHOLE_BOOK_BUY = "event_refresh_wholebookbuy";
	/* 刷新首页pop */
	public static final String TD_MAIN_GET_POP_MESSAGE = "event_td_main_get_pop_message";
	/* 刷新历史记录书目 */
	public static final String REFRESH_READ_HISTORY = "event_refresh_readhistory";
	/* 发送购买成功初始化基因分析*/
	public static final String GENE_FINISH = "event_gene_finish";
	/* 图书推荐 订购成功消息*/
	public static final String RECOMMEND_FINISH  = "event_recommend_finish";
	public static final String CLOSE_CHANGE_READ_LIKE  = "event_close_change_readlike";
	public static final String SHOW_BOOK_STORE_GUIDE  = "event_show_book_store_guide";
	/* 隐藏书架广告脚标*/
	public static final String GONE_BOOK_AD = "gone_book_ad";
	/* 隐藏书架签到提示icon*/
	public static final String GONE_CHECK_IN_BTN_OF_BOOKSHELF = "gone_check_in_btn_of_bookshelf";
	/*显示书架签到提示icon*/
	public static final String SHOW_CHECK_IN_BTN_OF_BOOKSHELF = "show_check_in_btn_of_bookshelf";
	/*设置界面保存屏幕常亮时间*/
	public static final String BOOKSETTING_SAVE_SCREEN_ON_TIME  = "event_booksetting_savescreenontime";
	/*书城页面的领金币的开关*/
	public static final String GAME_SWITCH  = "event_game_switch";
	/**
	 * Ranking refresh and category refresh are separate values, so a receiver that checks for one
	 * does not react to the other.
	 */
	public static final String REFRESH_RANKING  = "event_refresh_ranking";
	public static final String REFRESH_CATEGORY  = "event_refresh_category";

	public static final String REFRESH_SETTING  = "event_refresh_setting";

    public static final String REFRESH_MY_DIR  = "event_refresh_mydir";

	/**
	 * The value's wording differs from the constant name; receivers depend on the value, so keep
	 * the value unchanged when renaming the constant.
	 */
	public static final String REFRESH_BOOK_END_PAGE_WITH_COMMENT  = "event_refresh_bookendpage_with_sendcomment";
	/*书架页面的领金币的开关*/
	public static final String BOOKSHELF_GAME_SWITCH  = "bookshelf_game_switch";
	public static final String READ_GET_MEMBER  = "event_read_get_member";
	public static final String MEMBER_CHAPTERS_GET_MEMBER_SUCCESS  = "event_member_chapters_get_member_success";
	/* 关闭搜索结果页 */
	public static final String CLOSE_SEARCH_RESULT_PAGE  = "EVENT_CLOSE_SEARCH_RESULT_PAGE";

    /**
     * No two of these ints share a value, and none equals REQUEST_CODE_1, so each can be told
     * apart when compared. Change a value only together with every place that compares against it.
     */
    public static final int REQUEST_CODE_2 = 4097;
    public static final int REQUEST_CODE_3 = 8193;
    public static final int REQUEST_CODE_4 = 8194;
    public static final int REQUEST_CODE_5 = 8195;
    public static final int REQUEST_CODE_6 = 8196;
    public static final int REQUEST_CODE_7 = 16385;
    public static final int REQUEST_CODE_8 = 20481;
    public static final int REQUEST_CODE_9 = 24577;
    public static final int REQUEST_CODE_10 = 28673;
    public static final int REQUEST_CODE_11 = 32769;
    public static final int REQUEST_CODE_12 = 36865;
    public static final int REQUEST_CODE_13 = 65537;
    public static final int REQUEST_CODE_14 = 4113;
    public static final int REQUEST_CODE_15 = 4114;
    public static final int REQUEST_CODE_16 = 69634;
    public static final int REQUEST_CODE_17 = 4115;
    /**
     * A new int constant must differ from every value above to stay distinguishable.
     */
    public static final int REQUEST_CODE_18 = 4116;


	/** 书城界面刷新 */
	public static final String TD_MAIN_REFRESH = "event_td_main_refresh";

	/** 书城界面刷新 */
	public static final String TD_BOOKSTORE_REFRESH = "event_td_bookstore_refresh";

	// 判断老用户
	public static final String CHECK_OLD_USER_METHOD = "execute_check_old_user_method";

	/** 个人中心界面刷新 */
	public static final String UPDATE_REFRESH_PERSON_CENTER = "event_update_refresh_pensoncenter";

	/** 书城界面更新 */
	public static final String UPDATE_BOOKSTORE = "event_update_bookstore";
	
	/** 关闭引导页 */
	public static final String CLOSE_GUIDE_ACTIVITY = "event_close_guide_activity";
	
	/** 关闭第三方绑定界面 */
	public static final String BIND_LOGIN_REFRESH = "event_bind_login_refresh";

    /** 搜索书籍界面刷新 */
    public static final String SEARCH_BOOK_REFRESH = "event_search_book_refresh";
}
