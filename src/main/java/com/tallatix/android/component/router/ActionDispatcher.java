/*
 * Turns action and router URLs into app behaviour. handleAction parses a URL and hands it to
 * ARouter for page navigation. handleActionInBackground runs dispatchAction, which compares the
 * URI path against the ActionUrls constants and performs the matching in-app action using the
 * query parameters. handleRouterUrl first adds the router base URL when it is missing. Every entry
 * point ignores empty input and catches and prints exceptions instead of throwing.
 */
package com.tallatix.android.component.router;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.helper.task.ErrorReport;
import com.tallatix.android.common.download.DownloadHelper;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.pay.PayManager;
import com.tallatix.android.component.reply.ReplyDialogHelper;
import com.tallatix.android.component.share.ShareModel;
import com.tallatix.android.component.share.ShareUtils;
import com.tallatix.android.model.json.result.BookInfoDetail;
import com.tallatix.android.ui.theme.dialog.RewardDialog;
import com.tallatix.android.ui.theme.dialog.ActionTipDialog;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * des:处理action
 */

public class ActionDispatcher {

    /**
     * Navigates without an activity, so no transition animation is applied.
     */
    public static void handleActionUrl(String actionUrl) {
        handleAction(actionUrl, null);
    }

    /**
     * Exceptions from parsing or navigation are printed and swallowed, so an unknown route fails
     * silently.
     */
    public static void handleAction(String actionUrl, Activity activity) {
        if (!TextUtils.isEmpty(actionUrl)) {
            try {
                Uri uri = Uri.parse(actionUrl);
                Postcard build;
                // Without a query, only the path is given to ARouter, so scheme and host are
                // ignored; with a query, the whole Uri is passed so its parameters reach the
                // target page.
                if (TextUtils.isEmpty(uri.getQuery())) {
                    build = ARouter.getInstance().build(uri.getPath());
                } else {
                    build = ARouter.getInstance().build(uri);
                }
                if (activity == null) {
                    build.navigation();
                } else {
                    // With an activity, navigation starts from it and uses the given enter and
                    // exit animations.
                    build.withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left).navigation(activity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void handleActionAsync(String url, Activity activity, ObservableEmitter emitter) throws Exception {
        dispatchAction(url, activity);
    }

    /**
     * subscribeOn(mainThread) runs dispatchAction on the Android main thread, where the dialogs it
     * shows are created; the observable itself emits nothing.
     */
    public static void handleActionInBackground(String url, Activity activity) {
        Observable.create(emitter -> {
            handleActionAsync(url, activity, emitter);
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }


    public static void handleRouterUrl(String routerUrl, Activity activity) {
        // 未带router前缀时补上前缀
        routerUrl = !RouterPaths.isRouterUrl(routerUrl) ? RouterPaths.buildRouterUrl(routerUrl) : routerUrl;
        handleAction(routerUrl, activity);
    }

    private static void dispatchAction(String actionUrl, Activity activity) {
        if (!TextUtils.isEmpty(actionUrl)) {
            try {
                Uri uri = Uri.parse(actionUrl);
                // Read before branching so the dadian event is tracked after every path, including
                // paths no branch matches; it is skipped only when a branch throws.
                String dadian = uri.getQueryParameter("dadian");
                //关闭当前页面
                if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_CLOSE)) {
                    // Needs a non-null activity; with a null one, finish throws and the catch
                    // below handles it.
                    activity.finish();
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_USER_BEHAVIOR)) {// 用户行为
                    String behaviorName = uri.getQueryParameter("behaviorName");
                    String behaviorType = uri.getQueryParameter("behaviorType");
                    // With no behaviorType the event is both tracked and reported; "1" only
                    // tracks, "2" only reports, and any other value does nothing.
                    if (TextUtils.isEmpty(behaviorType)) {
                        EventTracker.trackEvent(behaviorName);
                        EventTracker.reportEvent(behaviorName);
                    } else if (TextUtils.equals(behaviorType, "1")) {
                        EventTracker.trackEvent(behaviorName);
                    } else if (TextUtils.equals(behaviorType, "2")) {
                        EventTracker.reportEvent(behaviorName);
                    }
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_CERTIFICATION_DIALOG)) {//认证弹窗
                    DialogHelper.showBindPhoneDialog(activity);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_COMMENT_LIMIT_DIALOG)) {//评论限制弹窗
                    DialogHelper.showLevelUpDialog(activity);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_SAVE_READ_HISTORY)) {//保存阅读记录
                    saveReadHistory(uri);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_SHOW_BOOK_STORE_GUIDE)) {//显示书城引导
                    // Posted as a plain string event, so subscribers must match this exact string.
                    EventBus.getDefault().post("event_show_book_store_guide");
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_SHOW_TIP_DIALOG)) {// 显示提示窗
                    showTipDialog(activity, uri.getQueryParameter("title"), uri.getQueryParameter("content"), uri.getQueryParameter("confirmText"));
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_OPEN_BOOK_ACTIVITY)) {//打开图书
                    openBook(uri.getQueryParameter("bookId"), activity);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_DOWNLOAD_APK)) {// apk下载
                    downloadApk(uri.getQueryParameter("url"));
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_REPLAY_COMMENT)) {// 回复书评
                    String bookId = uri.getQueryParameter("bookId");
                    String commentId = uri.getQueryParameter("commentId");
                    String parentId = uri.getQueryParameter("parentId");
                    String userName = uri.getQueryParameter("userName");
                    ReplyDialogHelper.getInstance().showReplyDialog(activity, bookId, commentId, parentId, userName);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_RESET_REPLAY_COMMENT)) {//刷新回复书评
                    String bookId = uri.getQueryParameter("bookId");
                    String commentId = uri.getQueryParameter("commentId");
                    String parentId = uri.getQueryParameter("parentId");
                    String userName = uri.getQueryParameter("userName");
                    ReplyDialogHelper.getInstance().updateReplyDialog(bookId, commentId, parentId, userName);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_TOPIC_REPLAY_COMMENT)) {//贴吧回复
                    String topicId = uri.getQueryParameter("topicId");
                    ReplyDialogHelper.getInstance().showLoadingDialog(activity, topicId);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_SWITCH_MAIN_TAB)) {// 跳转首页tab
                    String indexStr = uri.getQueryParameter("index");
                    if (TextUtils.isEmpty(indexStr)) {
                        // A missing index defaults to tab 1; a non-numeric index is ignored.
                        indexStr = "1";
                    }
                    if (CacheKeyUtils.isNumeric(indexStr)) {
                        ActivityStack.getInstance().selectMainTab(Integer.parseInt(indexStr));
                    }
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_VERIFY)) {// 验证阅读时间
                    String type = uri.getQueryParameter("type");
                    String successUrl = uri.getQueryParameter("successUrl");
                    String failureUrl = uri.getQueryParameter("failureUrl");
                    String param1 = uri.getQueryParameter("param1");
                    ((BaseActivity) activity).openBrowser(isReadingTimeReached(type, param1) ? successUrl : failureUrl);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_PAY)) {// 支付
                    String money = uri.getQueryParameter("money");
                    String model = uri.getQueryParameter("model");
                    String sType = uri.getQueryParameter("type");
                    String typeId = uri.getQueryParameter("typeId");
                    // The numeric check is on the joined string: model "1" and type "2" test "12".
                    // Each part is then parsed separately, and a parse failure is caught by the
                    // outer catch.
                    if (CacheKeyUtils.isNumeric(model + sType)) {
                        PayManager.getInstance().startPay(activity, money, Integer.parseInt(model), Integer.parseInt(sType), typeId);
                    }
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_SHOW_VIP_REWARD_DIALOG)) {// 显示VIP弹窗
                    String content = uri.getQueryParameter("content");
                    RewardDialog dialog = new RewardDialog(activity);
                    dialog.show();
                    dialog.setContent(content);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_REFRESH_ALL_PAGE)) {// 刷新所有页面
                    ActivityStack.getInstance().refreshAll();
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_OPEN_OUTSIDE_BOOK)) {// 打开本地图书
                    DialogHelper.openLocalBook(activity, uri.getQueryParameter("url"));
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_SHARE)) {// 分享
                    String title = uri.getQueryParameter("title");
                    String content = uri.getQueryParameter("content");
                    String thumb = uri.getQueryParameter("thumb");
                    String urlShare = uri.getQueryParameter("url");
                    String serverParam = uri.getQueryParameter("param");
                    int options = DensityUtil.toInt(uri.getQueryParameter("options"));
                    int from = DensityUtil.toInt(uri.getQueryParameter("from"));
                    int mediaType = DensityUtil.toInt(uri.getQueryParameter("mediaType"));
                    // Query values go into ShareModel as read, while options is passed to doShare
                    // separately instead of being stored in the model.
                    ShareModel shareModel = new ShareModel();
                    shareModel.setContent(content);
                    shareModel.setTitle(title);
                    shareModel.setWebUrl(urlShare);
                    shareModel.setThumbUrl(thumb);
                    shareModel.setFrom(from);
                    shareModel.setServerParam(serverParam);
                    shareModel.setMediaType(mediaType);
                    ShareUtils.INSTANCE.doShare(activity, shareModel, options);
                } else if (TextUtils.equals(uri.getPath(), ActionUrls.ACTION_OPEN_SHORTCUTS)) {// 打开快捷方式
                    String url = uri.getQueryParameter("url");
                    // A missing url does nothing. The main tab is reset first; router-scheme urls
                    // go through handleAction with this activity, and any other url opens in the
                    // browser with the options parameter converted to int.
                    if (url != null) {
                        ActivityStack.getInstance().resetMainTab();
                        if (url.startsWith(RouterPaths.ROUTER_SCHEME)) {
                            ActionDispatcher.handleAction(url, activity);
                        } else {
                            String options = uri.getQueryParameter("options");
                            ((BaseActivity) activity).openBrowser(url, DensityUtil.toInt(options));
                        }
                    }

                }
                EventTracker.trackEvent(dadian);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存阅读记录
     *
     * @param uri
     */
    private static void saveReadHistory(Uri uri) {
        // bookId, bookName and author are required; bookImg may be empty. The save runs on a new
        // thread so the database write stays off the caller's thread, which is the main thread
        // when reached through handleActionInBackground.
        String bookId = uri.getQueryParameter("bookId");
        String bookName = uri.getQueryParameter("bookName");
        String bookImg = uri.getQueryParameter("bookImg");
        String author = uri.getQueryParameter("author");
        Logger.info("---------bookId--" + bookId + "--------bookName----" + bookName + "-----bookImg--" + bookImg + "--author-----" + author + "--------");
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(author)) {
            final BookInfoDetail bookInfo = new BookInfoDetail();
            bookInfo.setId(bookId);
            bookInfo.setAuthors(author);
            bookInfo.setTitle(bookName);
            bookInfo.setCoverImage(bookImg);
            final ReadingHistoryDao dao = new ReadingHistoryDao();
            new Thread(new Runnable() {
				@Override
				public void run() {
					dao.saveBookDetail(bookInfo);
				}
			}).start();
        }
    }

    /**
     * 显示默认提示窗
     *
     * @param activity
     * @param title
     * @param content
     * @param confirmText
     */
    private static void showTipDialog(Activity activity, String title, String content, String confirmText) {
        // Without content no dialog is shown; title and confirmText are passed through without
        // checks.
        if (!TextUtils.isEmpty(content)) {
            ActionTipDialog tipDialog = new ActionTipDialog(activity);
            tipDialog.setTitleText(title);
            tipDialog.setContent(content);
            tipDialog.setConfirmText(confirmText);
            tipDialog.show();
        }
    }

    /**
     * 打开图书
     *
     * @param bookId        图书id
     * @param currentActivity
     */
    private static void openBook(String bookId, Activity currentActivity) {
        if (!TextUtils.isEmpty(bookId)) {
            DialogHelper.openBookReader(currentActivity, bookId);
        }
    }

    /**
     * apk下载
     *
     * @param url
     */
    private static void downloadApk(String url) {
        // The download is described by an ErrorReport that carries only the URL; an empty URL is
        // ignored.
        if (!TextUtils.isEmpty(url)) {
            ErrorReport report = new ErrorReport();
            report.setUrl(url);
            DownloadHelper.getInstance().download(report);
        }
    }

    /**
     * 是否达到阅读时间
     */
    private static boolean isReadingTimeReached(String type, String param1) {
        // Only type "1" is handled, and only when the stored timestamp falls in this week; the
        // weekly total divided by 60 with integer division is then compared with param1. Example:
        // 1850 gives 30, which passes for param1 "30" but not for "31". Any other type, a
        // timestamp outside this week or an exception such as a non-numeric param1 gives false.
        try {
            if (TextUtils.equals(type, "1") && CommonUtils.isThisWeek(PreferenceUtils.getLong(PreferenceUtils.getUserKey("totalTimeWeekNew"), 0L))) {
                int weekTime = (int) (PreferenceUtils.getLong(PreferenceUtils.getUserKey("totalForWeek"), 0L) / 60L);
                return weekTime >= Integer.parseInt(param1);
            }
        } catch (Exception e) {
        }
        return false;
    }
}
