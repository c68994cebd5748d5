package com.tallatix.android.ui.view.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.download.DownloadHelper;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.IntentUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;

/**
 * 打开链接：http(s) 与站内相对路径在应用内浏览器（PopBrowserActivity / BrowserFragment）中打开；
 * "tadu:" 开头的是应用内指令（打开书籍详情、加入书架、关闭浏览器、下载应用、在浏览器中打开网址、打开阅读页）。
 * 指令的结果交给 callback：关闭浏览器为 "close_popBrower"，加入书架成功为 "book_add_success"。
 */
public class BrowserLauncher {

    private static final String TAG = "BrowserLauncher";
    private static final String SCHEME = "tadu:";

    public static final String RESULT_CLOSE = "close_popBrower";
    public static final String RESULT_BOOK_ADDED = "book_add_success";

    private BrowserLauncher() {
    }

    /**
     * 处理应用内指令链接（"tadu:" 开头）。
     *
     * @return true 表示链接已处理，调用方不必再加载它；其他链接返回 false
     */
    public static boolean handleUrl(Activity activity, String url, CallBackInterface callback) {
        // A null activity, an empty url or any other scheme returns false, so the caller goes on
        // to load the link itself.
        if (activity == null || TextUtils.isEmpty(url) || !url.startsWith(SCHEME)) {
            return false;
        }
        String body = url.substring(SCHEME.length());
        if (body.startsWith("//")) {
            body = body.substring(2);
        }
        int end = body.length();
        // The command ends at the first '?' or '/', or at the end of the text; for example,
        // "bookinfo?bookId=7" gives end 8 and the command "bookinfo".
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '?' || c == '/') {
                end = i;
                break;
            }
        }
        // The command is lowercased, so "BookInfo" and "CLOSE" match the lowercase cases below.
        String command = body.substring(0, end).toLowerCase();
        Uri uri = Uri.parse("tadu://" + body);
        switch (command) {
            case "bookinfo": {
                String bookId = uri.getQueryParameter("bookId");
                if (!TextUtils.isEmpty(bookId)) {
                    Intent intent = new Intent(activity, BookInfoActivity.class);
                    intent.putExtra("bookId", bookId);
                    activity.startActivity(intent);
                }
                // Each known command returns true even when a required parameter is missing, so a
                // malformed command is consumed and never loaded as a page.
                return true;
            }
            case "reader": {
                String bookId = uri.getQueryParameter("bookId");
                if (!TextUtils.isEmpty(bookId)) {
                    DialogHelper.openBookReader(activity, bookId);
                }
                return true;
            }
            case "addbook": {
                String bookId = uri.getQueryParameter("bookId");
                if (!TextUtils.isEmpty(bookId)) {
                    // The callback fires only when the result is a BookInfo; any other result
                    // stays silent.
                    new BuyBookHelper().addToBookshelf(activity, bookId, true, result -> {
                        if (result instanceof BookInfo && callback != null) {
                            callback.callBack(RESULT_BOOK_ADDED);
                        }
                        return null;
                    });
                }
                return true;
            }
            case "close":
            case "close_popbrower":
                // With a callback, the host decides how to close; without one, the current
                // activity is finished directly.
                if (callback != null) {
                    callback.callBack(RESULT_CLOSE);
                } else {
                    activity.finish();
                }
                return true;
            // The target here is not a query parameter but all of the text after the first '/';
            // for example, "downloaddapp/x" gives end 12 and link "x".
            case "downloaddapp": {
                // 第一个 "/" 之后是下载地址
                String link = end < body.length() ? body.substring(end + 1) : "";
                if (!TextUtils.isEmpty(link)) {
                    DownloadHelper.getInstance().openLink(link);
                }
                return true;
            }
            case "browser": {
                String target = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(target)) {
                    openInBrowser(activity, target, 0);
                }
                return true;
            }
            // Unknown commands are only logged, yet they still return true, so they never fall
            // through to the browser or the system.
            default:
                Logger.debug(TAG, "Unknown command: " + url);
                return true;
        }
    }

    /**
     * 打开链接：应用内指令交给 handleUrl，http(s) 与相对路径在应用内浏览器中打开，其他 scheme 交给系统
     */
    public static void open(Activity activity, String url, CallBackInterface callback) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // handleUrl runs first, so a "tadu:" link never reaches the browser or the system intent.
        if (handleUrl(activity, url, callback)) {
            return;
        }
        if (BrowserUtils.isNavigableUrl(url)) {
            openInBrowser(activity, url, 0);
            return;
        }
        // Other schemes are opened only when some app resolves the intent; a parse or start
        // failure is logged and dropped.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (IntentUtils.isResolvable(intent)) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Cannot open " + url + ": " + e.getMessage());
        }
    }

    /**
     * options is forwarded unchanged as a bit set of browser flags; both callers in handleUrl and
     * open pass 0.
     */
    private static void openInBrowser(Activity activity, String url, int options) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).openBrowser(url, options);
        } else {
            ARouter.getInstance()
                    .build("/activity/browser")
                    .withString("url", url)
                    .withInt("options", options)
                    .withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left)
                    .navigation(activity);
        }
    }
}
