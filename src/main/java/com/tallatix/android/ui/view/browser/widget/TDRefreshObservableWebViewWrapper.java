/*
 * Inflates a pull-to-refresh layout around an observable WebView, configures the WebView and loads
 * URLs into it with request headers. Before each remote load, the URL is rewritten and cookies are
 * synced if the session cookie is missing, and relative paths are resolved against the base URL.
 * Refresh and scroll events from the layout and WebView are relayed to one RefreshListener and one
 * ScrollListener. Each listener must be set before its events can arrive, because the relays throw
 * when no listener is set. Detaching the view tears down and destroys the WebView.
 */
package com.tallatix.android.ui.view.browser.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.download.DownloadHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.FileUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.network.header.ClientInfo;
import com.tallatix.android.network.header.UserAgentProvider;
import com.tallatix.android.ui.view.browser.BrowserUtils;
import com.tallatix.android.ui.view.debug.DebugConfig;
import com.tallatix.android.ui.widget.ObservableListView;
import com.tallatix.android.ui.widget.ObservableWebView;
import com.tallatix.android.ui.widget.TdBaseView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.RefreshLayoutListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：包含可观察者 WebView 的刷新布局
 *
 */

public class TDRefreshObservableWebViewWrapper extends TdBaseView implements ObservableListView.OnScrollListener, RefreshLayoutListener {
    private RefreshListener refreshListener;
    private ScrollListener scrollListener;
    private ObservableWebView webView;
    private TDRefreshLayout refreshLayout;

    public TDRefreshObservableWebViewWrapper(Context context) {
        this(context, null);
    }

