package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * ARouter's route table of group "activity", in the form its annotation processor writes (the
 * processor needs the old support library, so this table is kept by hand from the @Route
 * annotations). Each map holds the extras its activity's $$ARouter$$Autowired helper reads, name ->
 * TypeKind ordinal (3 INT, 8 STRING); ARouter copies only these keys from a URL's query.
 */
public class ARouter$$Group$$activity implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/activity/app_about", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.setting.AboutActivity.class, "/activity/app_about", "activity", null, -1, -2147483648));
        atlas.put("/activity/app_setting", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.setting.TDSettingActivity.class, "/activity/app_setting", "activity", null, -1, -2147483648));
        atlas.put("/activity/app_yu_tang", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.yutang.YuTangActivity.class, "/activity/app_yu_tang", "activity", null, -1, -2147483648));
        atlas.put("/activity/book_category", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.booklist.CategoryActivity.class, "/activity/book_category", "activity", new java.util.HashMap<String, Integer>(){{put("from", 3); put("module", 3); put("dadian", 8); }}, -1, -2147483648));
        atlas.put("/activity/book_category_list", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.booklist.CategoryBookListActivity.class, "/activity/book_category_list", "activity", new java.util.HashMap<String, Integer>(){{put("mTitle", 8); put("mSubTitle", 8); put("id", 8); put("subId", 8); put("dadian", 8); put("from", 3); }}, -1, -2147483648));
        atlas.put("/activity/book_details", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.booklist.BookInfoActivity.class, "/activity/book_details", "activity", new java.util.HashMap<String, Integer>(){{put("bookId", 8); put("from", 3); put("module", 3); put("dadian", 8); }}, -1, -2147483648));
        atlas.put("/activity/book_reader", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.reader.BookActivity.class, "/activity/book_reader", "activity", new java.util.HashMap<String, Integer>(){{put("bookId", 8); put("chapterNumber", 3); put("chapterId", 8); put("offset", 3); put("chapterSize", 3); }}, -1, -2147483648));
        atlas.put("/activity/bound_account", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.account.BoundPhoneActivity.class, "/activity/bound_account", "activity", null, -1, 2));
        atlas.put("/activity/browser", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.browser.PopBrowserActivity.class, "/activity/browser", "activity", new java.util.HashMap<String, Integer>(){{put("url", 8); put("options", 3); }}, -1, -2147483648));
        atlas.put("/activity/credits", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.CreditNewActivity.class, "/activity/credits", "activity", null, -1, -2147483648));
        atlas.put("/activity/debug", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.debug.DebugActivity.class, "/activity/debug", "activity", null, -1, -2147483648));
        atlas.put("/activity/debug_list", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.debug.DebugListActivity.class, "/activity/debug_list", "activity", new java.util.HashMap<String, Integer>(){{put("type", 3); }}, -1, -2147483648));
        atlas.put("/activity/feedback", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.setting.FeedBackTXActivity.class, "/activity/feedback", "activity", null, -1, -2147483648));
        atlas.put("/activity/find_password", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.account.FindPasswordActivity.class, "/activity/find_password", "activity", null, -1, -2147483648));
        atlas.put("/activity/gene_book_category_list", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.booklist.CategoryGeneBookListActivity.class, "/activity/gene_book_category_list", "activity", new java.util.HashMap<String, Integer>(){{put("mTitle", 8); put("mSubTitle", 8); put("id", 8); put("subId", 8); put("from", 3); put("dadian", 8); }}, -1, -2147483648));
        atlas.put("/activity/login", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.account.LoginActivity.class, "/activity/login", "activity", null, -1, -2147483648));
        atlas.put("/activity/login_tip", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.account.LoginTipActivity.class, "/activity/login_tip", "activity", null, -1, -2147483648));
        atlas.put("/activity/member_chapter", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.books.MemberChapterActivity.class, "/activity/member_chapter", "activity", new java.util.HashMap<String, Integer>(){{put("bookId", 8); put("chapterNum", 3); put("chapterId", 8); put("isFromBookReader", 3); }}, -1, -2147483648));
        atlas.put("/activity/member_library_list", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.booklist.MemberLibraryActivity.class, "/activity/member_library_list", "activity", new java.util.HashMap<String, Integer>(){{put("id", 8); put("subId", 8); put("from", 3); put("dadian", 8); }}, -1, -2147483648));
        atlas.put("/activity/predilection_check_in", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.CheckInActivity.class, "/activity/predilection_check_in", "activity", new java.util.HashMap<String, Integer>(){{put("from", 3); }}, -1, -2147483648));
        atlas.put("/activity/predilection_user_profile", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.UserProfileActivity.class, "/activity/predilection_user_profile", "activity", null, -1, 2));
        atlas.put("/activity/predilection_user_space", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.UserSpaceActivity.class, "/activity/predilection_user_space", "activity", null, -1, -2147483648));
        atlas.put("/activity/publish_comment", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.books.AddCommentActivity.class, "/activity/publish_comment", "activity", new java.util.HashMap<String, Integer>(){{put("bookId", 8); put("fromType", 3); }}, -1, -2147483648));
        atlas.put("/activity/ranking_list", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.RankActivity.class, "/activity/ranking_list", "activity", null, -1, -2147483648));
        atlas.put("/activity/read_like", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.ReadLikeActivity.class, "/activity/read_like", "activity", null, -1, -2147483648));
        atlas.put("/activity/reading_history", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.ReadingHistoryActivity.class, "/activity/reading_history", "activity", null, -1, -2147483648));
        atlas.put("/activity/reset_password", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.account.ChangePasswordActivity.class, "/activity/reset_password", "activity", null, -1, 2));
        atlas.put("/activity/search", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.search.SearchBookActivity.class, "/activity/search", "activity", new java.util.HashMap<String, Integer>(){{put("keyWord", 8); put("from", 8); }}, -1, -2147483648));
        atlas.put("/activity/shart_book_list", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.booklist.ShareBookListActivity.class, "/activity/shart_book_list", "activity", null, -1, -2147483648));
        atlas.put("/activity/task", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.TaskActivity.class, "/activity/task", "activity", new java.util.HashMap<String, Integer>(){{put("selectedTab", 3); }}, -1, -2147483648));
        atlas.put("/activity/video_task", RouteMeta.build(RouteType.ACTIVITY, com.tallatix.android.ui.view.user.VideoTaskActivity.class, "/activity/video_task", "activity", null, -1, -2147483648));
    }
}
