/*
 * Hosts a pull-to-refresh WebView that first shows a bundled placeholder page, then loads the URL
 * passed to newInstance, and sends in-page links through app-specific handlers. initView binds the
 * views and reads the option bits; loadLazyData then installs the clients and the script bridge
 * and schedules the real load, so it relies on initView having set config. The WebView client
 * keeps the counters step, minStep and historyOffset, which decide when the close button appears
 * and which history entry back navigation lands on. A page can register a confirm dialog through
 * the bridge, and the back key then shows that dialog instead of leaving.
 */
package com.tallatix.android.ui.view.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.Constants;
import com.tallatix.android.common.util.IntentUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.browser.dialog.BrowserInfo;
import com.tallatix.android.ui.view.browser.widget.TDBrowserProgressBar;
import com.tallatix.android.ui.view.browser.widget.TDRefreshObservableWebViewWrapper;
import com.tallatix.android.ui.widget.ObservableListView;
import com.tallatix.android.ui.widget.TDToolbarView;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;

public class BrowserFragment extends BaseFragment implements View.OnClickListener, TDRefreshObservableWebViewWrapper.ScrollListener, TDRefreshObservableWebViewWrapper.RefreshListener {
    private static final String ARG_URL = "url";
    private static final String ARG_OPTIONS = "options";
    private TDToolbarView toolbar;
    private TextView menuButton;
    private View homeButton;
    private View searchButton;
    private FrameLayout webContainer;
    private TDRefreshObservableWebViewWrapper webViewWrapper;
    private TDBrowserProgressBar progressBar;
    private BrowserOptions config;
    /**
     * Set by the page script through showConfirmDialog and cleared by cancelConfirmDialog or by
     * any page start, so a dialog only belongs to the page that registered it.
     */
    private volatile BrowserInfo confirmDialog;
    /**
     * 页面前进序号标识
     */
    private int step;
    /**
     * 最小的页面序号标识
     */
    private int minStep = 1;
    /**
     * 是否需要加载url
     */
    boolean loadingUrl = false;
    /**
     * 历史记录的偏移量
     */
    private int historyOffset = -1;
    /**
     * Created with the fragment and used for the delayed pending load and the ten-second load
     * timeout; onDestroy clears every callback on it.
     */
    private Handler handler = new Handler();

