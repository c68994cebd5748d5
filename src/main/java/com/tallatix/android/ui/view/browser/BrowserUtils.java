/*
 * Static helpers for the browser screens: URL checks, page title text, copying the session cookie
 * into the WebView cookie store, and building confirm dialogs whose buttons load URLs into a
 * BrowserHost.
 */
package com.tallatix.android.ui.view.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.HttpTools;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.ui.theme.dialog.ThemeDialog;
import com.tallatix.android.ui.view.browser.dialog.BrowserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserUtils {
    public static boolean isPaySuccessUrl(String url) {
        Pattern pattern = Pattern.compile("(http.*android/pay/paySuccess/.*orderid)|(http.*android/recharge/alipay/success.*)");
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    /**
     * 同步Cookie
     */
    public static void syncCookies() {
        // A cookie is written to a resolved host only when the resolver returns a non-empty host
        // that differs from the configured one. When a top host is found, the cookie carries a
        // leading-dot Domain, so its subdomains share it; otherwise the base URL and the book-bar
        // address each get it directly. Any exception is only logged.
        try {
            CookieSyncManager.createInstance(ApplicationData.instance);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String domain = ApplicationData.instance.getHostResolver().resolveHost(CommonUtils.getApiHost());
            String bookBarDomain = ApplicationData.instance.getHostResolver().resolveHost(CommonUtils.getHost(CommonUtils.getString(R.string.bookBarAddress)));
            if (!TextUtils.isEmpty(domain) && !CommonUtils.getApiHost().equals(domain)) {
                cookieManager.setCookie("http://" + domain, "sessionid=" + ApplicationData.instance.getDataManager().getSessionId());
            }
            if (!TextUtils.isEmpty(bookBarDomain) && !CommonUtils.getHost(CommonUtils.getString(R.string.bookBarAddress)).equals(bookBarDomain)) {
                cookieManager.setCookie("http://" + bookBarDomain, "sessionid=" + ApplicationData.instance.getDataManager().getSessionId());
            }
            String topHost = HttpTools.getFirstHost(CommonUtils.getBaseUrl());
            if (!TextUtils.isEmpty(topHost)) {
                cookieManager.setCookie(topHost, "sessionid=" + ApplicationData.instance.getDataManager().getSessionId()
                        + ";Domain=" + "." + topHost + ";Path = /");
            } else {
                cookieManager.setCookie(CommonUtils.getBaseUrl(), "sessionid=" + ApplicationData.instance.getDataManager().getSessionId());
                cookieManager.setCookie(CommonUtils.getString(R.string.bookBarAddress), "sessionid=" + ApplicationData.instance.getDataManager().getSessionId());
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Logger.error("tadu-wenxue", "Error to sys cookie, the message is: " + e.getMessage());
        }
    }

    /**
     * 判断加载的URL是否属于webview可导向的URL
     *
     * @param url
     * @return
     */
    public static boolean isNavigableUrl(String url) {
        // URLs without a scheme, such as "page.html", count as navigable. Other schemes, such as
        // "tdrouter:x", do not, and neither do null or empty URLs.
        if (!TextUtils.isEmpty(url)) {
            Uri parse = Uri.parse(url);
            String scheme = parse.getScheme();
            return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")
                    || url.toLowerCase().startsWith("ftp://") || url.toLowerCase().startsWith("file://")
                    || TextUtils.isEmpty(scheme);
        }
        return false;
    }

    /**
     * The page names of the two bundled pages are replaced with display text; any other title,
     * including null or empty, is returned unchanged.
     */
    public static String translatePageTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (title.trim().equals("default_page.html")) {
                title = "努力加载中";
            } else if (title.trim().equals("error_page.html")) {
                title = "出错了";
            }
        }
        return title;
    }

    /**
     * Matches the schemes anywhere in the string, not just at the start. A null url throws inside
     * the try and gives false.
     */
    public static boolean isHttpUrl(String url) {
        try {
            if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")
                    || url.toLowerCase().contains("file://")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Content that is empty falls back to the shortcuts tip only when the tag is "1001"; otherwise
     * no message is set.
     */
    public static void showActionDialog(Activity activity, BrowserInfo dialogInfo) {
        String message = dialogInfo.getContent();
        ThemeDialog confirmDialog = new ThemeDialog(activity);
        confirmDialog.setTitleText(dialogInfo.getTitle());
        confirmDialog.setPositiveText(dialogInfo.getPositiveText());
        confirmDialog.setNegativeText(dialogInfo.getNegativeText());

        if (!TextUtils.isEmpty(message)) {
            confirmDialog.setMessageText(dialogInfo.getContent());
        } else if (TextUtils.equals(dialogInfo.getTag(), "1001")) {
            confirmDialog.setMessageText(BrowserConfig.INSTANCE.getShortcutsTip());
        }

        confirmDialog.setPositiveListener((dialogInterface, i) -> onPositiveClick(dialogInfo, activity, dialogInterface, i));
        confirmDialog.setNegativeListener((dialogInterface, i) -> onNegativeClick(dialogInfo, activity, dialogInterface, i));
        confirmDialog.show();
    }

    /**
     * A non-empty positive URL is loaded into the host. Without one, refresh is turned back on and
     * the page reloads, but only when the activity is a BrowserHost.
     */
    private static void onPositiveClick(BrowserInfo dialogInfo, Activity activity, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        String confirmCallback = dialogInfo.getPositiveUrl();
        if (!TextUtils.isEmpty(confirmCallback)) {
            BrowserJsCalls.openUrl(activity, confirmCallback);
        } else {
            // reload page
            if (activity instanceof BrowserHost) {
                BrowserHost browserHost = (BrowserHost) activity;
                browserHost.setRefreshEnabled(true);
                browserHost.reloadPage();
            }
        }
    }

    /**
     * Without a cancel URL the click only dismisses the dialog.
     */
    private static void onNegativeClick(BrowserInfo dialogInfo, Activity activity, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        String cancelCallback = dialogInfo.getNegativeUrl();
        if (!TextUtils.isEmpty(cancelCallback)) {
            BrowserJsCalls.openUrl(activity, cancelCallback);
        }
    }
}