    public TDRefreshObservableWebViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDRefreshObservableWebViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_refresh_observer_webview_wrapper, null, false);
    }

    @Override
    protected void initData() {
        // Fills the two view fields and then applies the WebView settings. Most public methods
        // below use these fields without a null check.
        refreshLayout = findView(R.id.pull_to_refresh_layout);
        webView = findView(R.id.observer_webview);
        initWebSettings();
    }

    public void loadUrl(String url) {
        loadUrlWithOptions(url, true);
    }

    public void loadUrlWithOptions(String url, boolean withBaseUrl) {
        // The two bundled asset pages skip URL rewriting and the cookie check; every other URL
        // goes through both.
        if (!"file:///android_asset/pages/default_page.html".equals(url)
                && !"file:///android_asset/pages/error_page.html".equals(url)) {
            url = ApplicationData.instance.getApiSource().rewriteUrl(url);
            try {
                String cookieString = CookieManager.getInstance().getCookie(url);
                // Cookies are synced when the WebView has no cookie string for the URL or none
                // containing "sessionid=", and also when the lookup throws.
                if (TextUtils.isEmpty(cookieString) || !cookieString.contains("sessionid=")) {
                    BrowserUtils.syncCookies();
                }
            } catch (Exception e) {
                BrowserUtils.syncCookies();
            }
        }

        // An empty URL, checked after rewriting, is replaced by the bundled error page through a
        // fresh call to loadUrl.
        if (TextUtils.isEmpty(url)) {
            loadUrl("file:///android_asset/pages/error_page.html");
            return;
        }
        // A non-network URL is dropped when withBaseUrl is false. Otherwise it is prefixed with
        // the base URL, so "book/1" becomes the base URL followed by "book/1".
        if (!CommonUtils.isNetworkUrl(url)) {
            if (!withBaseUrl)
                return;
            url = CommonUtils.getBaseUrl() + url;
        }

        if (webView == null) {
            return;
        }
        // Reaching a pay-success URL posts a string event on the default EventBus before the page
        // loads.
        if (BrowserUtils.isPaySuccessUrl(url))
            EventBus.getDefault().post("event_update_refresh_pensoncenter");

        // Headers are built from the final URL, after rewriting and any base-URL prefix.
        webView.loadUrl(url, ClientInfo.getHeaders(url));
    }

    public void autoRefresh(){
        refreshLayout.autoRefresh();
    }
    public void refreshComplete() {
        refreshLayout.finishRefresh();
    }

    public void setPullEnabled(boolean enabled) {
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
    }

    @Deprecated
    public ObservableWebView getWebView() {
        return webView;
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        if (refreshListener != null) {
            refreshListener.onRefreshBegin(event);
        } else {
            // This throws only if the layout calls back without a listener; setRefreshListener
            // registers this wrapper on the layout only after storing a non-null listener.
            throw new NullPointerException("The refresh listener is null, must initialize first.");
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * A null listener throws and leaves any earlier listener and registration unchanged.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        if (refreshListener != null) {
            this.refreshListener = refreshListener;
            refreshLayout.setOnRefreshListener(this);
        } else {
            throw new NullPointerException("The refresh listener is null.");
        }
    }

    public void scrollToTop() {
        webView.pageUp(true);
    }

    /**
     * Each call adds this wrapper to the WebView's scroll listeners again; onDetachedFromWindow
     * removes it.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        if (scrollListener != null) {
            this.scrollListener = scrollListener;
            webView.addScrollListener(this);
        } else {
            throw new NullPointerException("The observable scroll listener is null.");
        }
    }

    @Override
    public void onScrollChanged(int dxSpace, boolean isFirstVisibleItem, boolean isBottom,
                                ObservableListView.ListScrollListener listener) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(dxSpace, isFirstVisibleItem, isBottom, listener);
        } else {
            throw new NullPointerException("The observable scroll listener is null, must initialize first before invoke onScrollChanged method.");
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableListView.ListScrollListener listener) {
        if (scrollListener != null) {
            scrollListener.onUpOrCancelMotionEvent(listener);
        } else {
            throw new NullPointerException("The observable scroll listener is null, must initialize first before invoke onUpOrCancelMotionEvent method.");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.removeScrollListener(this);
        }
        destroyWebView();
    }

    public void destroyWebView() {
        if (webView != null) {
            // The WebView is removed from its parent before it is stopped, has JavaScript turned
            // off, has its history and views cleared and is destroyed.
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        }
    }

    private void initWebSettings() {
        try {
            // Settings are skipped in the layout editor's preview. Any exception during setup is
            // logged and not rethrown, so later settings in the block may be left unapplied.
            if (!isInEditMode()) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSaveFormData(false);
                webView.getSettings().setBuiltInZoomControls(false);
                requestFocusFromTouch();
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setDomStorageEnabled(true);

                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);

                // Text autosizing is used from KitKat on, and the normal layout algorithm below
                // that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }

                webView.getSettings().setUserAgentString(UserAgentProvider.getUserAgent());

                // On Lollipop and above, compatibility mode lets some insecure content load inside
                // secure pages instead of blocking all of it.
                if (CommonUtils.isAboveLollipop()) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                // Remote debugging of web contents is turned on only when the app is in debug mode
                // on KitKat or above; this setting applies to all WebViews in the process.
                if(DebugConfig.isDebugMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ObservableWebView.setWebContentsDebuggingEnabled(true);
                }
                webView.setVerticalScrollBarEnabled(false);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                // Every download the page starts is routed to onDownloadStart.
                webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
            }
        } catch (Exception e) {
            Logger.error("tadu-wenxue", "Error to init webView setting, the message is: " + e.getMessage());
        }
    }

    // 仅在内容长度有效且允许下载时交给下载器处理
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A zero or negative length ends the call without downloading anything; only the URL is
        // passed to the download helper.
        if (contentLength > 0 && FileUtils.canDownload(getContext(), url)) {
            DownloadHelper.getInstance().download(url);
        }
    }

    /**
     * Receives the scroll and touch-end events that the wrapper relays from the WebView.
     */
    public interface ScrollListener {
        void onScrollChanged(int dxSpace, boolean isFirstVisibleItem, boolean isBottom,
                             ObservableListView.ListScrollListener listener);

        void onUpOrCancelMotionEvent(ObservableListView.ListScrollListener listener);
    }

    /**
     * Receives the refresh events that the wrapper relays from the refresh layout.
     */
    public interface RefreshListener {
        void onRefreshBegin(RefreshEvent event);
    }
}