    public String url;
    public int options;
    private Runnable loadPendingRunnable = () -> loadPendingUrl();
    private WebBackForwardList backForwardList;
    private boolean pageLoading;
    private Runnable timeoutRunnable = new Runnable() {

        // Posted ten seconds after each page start. If the page is still below 100 percent, it
        // ends the pull-to-refresh animation without stopping the load; webViewWrapper is checked
        // again inside because onDestroy sets it to null.
        @Override
        public void run() {
            if (webViewWrapper != null && webViewWrapper.getWebView() != null && webViewWrapper.getWebView().getProgress() < 100) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (webViewWrapper == null) {
                            return;
                        }
                        webViewWrapper.refreshComplete();
                    }
                });
            }
        }
    };

    /**
     * Stores url and options as arguments, which applyConfig reads back, so they survive the
     * fragment being recreated.
     */
    public static Fragment newInstance(String url, int options) {
        Fragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putInt(ARG_OPTIONS, options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * bindViews must run first because applyConfig sets the visibility of the toolbar and buttons
     * that bindViews looks up.
     */
    @Override
    public void initView() {
        super.initView();
        bindViews();
        applyConfig();
    }

    /**
     * The real URL is loaded by whichever comes first: this 500 ms delayed runnable, or
     * onPageFinished for the placeholder page. loadPendingUrl removes the runnable when it runs.
     */
    @Override
    public void loadLazyData() {
        super.loadLazyData();
        setupWebView();

        handler.postDelayed(loadPendingRunnable, 500);
    }

    /**
     * The wrapper is built on the parent activity when this activity is nested, and it loads the
     * local placeholder page at once. standalone becomes true for any host other than
     * PopBrowserActivity, which stops the back key from showing page dialogs until a page
     * registers one.
     */
    private void bindViews() {
        toolbar = (TDToolbarView) findView(R.id.toolbar);
        menuButton = (TextView) findView(R.id.toolbar_menu);
        homeButton = findView(R.id.go_home);
        searchButton = findView(R.id.go_search);
        webContainer = (FrameLayout) findView(R.id.pop_browser_webview_fl);
        webViewWrapper = new TDRefreshObservableWebViewWrapper(activity.getParent() == null ? activity : activity.getParent());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webViewWrapper, layoutParams);
        webViewWrapper.getWebView().loadUrl("file:///android_asset/pages/default_page.html");
        progressBar = (TDBrowserProgressBar) findView(R.id.pop_browser_layout_pb);
        menuButton.setText("关闭");
        menuButton.setVisibility(View.GONE);

        webViewWrapper.setRefreshListener(this);

        menuButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        webViewWrapper.setScrollListener(this);

        if (!(activity instanceof PopBrowserActivity)) {
            standalone = true;
        }
    }

    /**
     * Without arguments, url stays null and options stays 0, and the options value is turned into
     * BrowserOptions flags.
     */
    private void applyConfig() {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(ARG_URL);
            options = args.getInt(ARG_OPTIONS);
        }

        config = BrowserOptions.fromOptions(options);
        toolbar.setVisibility(config.isToolbarHidden() ? View.GONE : View.VISIBLE);
        homeButton.setVisibility(config.isHomeShown() ? View.VISIBLE : View.GONE);
        searchButton.setVisibility(config.isSearchShown() ? View.VISIBLE : View.GONE);
        progressBar.setShowEnabled(!config.isProgressShown());
    }

    /**
     * Needs config from applyConfig. It enables refresh unless the options disable it, exposes the
     * bridge object to page script, and installs the navigation and chrome clients.
     */
    private void setupWebView() {
        webViewWrapper.setRefreshEnabled(!config.isRefreshDisabled());
        webViewWrapper.addJavascriptInterface(new TaduNativeInterface(this.activity){
            // The okCallback and cancelCallback arguments become the button labels, and okValue
            // and cancelValue become the URLs loaded on click (see BrowserUtils.onPositiveClick).
            // A null title registers nothing.
            @JavascriptInterface
            @Keep
            public void showConfirmDialog(String tag, String title, String message, String okCallback, String cancelCallback, String okValue, String cancelValue) {
                if (title != null) {
                    final BrowserInfo dialog = new BrowserInfo();
                    dialog.setTag(tag);

                    dialog.setTitle(title);
                    dialog.setContent(message);
                    dialog.setPositiveText(okCallback);
                    dialog.setNegativeText(cancelCallback);
                    dialog.setPositiveUrl(okValue);
                    dialog.setNegativeUrl(cancelValue);
                    // Published only once fully built; both fields are volatile because the
                    // page script runs on the JavaBridge thread and back is handled on the UI thread.
                    standalone = false;
                    confirmDialog = dialog;
                }
            }

            @JavascriptInterface
            @Keep
            public void cancelConfirmDialog() {
                confirmDialog = null;
            }

        },"TaduNative");

        webViewWrapper.getWebView().setWebViewClient(new WebViewClient() {

            // The checks run in a fixed order: tel: links go to the WebView, sms: links open a
            // messaging intent, then BrowserLauncher, then direct routing, then the router
            // schemes, then normal loading or an external app. From the BrowserLauncher check
            // onward every branch returns true, so the WebView never loads a link by itself;
            // navigable URLs are loaded again through loadUrlWithOptions. For example, "sms:123"
            // starts the intent with the address "123".
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url.startsWith("tel:")) {
                    return false;
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", url.replace("sms:", ""));
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                    return true;
                }
                Constants.inBrowser = true;
                if (BrowserLauncher.handleUrl(BrowserFragment.this.activity, url, new CallBackInterface() {

                    @Override
                    public Object callBack(Object object) {
                        if (object != null) {
                            String url_result = String.valueOf(object);
                            if (url_result.endsWith("close_popBrower")) {
                                closeBrowser();
                            } else if (url_result.endsWith("book_add_success")) {
                                webViewWrapper.getWebView().loadUrl("javascript:judgeBookShelf(1)");
                            } else {
                                webViewWrapper.loadUrl(url_result);
                            }
                        } else {
                            refresh();
                        }
                        return null;
                    }
                })) {
                    return true;
                }

                if (config.isRouteDirectly()) {
                    UrlRouter.routeUrl(url, activity);
                    return true;
                }

                if (url.startsWith("tdrouter:")) {
                    ActionDispatcher.handleAction(url, activity);
                } else if (url.startsWith("tdaction:")) {
                    ActionDispatcher.handleActionInBackground(url, activity);
                }

                if (BrowserUtils.isNavigableUrl(url)) {
                    webViewWrapper.loadUrlWithOptions(url, false);
                } else if (!config.isExternalOpenBlocked()) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (IntentUtils.isResolvable(intent)) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            // Restarts the ten-second timeout and resets the progress bar for each new page. It
            // also drops any confirm dialog the previous page registered.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 10 * 1000);
                progressBar.show();
                progressBar.setProgress(0);
                pageLoading = true;

                confirmDialog = null;
            }

            // The close button stays hidden while step is at or below minStep. Past that, it shows
            // only when the options carry no menu flag. The URL is recorded as the current one
            // unless the host is TDMainActivity. When the placeholder page finishes, the pending
            // real URL is loaded.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("loadUrl", "onPageFinished: " + url);
                loadingUrl = false;
                progressBar.hide();
                if (step <= minStep) {
                    menuButton.setVisibility(View.GONE);
                } else if (!config.hasMenu()) {
                    menuButton.setVisibility(View.VISIBLE);
                } else {
                    menuButton.setVisibility(View.GONE);
                }
                if (CommonUtils.isValidUrl(url) && !(activity instanceof TDMainActivity)) {
                    BrowserFragment.this.url = url;
                }
                toolbar.setTitleText(BrowserUtils.translatePageTitle(view.getTitle()));
                pageLoading = false;
                if (webViewWrapper == null) {
                    return;
                }
                if (!TextUtils.isEmpty(url) && url.equals("file:///android_asset/pages/default_page.html")) {
                    loadPendingUrl();
                }
                webViewWrapper.refreshComplete();
            }

            // Clears loadingUrl so the next navigation is counted again, then replaces the failed
            // page with the bundled error page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadingUrl = false;
                progressBar.hide();
                if (webViewWrapper == null) {
                    return;
                }
                webViewWrapper.getWebView().loadUrl("file:///android_asset/pages/error_page.html");
            }

            // Counts only forward navigations. refresh and goBack set loadingUrl to true, so their
            // history updates leave step unchanged. When the placeholder page enters history,
            // minStep becomes 2. Example: placeholder gives step 1 and minStep 2; the real URL
            // gives step 2, so the close button is hidden; the next link gives step 3, so it
            // shows.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Logger.debug("doUpdateVisitedHistory", url);
                if (!loadingUrl && !isReload) {
                    step++;
                    if ("file:///android_asset/pages/default_page.html".equalsIgnoreCase(url)) {
                        minStep = 2;
                    }
                    Logger.debug("PopBrowserActivity", "step = " + step);
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            // Always resends POST data when a page with a submitted form reloads, without asking
            // the user.
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                resend.sendToTarget();
            }

            // Cancels the load on any certificate error.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        webViewWrapper.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            // Alert messages only go to the log. Cancelling the result and returning true means no
            // alert dialog is shown.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger.info(message);
                result.cancel();
                return true;
            }
        });
    }

    /**
     * Callers are the delayed runnable and the placeholder page's onPageFinished; removing the
     * runnable here stops a second load from it. When the user is not logged in, BuyBookHelper
     * runs with a null callback before the load.
     */
    private void loadPendingUrl() {
        handler.removeCallbacks(loadPendingRunnable);
        if (!ApplicationData.instance.getDataManager().isLoggedIn()) {
            new BuyBookHelper().execute((Activity) activity, (LogoutCallback) null);
        }
        webViewWrapper.loadUrl(url);
    }

    /**
     * URLs containing the query parameter _refresh=0, and any refresh while offline, only end the
     * refresh animation. Otherwise the current URL is loaded with loadingUrl set, so the reload
     * does not count as a new step.
     */
    @Override
    public void refresh() {
        if (!isViewCreated()) {
            return;
        }
        if (webViewWrapper == null) {
            return;
        }
        if (url.contains("&_refresh=0") || url.contains("?_refresh=0")) {
            webViewWrapper.refreshComplete();
            return;
        }
        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            loadingUrl = true;
            webViewWrapper.loadUrl(url);
        } else {
            webViewWrapper.refreshComplete();
        }
    }

    /**
     * Scrolls the WebView to the top of the page.
     */
    @Override
    public void scrollToTop() {
        if (isViewCreated()) {
            webViewWrapper.getWebView().pageUp(true);
        }
    }

    /**
     * 返回键处理
     */
    public void onBackPressedAction() {
        // Checks run in order: on the error page, close. If a registered dialog exists and the
        // fragment is not standalone, show it and reveal the close button. If a page is loading,
        // stop it. Otherwise go back, or close when there is no history. The dialog stays
        // registered, so each back press shows it again until the page cancels it or another page
        // starts.
        if (!isViewCreated()) {
            return;
        }
        if ("file:///android_asset/pages/error_page.html".equals(this.url)) {
            closeBrowser();
            return;
        }

        // 返回时展现confirm操作
        BrowserInfo pendingDialog = confirmDialog;
        if (pendingDialog != null && !standalone) {
            BrowserUtils.showActionDialog(activity, pendingDialog);
            menuButton.setVisibility(View.VISIBLE);
            return;
        }

        if (pageLoading) {
            webViewWrapper.getWebView().stopLoading();
            pageLoading = false;
            return;
        }

        if (webViewWrapper.getWebView() != null && webViewWrapper.getWebView().canGoBack()) {
            goBack();
        } else {
            closeBrowser();
        }
    }

    /**
     * Back navigation sets loadingUrl so doUpdateVisitedHistory does not count it. It works on a
     * snapshot of the history, starting from the current entry.
     */
    private void goBack() {
        loadingUrl = true;
        backForwardList = webViewWrapper.getWebView().copyBackForwardList();
        goBackTo(backForwardList.getCurrentIndex());
    }

    /**
     * Walks back through the history from backToIndex, skipping entries until it finds one to land
     * on. Entries equal to the current URL and error pages are skipped without lowering step.
     * Entries marked _in_history=0 are skipped and do lower step. Each skip lowers historyOffset
     * by one. Example: history [placeholder, A, B?_in_history=0, C] with the current index 3: B is
     * skipped (offset -2), then A is found, goBackOrForward(-2) lands on A, and the offset is
     * reset to -1. Reaching the placeholder or index 0 closes the browser.
     */
    private void goBackTo(int backToIndex) {
        if (step > 0) {
            step--;
        }
        if (backToIndex > 0) {
            String url = backForwardList.getItemAtIndex(backToIndex - 1).getUrl();
            if (url.equalsIgnoreCase("file:///android_asset/pages/default_page.html")) {
                closeBrowser();
            } else if (url.equalsIgnoreCase(this.url)) {
                historyOffset--;
                step++;
                goBackTo(backToIndex - 1);
            } else if (url.equalsIgnoreCase("file:///android_asset/pages/error_page.html")) {
                historyOffset--;
                step++;
                goBackTo(backToIndex - 1);
            } else if (url.contains("&_in_history=0") || url.contains("?_in_history=0")) {
                historyOffset--;
                goBackTo(backToIndex - 1);
            } else {
                webViewWrapper.getWebView().goBackOrForward(historyOffset);
                historyOffset = -1;
            }
        } else {
            closeBrowser();
        }
    }

    /**
     * When true, the back key ignores page dialogs. bindViews sets it, setStandalone changes it,
     * and a page registering a dialog clears it.
     */
    private volatile boolean standalone;

    void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    /**
     * Loads straight into the WebView rather than through the wrapper, and does nothing before the
     * view exists.
     */
    void loadUrl(String url) {
        if (!isViewCreated()) {
            return;
        }
        webViewWrapper.getWebView().loadUrl(url);
    }

    /**
     * Receives the scroll callbacks this fragment gets from the wrapper; while it is null, those
     * callbacks are dropped.
     */
    private TDRefreshObservableWebViewWrapper.ScrollListener scrollListener;

    public void setScrollListener(TDRefreshObservableWebViewWrapper.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * The cleanup runs only when the views were bound. The WebView is destroyed and the wrapper
     * set to null, so the null checks in the callbacks exit. Clearing the handler stops the
     * pending load and the timeout.
     */
    @Override
    public void onDestroy() {
        if (webContainer != null) {
            webContainer.removeAllViews();

            webViewWrapper.getWebView().removeAllViews();
            webViewWrapper.getWebView().destroy();
            webViewWrapper.removeAllViews();
            webViewWrapper = null;
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Resets step and the shared inBrowser flag, then finishes the host activity.
     */
    public void closeBrowser() {
        if (!isViewCreated()) {
            return;
        }
        step = minStep;
        loadingUrl = false;
        Constants.inBrowser = false;
        activity.finish();
    }

    /**
     * A refresh goes through refresh(), with its _refresh=0 and offline rules, only when no page
     * is loading and a sessionid cookie exists for the URL; otherwise the WebView reloads as it
     * is. getCookie returns null when there are no cookies, so contains throws and the catch falls
     * back to refresh() when idle.
     */
    @Override
    public void onRefreshBegin(RefreshEvent event) {
        try {
            String cookieStr = CookieManager.getInstance().getCookie(this.url);
            if (!pageLoading && cookieStr.contains("sessionid=")) {
                refresh();
            } else {
                webViewWrapper.getWebView().reload();
            }
        } catch (Exception e) {
            if (!pageLoading) {
                refresh();
            }
        }
    }

    /**
     * The menu button closes the browser, home resets the main tab, and search routes to the
     * search screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_menu:
                // 关闭
                closeBrowser();
                break;
            case R.id.go_home:
                ActivityStack.getInstance().resetMainTab();
                break;
            case R.id.go_search:
                ActionDispatcher.handleRouterUrl("/activity/search", activity);
                break;
        }
    }

    /**
     * Forwards scroll events to the registered listener, if any.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, ObservableListView.ListScrollListener listScrollListener) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollY, firstScroll, dragging, listScrollListener);
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableListView.ListScrollListener listScrollListener) {
        if (scrollListener != null) {
            scrollListener.onUpOrCancelMotionEvent(listScrollListener);
        }
    }

    /**
     * Changes the URL that refresh and loadPendingUrl load next.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
