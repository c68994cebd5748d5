package com.tallatix.android.ui.view.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CleanUtils;
import com.tallatix.android.common.util.DeviceUtil;
import com.tallatix.android.common.util.DeviceUtils2;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.network.header.UserAgentProvider;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TDToolbarView;

import java.io.File;
import java.util.List;

@Route(path = "/activity/feedback")
public class FeedBackTXActivity extends BaseActivity {

    /**
     * Also the reference for isFeedbackHost: only links with this exact host are reposted.
     */
    private static final String URL = "https://support.qq.com/product/PRODUCT_ID?d-wx-push=1";
    private static final String DEFAULT_AVATAR = "http://media.example/2018/09/06/9/2/c/b/92cbaea60cf644f3b83501c967047c6c.png";


    private TDToolbarView mToolbarView;
    private WebView mWebView;
    private TDStatusView mStatusView;
    /**
     * Pending file-chooser callback, holding either a single-Uri or a Uri-array callback, hence
     * untyped; it is set to null once answered.
     */
    private ValueCallback mUploadMessage;
    private UserInfo mUserInfo;
    private BookDao mHistoryTable;
    /**
     * Counts finished page loads so that the first finish does not hide the status view.
     */
    private int postCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_tx);
        initDate();
        initView();
        initWebView();
        PreferenceUtils.putValue(PreferenceUtils.getUserKey("task_feed_back "), true);
    }

    private void initDate() {
        mUserInfo = ApplicationData.instance.getDataManager().getUserInfo();
    }

    private void initView() {
        mHistoryTable = new BookDao();
        mToolbarView = findViewById(R.id.toolbar);
        mStatusView = findViewById(R.id.status_view);
        // Status 48 shows at once and hideStatusView clears it after 1000 ms, unless
        // onPageFinished hides it first.
        mStatusView.setStatus(48);
        mStatusView.postDelayed(hideStatusView, 1000);
        mToolbarView.setCloseVisibility(View.GONE);
        // Any click on the toolbar finishes the activity.
        mToolbarView.setOnClickListener(v -> finish());
    }


    private void initWebView() {
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Cached copies are used whenever present, even if stale, and the network only otherwise.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url == null) {
                    return false;
                }
                try {
                    // 微信链接交由外部应用打开
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // 反馈站内链接带上用户信息重新以 POST 方式加载，其余链接直接加载
                if (!isFeedbackHost(url)) {
                    return false;
                }
                // Returning true cancels the plain GET, so the page loads only once, by POST with
                // the form body.
                postUrl(url);
                return true;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Revisiting a POSTed page through history would otherwise ask about resubmitting;
                // the resend message resubmits without asking.
                resend.sendToTarget();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are cancelled and not loaded.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                postCount++;
                // postCount > 1 skips the first finished load; the pending timer is removed so it
                // does not fire later.
                if (mStatusView.getVisibility() == View.VISIBLE && postCount > 1) {
                    mStatusView.removeCallbacks(hideStatusView);
                    mStatusView.setVisibility(View.GONE);
                }
            }

        });
        mWebView.setWebChromeClient(new FileChooserClient());
        // The first load is also a POST, so the feedback site gets the form body from the start.
        postUrl(URL);
    }

    /**
     * Initialised with the instance, so it exists before initView posts it in onCreate.
     */
    private Runnable hideStatusView = () -> mStatusView.setVisibility(View.GONE);

    private void postUrl(String url) {
        mWebView.postUrl(url, getPostData());
    }

    /**
     * Requires https and the exact host of URL, ignoring case; an http link to that host, or an
     * https link to a subdomain of it, returns false.
     */
    private static boolean isFeedbackHost(String url) {
        Uri target = Uri.parse(url);
        String baseHost = Uri.parse(URL).getHost();
        return "https".equalsIgnoreCase(target.getScheme())
                && baseHost != null && baseHost.equalsIgnoreCase(target.getHost());
    }

    /**
     * Builds a form-style body. Values are percent-encoded.
     */
    private byte[] getPostData() {
        // Fields go out in the order nickname, avatar, openid, clientInfo, netType, clientVersion,
        // customInfo. With no logged-in user, nickname and openid are "default"; with no cached
        // avatar the default image is used; with no local books bookId is empty.
        List<BookInfo> localbook = mHistoryTable.getBooks();
        UserInfoModel info = (UserInfoModel) CacheUtil.readObject(StoragePaths.dataDir, "user_info_tag", UserInfoModel.class);
        String userName = mUserInfo != null ? mUserInfo.getNickname() : "default";
        String openId = mUserInfo != null ? mUserInfo.getUsername() : "default";
        String image = (info == null || TextUtils.isEmpty(info.getUserImage())) ? DEFAULT_AVATAR : info.getUserImage();
        String bookId = (localbook == null || localbook.isEmpty() || localbook.get(0) == null) ? "" : localbook.get(0).getBookId();
        String userAgent = UserAgentProvider.getUserAgent();
        int netWorkType = DeviceUtils2.getNetworkType();
        String netWorkName = DeviceUtils2.getNetworkName(netWorkType);
        String deviceInfo = DeviceUtils2.getSystemInfo(this);
        String userNo = getString(R.string.channelsNo);
        StringBuilder postString = new StringBuilder();

        // netType combines name and code, for example a name N with code 1 becomes "N ---type:1"
        // before encoding.
        postString.append("nickname=").append(Uri.encode(userName))
                .append("&avatar=").append(Uri.encode(image))
                .append("&openid=").append(Uri.encode(openId))
                .append("&clientInfo=").append(Uri.encode(userAgent))
                .append("&netType=").append(Uri.encode(netWorkName + " ---type:" + netWorkType))
                .append("&clientVersion=").append("6.35")
                .append("&customInfo=")
                .append(Uri.encode("(" + userNo + " | " + deviceInfo + " | "
                        + DeviceUtil.getChannelName() + " | " + bookId + ")"));

        // Every value is percent-encoded or plain ASCII, so the platform charset leaves the bytes
        // unchanged.
        return postString.toString().getBytes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or with no pending callback, are ignored.
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return;
        }
        if (null == mUploadMessage) {
            return;
        }
        // A cancelled or empty pick gives null; a picked URI is resolved to a path and rewrapped
        // as a file URI, and an unresolvable one counts as no pick.
        Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
        if (result != null) {
            String filePath = CleanUtils.getPathFromUri(FeedBackTXActivity.this, result);
            if (!TextUtils.isEmpty(filePath)) {
                result = Uri.fromFile(new File(filePath));
            } else {
                result = null;
            }
        }
        // The callback is answered with null even on cancel, as WebView does not open the chooser
        // again while a callback is left unanswered.
        if (null == result) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
            return;
        }
        // Lollipop and later use onShowFileChooser with a Uri[] callback; earlier versions use the
        // openFileChooser variants, which take one Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mUploadMessage.onReceiveValue(new Uri[]{result});
        } else {
            mUploadMessage.onReceiveValue(result);
        }
        mUploadMessage = null;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the close button appears while history still
        // remains after the step back.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            if (mWebView.canGoBack()) {
                mToolbarView.setCloseVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One request code shared by every chooser entry point, matched in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1487;

    /**
     * Each entry point first answers any still-pending callback with null so the page is not left
     * waiting, then stores the new callback and opens an ACTION_GET_CONTENT picker for openable
     * files.
     */
    public class FileChooserClient extends WebChromeClient {

        // 旧版 WebView 通过隐藏的 openFileChooser 回调选择文件
        public void openFileChooser(ValueCallback<Uri> valueCallback) {

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            FeedBackTXActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            FeedBackTXActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);

        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            FeedBackTXActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILE_CHOOSER_RESULT_CODE);

        }

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                i.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                i.setType("*/*");
            }
            FeedBackTXActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILE_CHOOSER_RESULT_CODE);
            // Returning true tells the WebView this client took the request and will answer
            // filePathCallback.
            return true;
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // JavaScript alerts are dismissed without showing anything; returning true stops the
            // WebView from showing its own dialog.
            result.cancel();
            return true;
        }

    }

}
