/*
 * Routes a URL by its prefix. One scheme opens in the in-app browser launcher on the UI thread,
 * router URLs navigate through ActionDispatcher.handleAction, and action URLs run through
 * handleActionInBackground. Package-prefixed strings are started as an activity class name, and
 * anything else goes to an external intent or the browser. mapLegacyAction converts old intent
 * action strings into router URLs.
 */
package com.tallatix.android.component.router;

import android.content.Intent;
import android.text.TextUtils;

import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.BrowserLauncher;

public class UrlRouter {

    public static void route(String url, String urlIntent, BaseActivity baseActivity) {
        // url must not be null, because startsWith is called before any check; the prefixes are
        // tested in this order.
        if (url.startsWith("tadu:")) {
            baseActivity.runOnUiThread(() -> openInBrowser(baseActivity, url));
        } else if (url.startsWith("tdrouter:")) {
            ActionDispatcher.handleAction(url, baseActivity);
        } else if (url.startsWith("tdaction:")) {
            ActionDispatcher.handleActionInBackground(url, baseActivity);
        } else if (url.startsWith("com.tallatix.android")) {
            try {
                if (baseActivity == null || TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent();
                // The whole url is taken as an activity class name inside this app's package.
                intent.setClassName(baseActivity, url);
                baseActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only a non-empty urlIntent that does not start with http is tried as an intent;
            // routeUrl passes null, so for routeUrl this branch always ends in the browser
            // fallback.
            if (!TextUtils.isEmpty(urlIntent) && !urlIntent.startsWith("http") && !urlIntent.startsWith("https")) {
                try {
                    Intent intent = Intent.parseUri(urlIntent, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector leaves only action, data and categories to
                    // choose the target, so the parsed intent cannot name a specific component.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Started only when some activity resolves it; otherwise, or if parsing fails,
                    // url opens in the browser.
                    if (intent.resolveActivity(baseActivity.getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        baseActivity.startActivity(intent);
                    } else {
                        baseActivity.openBrowser(url);
                    }
                } catch (Exception e) {
                    baseActivity.openBrowser(url);
                }
            } else {
                baseActivity.openBrowser(url);
            }
        }
    }

    private static void openInBrowser(BaseActivity baseActivity, String url) {
        BrowserLauncher.open(baseActivity, url, null);
    }

    public static void routeUrl(String url, BaseActivity baseActivity) {
        route(url, null, baseActivity);
    }

    @Deprecated
    public static String mapLegacyAction(String urlIntent) {
        // Each listed legacy action maps to one router URL; any other value, including null, is
        // returned unchanged.
        if (TextUtils.equals("com.tallatix.android.OPEN_CHECKIN", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.PREDILECTION_CHECK_IN_PATH);
        } else if (TextUtils.equals("com.tallatix.android.OPEN_CREDITS", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.CREDITS_PATH);
        } else if (TextUtils.equals("com.tallatix.android.OPEN_TASK", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.TASK_PATH);
        } else if (TextUtils.equals("com.tallatix.android.OPEN_RANK", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.RANKING_LIST_PATH);
        } else if (TextUtils.equals("com.tallatix.android.OPEN_SPACE", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.PREDILECTION_USER_SPACE_PATH);
        } else if (TextUtils.equals("com.tallatix.android.OPEN_PREDILECTION", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.READ_LIKE_PATH);
        } else if (TextUtils.equals("com.tallatix.android.OPEN_YUTANG", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.APP_YU_TANG_PATH);
        } else if (TextUtils.equals("com.tallatix.android.OPEN_PROFILE", urlIntent)) {
            urlIntent = RouterPaths.buildRouterUrl(RouterPaths.PREDILECTION_USER_PROFILE_PATH);
        }
        return urlIntent;
    }
}
