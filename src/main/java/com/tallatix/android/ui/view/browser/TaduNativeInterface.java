/*
 * Extends the base bridge with app features that pages can call: opening the reader after a
 * chapter purchase, adding books to the shelf and checking it, sharing, recharge and reward
 * dialogs, search, and launching activities by name. Most methods turn their string arguments into
 * an Intent or a model object and start an activity or call a helper with the bound activity.
 * Several post plain string events on EventBus for other screens to act on. Values returned to
 * JavaScript use 1 for yes and -1 for no.
 */
package com.tallatix.android.ui.view.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.google.gson.Gson;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DeviceUtil;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.share.ShareModel;
import com.tallatix.android.component.share.ShareOption;
import com.tallatix.android.component.share.ShareUtils;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.json.Bookbag;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.ui.theme.dialog.RewardCommentDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.books.BatchDownloadActivity;
import com.tallatix.android.ui.view.books.WholeBookBuyActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.user.RechargeMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: Js接口
 */
@Deprecated
public class TaduNativeInterface extends TDNativeInterface {

    /**
     * The activity is kept by the base class and used by every method here.
     */
    public TaduNativeInterface(BaseActivity aty) {
        super(aty);
    }

    @Deprecated
    @JavascriptInterface
    public void doSendMessage(String phoneNumber, String number, int freeOrder) {
            // Shows a notice toast that the feature is not supported in this version; none of the
            // arguments are read.
            CommonUtils.showToast("此版本暂不支持此功能", false);
    }

    /**
     * 通知个人中心刷新
     */
    @JavascriptInterface
    public void setNewTadou(int num) {
        // Posts the string event that asks the personal center screen to refresh.
        EventBus.getDefault().post("event_update_refresh_pensoncenter");
    }


