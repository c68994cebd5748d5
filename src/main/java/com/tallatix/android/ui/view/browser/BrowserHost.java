/*
 * Implemented by activities that host a browser. BrowserJsCalls and BrowserUtils cast a Context to
 * it to load URLs, reload the page or change refresh.
 */
package com.tallatix.android.ui.view.browser;

import com.tallatix.android.ui.view.browser.dialog.BrowserExtra;

public interface BrowserHost {
    void onHostReady();
    void showActionMenu(BrowserExtra extra);
    void loadUrl(String url);
    void setRefreshEnabled(boolean refreshEnabled);
    boolean canGoBack();

    BrowserExtra getActionModel();

    void reloadPage();

    /**
     * 是否可被一并关闭（ActivityStack.closeBrowsers）
     */
    boolean isCloseable();
}
