/*
 * Base bridge whose @JavascriptInterface methods page JavaScript calls, all bound to one
 * BaseActivity. Calls lead to routing through ActionDispatcher, to opening further browsers, or to
 * the activity's optional BrowserEventListener and BrowserHost roles. Those roles are checked with
 * instanceof, so an activity without them ignores those calls. WebView runs bridge methods off the
 * main thread, so calls that build UI here go through runOnUiThread. @Keep keeps the method names
 * that JavaScript calls by string.
 */
package com.tallatix.android.ui.view.browser;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.common.util.ShortcutUtil;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.dialog.BrowserExtra;
import com.tallatix.android.ui.view.browser.dialog.BrowserInfo;

/**
 * @Description: Js接口
 */
@Keep
public abstract class TDNativeInterface {

    /**
     * 绑定WebView的BaseActivity
     */
    BaseActivity activity;

    /**
     * 构造方法
     *
     * @param baseActivity 绑定WebView的BaseActivity
     */
    TDNativeInterface(BaseActivity baseActivity) {
        // Every bridge method acts through this activity; it is set only here.
        this.activity = baseActivity;
    }


    /**
     * 打开登录页
     */
    @JavascriptInterface
    public void showLogin() {
        ActionDispatcher.handleRouterUrl("/activity/login", activity);
    }


    /**
     * 屏蔽手势
     */
    @JavascriptInterface
    public void lockTouchEvent() {
        if (activity instanceof BrowserEventListener) {
            ((BrowserEventListener) activity).onBrowserStart();
        }
    }

    /**
     * 开启手势
     */
    @JavascriptInterface
    public void releaseTouchEvent() {
        if (activity instanceof BrowserEventListener) {
            ((BrowserEventListener) activity).onBrowserStop();
        }
    }

    /**
     * 打开H5
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        // "0" is the default options string, which becomes 0 after parsing.
        openBrowser(url, "0");
    }

    /**
     * 打开H5弹窗
     */
    @JavascriptInterface
    public void openBrowser(String url, String options) {
        // Options arrive from JavaScript as a string and are converted to the int the activity
        // expects.
        int op = DensityUtil.toInt(options);
        activity.openBrowser(url, op);
    }

    /**
     * 设置H5id
     */
    @JavascriptInterface
    public void setBrowserId(int id, int groupId) {
        // Reads the host's current BrowserExtra, sets both ids, then hands it back through
        // showActionMenu; PopBrowserActivity stores whatever object it receives.
        if (activity instanceof BrowserHost) {
            BrowserHost browserHost = (BrowserHost) activity;
            BrowserExtra browserExtra = browserHost.getActionModel();
            browserExtra.setId(id);
            browserExtra.setGroupId(groupId);
            browserHost.showActionMenu(browserExtra);
        }
    }

    /**
     * 设置桌面快捷方式
     *
     * @param title    title
     * @param url      url
     * @param iconName iconName
     * @param iconUrl  iconUrl
     */
    @JavascriptInterface
    public void createShortcuts(final String title, final String url, final String iconName, final String iconUrl) {
        // Shortcut creation runs on the UI thread because this method is invoked from the
        // WebView's thread.
        activity.runOnUiThread(() -> ShortcutUtil.createShortcut(activity, title, url, iconName, iconUrl));
    }


    /**
     * 显示dialog
     *
     * @param title        title字段
     * @param message      messagw字段
     * @param cancelBtn    cancelBtn字段
     * @param sureBtn      sureBtn字段
     * @param cancelAction cancelAction字段
     * @param sureAction   sureAction字段
     * @param warn         warn字段
     */
    @JavascriptInterface
    public void showWebTipDialog(final String title, final String message, final String cancelBtn, final String sureBtn, final String cancelAction, final String sureAction, final String warn) {
        activity.runOnUiThread(() -> {
            // The dialog appears only when a message is given; the other fields may be null and
            // are passed through unchanged.
            if (message != null) {
                BrowserInfo info = new BrowserInfo();
                info.setTitle(title);
                info.setContent(message);
                info.setNegativeText(cancelBtn);
                info.setPositiveText(sureBtn);
                info.setNegativeUrl(cancelAction);
                info.setPositiveUrl(sureAction);
                info.setTipText(warn);
                BrowserUtils.showActionDialog(activity, info);
            }
        });
    }

    /**
     * 路由
     *
     * @param url url
     */
    @JavascriptInterface
    public void routerTo(final String url) {
        // Only "tdrouter:" URLs are dispatched, others are ignored; the empty check runs first so
        // a null url never reaches startsWith.
        if (!TextUtils.isEmpty(url) && url.startsWith("tdrouter:")) {
            ActionDispatcher.handleAction(url, activity);
        }
    }

    /**
     * 操作
     *
     * @param url url
     */
    @JavascriptInterface
    public void doAction(final String url) {
        // Only "tdaction:" URLs are accepted, and these go to the background variant of the
        // dispatcher.
        if (!TextUtils.isEmpty(url) && url.startsWith("tdaction:")) {
            ActionDispatcher.handleActionInBackground(url, activity);
        }
    }
}