    /**
     * 获取手机号
     *
     * @return 设置好的手机号
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        // Returns the device number from DeviceUtil straight to the page.
        return DeviceUtil.getPhoneNumber();
    }

    @JavascriptInterface
    public void subscribeChapter(final String bookId, final String chapterId) {
        // Passes remain -1, which is below 1, so the success toast is shown.
        subscribeChapter(bookId, chapterId, -1);
    }

    /**
     * H5订阅章节返回客户端以后记载章节
     */
    @JavascriptInterface
    public void subscribeChapter(final String bookId, final String chapterId, int remain) {
        // Acts only when a reader instance exists, and runs on that reader's UI thread.
        if (BookActivity.getInstance() != null) {
            BookActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // chapterId must be a decimal integer string because it is parsed with
                    // Integer.valueOf before the reader opens.
                    DialogHelper.openBookReader(activity, bookId,
                            Integer.valueOf(chapterId), "", 0, -1);
                    // If the book is not on the shelf yet, its read history is saved and the shelf
                    // reloaded so that it appears there.
                    if (!BookActivity.getInstance().isBookOnShelf()) {
                        BookActivity.getInstance().saveReadHistory(
                                true, true, true, true, bookId);
                        ShelfManager.getInstance().loadShelf();
                    }
                }
            });
        }
        // Example: remain 0 or -1 shows the toast, remain 3 does not. This check runs whether or
        // not a reader was open.
        if (remain < 1) CommonUtils.showToast("章节订购成功", true);
    }

    /**
     * 调用本地拨号器并传入要拨打的手机号
     *
     * @param phoneNumber 手机号
     */
    @JavascriptInterface
    public void callPhoneNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(intent);
    }

    /**
     * Casts the bound activity to Activity for the customer-service dialog helper.
     */
    @JavascriptInterface
    public void showCodeCanotReceive() {
        // 验证码收不到的dialog
        DialogHelper.showCustomerServiceDialog((Activity) activity);
    }

    /**
     * The dialog is built on the UI thread; type, reward and url are passed to it in that order.
     */
    @JavascriptInterface
    public void showRewardComment(final int type, final String reward,
                                  final String url) {
        // 打赏以后的评论弹窗
        activity.runOnUiThread(() -> new RewardCommentDialog(activity, reward, url, type).show());
    }

    /**
     * 余额不足时，给出打赏充值弹窗
     */
    @JavascriptInterface
    public void showRewardRecharge(String message) {
        // Shows a fixed insufficient-balance confirm dialog; the message argument is not shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showConfirmDialog(activity,
                        "很抱歉!您的余额不足,请先充值", "取消", "立即充值",
                        new CallBackInterface() {

                            @Override
                            public Object callBack(Object param) {
                                // The helper passes true when the user picks the recharge button;
                                // any other value, including null, does nothing.
                                if (param != null && (Boolean) param) {
                                    Intent intent = new Intent(activity,
                                            RechargeMainActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The recharge screen receives a callback key under
                                    // "callbackkey" in its extras.
                                    bundle.putLong("callbackkey",
                                            com.tallatix.android.common.util.CommonUtils.getCallbackKey());
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }
                                return null;
                            }
                        });
            }
        });
    }

    /**
     * 批量下载
     *
     * @param bookId bookId
     */
    @JavascriptInterface
    public void showBatchDownload(String bookId) {
        // 网络书籍的批量下载
        EventTracker.track("bookdetail_BatchDownload");
        // Opens batch download for the given book id under the "bookId" extra.
        Intent intent = new Intent(activity, BatchDownloadActivity.class);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void showToast(String message) {
        // Shows the page's message as a toast.
        CommonUtils.showToast(message, true);
    }

    @JavascriptInterface
    @Deprecated
    public String getSms(String phoneNumber, String number, String freeOrder) {
        // Shows the unsupported toast and returns an empty string to the page.
        CommonUtils.showToast("此版本暂不支持此功能", false);
        return "";
    }

    @JavascriptInterface
    public void showFirstRechangeDialog() {
        // Shows the recharge dialog, casting the bound activity for the helper.
        DialogHelper.showRechargeDialog((Activity) activity);
    }

    @JavascriptInterface
    public void showImportBooks(String json) {
        // 导入
        BookInfo bookInfo = new BookInfo();
        // Every key below is required. A missing or mistyped key throws JSONException, which shows
        // the failure toast, and nothing is added because addBook runs last.
        ChapterInfo chapterInfo = new ChapterInfo();
        try {
            JSONObject book = new JSONObject(json);
            // The numeric id becomes a string, for example 12345 becomes "12345", for both the
            // book and its chapter.
            bookInfo.setBookId(book.getInt("bookId") + "");
            bookInfo.setBookName(book.getString("bookName"));
            bookInfo.setBookAuthor(book.getString("bookAuthor"));
            bookInfo.setBookTotalSize(book.getInt("bookTotalSize"));
            bookInfo.setBookCoverPageUrl(CommonUtils.formatUrl(book
                    .getString("bookDetailUrl")));
            bookInfo.setBookCoverPicUrl(CommonUtils.formatUrl(book
                    .getString("bookCoverUrl")));
            bookInfo.setSerial(book.getBoolean("serial"));
            bookInfo.setClassify(book.getString("categoryName"));
            bookInfo.setChapterTotalSize(book.getInt("chapterTotalSize"));

            chapterInfo.setBookID(book.getInt("bookId") + "");
            chapterInfo.setChapterName(book.getString("chapterName"));
            chapterInfo.setChapterId(book.getString("chapterId"));
            chapterInfo.setSize(book.getInt("size"));
            chapterInfo.setBookOffset(book.getInt("bookOffset"));
            chapterInfo.setChapterNum(book.getInt("chapterNum"));
            bookInfo.setChapterInfo(chapterInfo);
            // Reached only after every field has parsed, so the shelf never gets a half-filled
            // book.
            ShelfManager.getInstance().addBook(bookInfo);
            CommonUtils.showToast(R.string.bookshelf_import_succes, false);
        } catch (JSONException e) {
            CommonUtils.showToast(R.string.bookshelf_import_failure, false);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showRiskDialog() {
        // Login state comes from the cached user info if present, otherwise from the
        // "isLoginState" preference, which defaults to logged out; the login dialog shows only
        // when not logged in.
        UserInfoModel userInfo = (UserInfoModel) CacheUtil.readObject(StoragePaths.dataDir, "user_info_tag", UserInfoModel.class);
        if (userInfo != null) {
            if (!userInfo.isLogin()) {
                DialogHelper.showLoginRequiredDialog((Activity) activity);
            }
        } else {
            boolean isLogin = PreferenceUtils.getBoolean("isLoginState", false);
            if (!isLogin)
                DialogHelper.showLoginRequiredDialog((Activity) activity);
        }
    }

    @Deprecated
    @JavascriptInterface
    public void doShareBook(String warpContent, String title, String thumbUrl, String webUrl, String channelInfo) {
        // Deprecated overloads fill in defaults of shareType 0, from -1 and mediaType 0 before
        // reaching the full version.
        doShareBook(warpContent, title, thumbUrl, webUrl, channelInfo, 0, -1);
    }

    @Deprecated
    @JavascriptInterface
    public void doShareBook(String warpContent, String title, String thumbUrl, String webUrl, String channelInfo, int shareType) {
        doShareBook(warpContent, title, thumbUrl, webUrl, channelInfo, shareType, -1);
    }

    @Deprecated
    @JavascriptInterface
    public void doShareBook(final String warpContent, final String title, final String thumbUrl, final String webUrl, final String channelInfo, final int shareType, final int from) {
        doShareBook(warpContent, title, thumbUrl, webUrl, channelInfo, shareType, from, 0);
    }

    @Deprecated
    @JavascriptInterface
    public void doShareBook(final String warpContent, final String title, final String thumbUrl, final String webUrl, final String channelInfo, final int shareType, final int from, final int mediaType) {
        // Looks up the page's share type in ShareOption's option map and passes the mapped value
        // to doShare.
        int WXType = (Integer) ShareOption.INSTANCE.getOptionsMap().get(shareType);
        ShareModel shareModel = new ShareModel();
        shareModel.setContent(warpContent);
        shareModel.setTitle(title);
        shareModel.setWebUrl(webUrl);
        shareModel.setThumbUrl(thumbUrl);
        shareModel.setFrom(from);
        shareModel.setServerParam(channelInfo);
        shareModel.setMediaType(mediaType);
        ShareUtils.INSTANCE.doShare(activity, shareModel, WXType);
    }

    /**
     * @param warpContent 分享文案
     * @param title       分享标题
     * @param thumbUrl    分享打开图片
     * @param webUrl      点击分享打开的链接
     * @param channelInfo 渠道参数
     * @param shareType   分享平台
     * @param from        来源
     * @param mediaType   分享媒体类型
     */
    @JavascriptInterface
    public void doShare(final String warpContent, final String title, final String thumbUrl, final String webUrl, final String channelInfo, final int shareType, final int from, final int mediaType) {
        ShareModel shareModel = new ShareModel();
        shareModel.setContent(warpContent);
        shareModel.setTitle(title);
        shareModel.setWebUrl(webUrl);
        shareModel.setThumbUrl(thumbUrl);
        shareModel.setFrom(from);
        shareModel.setServerParam(channelInfo);
        shareModel.setMediaType(mediaType);
        // Unlike doShareBook, shareType goes to doShare without the option-map lookup.
        ShareUtils.INSTANCE.doShare(activity, shareModel, shareType);
    }

    /**
     * 书包json
     */
    @JavascriptInterface
    public void addBookBag(String json) {
        // Any failure, including bad JSON or a null result, is caught and printed, so nothing is
        // added to the shelf.
        try {
            Logger.debug("json", "" + json);
            Gson gson = new Gson();
            Bookbag bookbag = gson.fromJson(json, Bookbag.class);
            // 添加到书架
            ShelfManager.getInstance().addBookBag(bookbag.getBooks(), bookbag.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断书籍是否在书架中
     *
     * @param bookId bookId
     * @return 是否在书架中
     */
    @JavascriptInterface
    public int verifyBookInBookrack(String bookId) {
        boolean isBookInBookrack = false;
        try {
            // An index of -1 means the book is not on the shelf.
            int index = ShelfManager.getInstance().getBookIndex(bookId);
            if (index != -1) {
                isBookInBookrack = true;
            }
        } catch (Exception e) {
        }
        // Returns 1 when found and -1 when not found or when the lookup threw.
        return isBookInBookrack ? 1 : -1;
    }

    @JavascriptInterface
    public void doCopy(String copyString) {
        // Copies the page's text with CommonUtils.
        CommonUtils.copyText(copyString);
    }

    @JavascriptInterface
    public void openAndSearch(String keyWord, String from) {
        // Does nothing for a missing activity or an empty keyword; the keyword and source go to
        // the search route as string extras.
        if (activity != null && !TextUtils.isEmpty(keyWord)) {
            ARouter.getInstance().build("/activity/search")
                    .withString("keyWord", keyWord)
                    .withString("from", from)
                    .withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left)
                    .navigation(activity);
        }
    }

    @JavascriptInterface
    public void openAndSearch(String keyWord) {
        // Same as the two-argument form but without a "from" extra.
        if (activity != null && !TextUtils.isEmpty(keyWord)) {
            ARouter.getInstance().build("/activity/search")
                    .withString("keyWord", keyWord)
                    .withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left)
                    .navigation(activity);
        }
    }

    /**
     * 打开指定Activity
     *
     * @param name activityName
     */
    @JavascriptInterface
    public void openActivity(String name) {
        try {
            if (activity != null && !TextUtils.isEmpty(name)) {
                // Page names may be aliases in the compat map; when there is no mapping, the name
                // itself is used as the class name.
                String activityName = (String) BrowserConfig.INSTANCE.getWebActionCompatMap().get(name);
                if (TextUtils.isEmpty(activityName)) {
                    activityName = name;
                }
                Intent intent = new Intent();
                // The class is resolved in the activity's own package; launch failures are caught
                // below and only printed.
                intent.setClassName(activity, activityName);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openActivity(String name, final String bookDetailDadian) {
        try {
            if (activity != null && !TextUtils.isEmpty(name)) {
                // This overload skips the compat map and adds the caller's value under
                // "activity_behavior".
                Intent intent = new Intent();
                intent.putExtra("activity_behavior", bookDetailDadian);
                intent.setClassName(activity, name);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public int showNewUserPrivilegeDialog(int delayedSeconds) {
        // Shows the dialog and returns 1 unless a reload is pending, in which case it returns -1
        // without showing it.
        if (!ApplicationData.instance.isReloadPending()) {
            DialogHelper.showNewUserPreLoginDialog(activity, delayedSeconds);
            return 1;
        }
        return -1;
    }

    @JavascriptInterface
    public void showCenterTipDialog(String message) {
        // Title and button text come from string resources; only the body text comes from the
        // page.
        DialogHelper.showCenterDialog(activity,
                CommonUtils.getString(R.string.center_tip_dialog_title), message,
                CommonUtils.getString(R.string.center_tip_dialog_oktext));
    }

    @JavascriptInterface
    public void openBookInfoPage(String bookId, String fromM) {
        if (activity != null) {
            // The source value goes under the "dadian" extra.
            Intent intent = new Intent(activity, BookInfoActivity.class);
            intent.putExtra("bookId", bookId);
            intent.putExtra("dadian", fromM);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openBookInfoPage(String bookId) {
        // Uses an empty source value.
        openBookInfoPage(bookId, "");
    }

    @JavascriptInterface
    public void openRechargeMain() {
        // Opens the recharge screen without the callback key that showRewardRecharge adds.
        Intent intent = new Intent(activity, RechargeMainActivity.class);
        activity.startActivity(intent);
    }


    @JavascriptInterface
    public void rechargeFinishH5() {
        // Two events are posted: the recharge is finished, then the personal center should
        // refresh.
        EventBus.getDefault().post("event_recharge_finish_h5");
        EventBus.getDefault().post("event_update_refresh_pensoncenter");
    }

    @JavascriptInterface
    public void openWholeBookBuyActivity(String bookId) {
        // The book id goes under "wholebookbuy_id", the key the whole-book purchase screen reads.
        Intent intent = new Intent(activity, WholeBookBuyActivity.class);
        intent.putExtra("wholebookbuy_id", bookId);
        activity.startActivity(intent);
    }


    @JavascriptInterface
    public void showNetworkAnomaly() {
    }

    @JavascriptInterface
    public void isVerifyPage() {
    }

    @JavascriptInterface
    public void changeTitle(String message) {
    }




    @JavascriptInterface
    public void cancelBackDialog() {
    }


    @JavascriptInterface
    public void showBackDialog(String message) {
    }

}
