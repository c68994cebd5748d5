/*
 * Community home screen. It loads a page URL into a BrowserFragment and builds a native navigation
 * row from cached buttons first, then from the server result, which also replaces the cache. The
 * server result is kept in mNavBar and holds the URL and full-screen flag for each button, plus
 * the message flag behind the badge. Clicks are routed by button type. Every target page needs
 * mNavBar, so until it arrives a tap shows a toast and requests it again.
 */
package com.tallatix.android.ui.view.yutang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.database.ormlite.cache.YuTangNativeButtonDao;
import com.tallatix.android.common.database.ormlite.table.YuTangNativeButtonModel;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.router.RouterPaths;
import com.tallatix.android.model.json.result.YuTangNativeBarResult;
import com.tallatix.android.model.json.result.YuTangOpenResult;
import com.tallatix.android.model.json.result.YuTangResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CommunityApi;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.BrowserFragment;
import com.tallatix.android.ui.view.user.UserSpaceActivity;
import com.tallatix.android.ui.widget.TDStatusView;

import java.util.List;

/**
 * 社区（鱼塘）首页：社区网页（/ci/community/getAndroidUrl 给出地址）加导航栏。
 * 导航按钮（/ci/community/getNavigationBar）缓存在本地，按钮的 type 决定打开哪个页面：
 * 1 精选、2 回答、3 提问、4 消息、5 我的；“+”弹出回答/提问入口
 */
@Route(path = "/activity/app_yu_tang")
public class YuTangActivity extends BaseActivity implements TDStatusView.OnStatusClickListener {

    public static final String EXTRA_FROM = "from";

    static final String BUTTON_CAREFULLY_CHOSE = "1";
    static final String BUTTON_ANSWER = "2";
    static final String BUTTON_QUESTION = "3";
    static final String BUTTON_MESSAGE = "4";
    static final String BUTTON_MY = "5";

    /**
     * 打开社区页面的浏览器选项：全屏页不带标题栏（4），其余带菜单（8），与搜索页一致
     */
    private static final int OPTIONS_SCREEN = 4;
    private static final int OPTIONS_NORMAL = 8;

    private TDStatusView mStatusView;
    private LinearLayout mNavLayout;
    private View mPublishButton;

    /**
     * Sent with both the page URL request and the nav bar request. It is 0 when the extra is
     * missing or not a number.
     */
    private int mFrom;
    /**
     * Passed only to the nav bar request, and may be null.
     */
    private String mDadian;
    private YuTangNativeBarResult mNavBar;
    private YuTangPopupWindow mPopupWindow;
    private BrowserFragment mBrowserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yutang);
        mFrom = readIntExtra(EXTRA_FROM);
        mDadian = getIntent() != null ? getIntent().getStringExtra(RouterPaths.DADIAN_PARAM) : null;

        mStatusView = findViewById(R.id.yutang_status_view);
        mNavLayout = findViewById(R.id.yutang_nav_layout);
        mPublishButton = findViewById(R.id.yutang_publish);
        mStatusView.setOnStatusClickListener(this);
        findViewById(R.id.yutang_back).setOnClickListener(this);
        findViewById(R.id.yutang_search).setOnClickListener(this);
        mPublishButton.setOnClickListener(this);

        // Cached buttons are shown before any network call so the row appears at once;
        // loadNavigationBar replaces them later.
        showNavButtons(new YuTangNativeButtonDao().queryAll());
        loadPage();
        loadNavigationBar();
    }

    /**
     * 路由带来的参数是字符串，直接启动时是 int
     */
    private int readIntExtra(String key) {
        // For example, "3" or " 3 " gives 3, an int 3 gives 3, and "x" or a missing key gives 0. A
        // Long or Double is cut down by intValue().
        Object value = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    private void loadPage() {
        // Status 48 is set before the request. onSuccess sets 8 only when a non-empty URL comes
        // back, and every other outcome sets 32, which onStatusClick retries.
        mStatusView.setStatus(48);
        ApiClient.getInstance().create(CommunityApi.class).getAndroidUrl(mFrom)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<YuTangResult>(this) {
                    @Override
                    protected void onSuccess(YuTangResult result) {
                        if (result == null || TextUtils.isEmpty(result.getUrl())) {
                            mStatusView.setStatus(32);
                            return;
                        }
                        mStatusView.setStatus(8);
                        showPage(result.getUrl());
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, YuTangResult data) {
                        super.onError(e, message, code, data);
                        mStatusView.setStatus(32);
                    }
                });
    }

    private void showPage(String url) {
        // A response that arrives after finish does not add the fragment.
        if (isFinishing()) {
            return;
        }
        // The community page itself always opens with the full-screen options.
        mBrowserFragment = (BrowserFragment) BrowserFragment.newInstance(url, OPTIONS_SCREEN);
        // commitAllowingStateLoss lets the replace go through even when the response arrives after
        // the activity state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.yutang_fragment_root, mBrowserFragment)
                .commitAllowingStateLoss();
    }

    private void loadNavigationBar() {
        ApiClient.getInstance().create(CommunityApi.class).getNavigationBar(mFrom, mDadian)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<YuTangNativeBarResult>(this) {
                    @Override
                    protected void onSuccess(YuTangNativeBarResult result) {
                        if (result == null) {
                            return;
                        }
                        // Stored before the button check, so a result without buttons still
                        // supplies the URLs and the message flag.
                        mNavBar = result;
                        List<YuTangNativeButtonModel> buttons = result.getButtons();
                        if (buttons != null && !buttons.isEmpty()) {
                            // Only a non-empty list replaces the cache. An empty one keeps the
                            // cached buttons on screen and just refreshes the badge.
                            new YuTangNativeButtonDao().replaceAll(buttons);
                            showNavButtons(buttons);
                        } else {
                            updateMessageBadge();
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        // 导航栏取不到时沿用缓存的按钮，不提示
                    }
                });
    }

    private void showNavButtons(List<YuTangNativeButtonModel> buttons) {
        // Rebuilds the row from scratch on every call; a null or empty list hides it completely.
        mNavLayout.removeAllViews();
        if (buttons == null || buttons.isEmpty()) {
            mNavLayout.setVisibility(View.GONE);
            return;
        }
        mNavLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final YuTangNativeButtonModel button : buttons) {
            View item = inflater.inflate(R.layout.item_yutang_nav_button, mNavLayout, false);
            TextView name = item.findViewById(R.id.yutang_nav_name);
            name.setText(button.getName());
            // The tag holds the button type so updateMessageBadge can find the message button
            // among the children.
            item.setTag(button.getType());
            item.setOnClickListener(v -> onNavButtonClick(button.getType()));
            mNavLayout.addView(item);
        }
        updateMessageBadge();
    }

    private void updateMessageBadge() {
        // The badge shows only on the button of type "4", and only while the nav bar reports 1.
        boolean hasMessage = mNavBar != null && mNavBar.getIsHadMessage() == 1;
        for (int i = 0; i < mNavLayout.getChildCount(); i++) {
            View item = mNavLayout.getChildAt(i);
            View badge = item.findViewById(R.id.yutang_nav_badge);
            badge.setVisibility(hasMessage && BUTTON_MESSAGE.equals(item.getTag()) ? View.VISIBLE : View.GONE);
        }
    }

    private void onNavButtonClick(String type) {
        // Question and answer are handled before the check because their methods do their own
        // mNavBar check; the question path also makes a qualification request.
        if (BUTTON_QUESTION.equals(type)) {
            openQuestionPage();
            return;
        }
        if (BUTTON_ANSWER.equals(type)) {
            openAnswerPage(0);
            return;
        }
        if (!checkNavBar()) {
            return;
        }
        if (BUTTON_CAREFULLY_CHOSE.equals(type)) {
            openPage(mNavBar.getCarefullyChoseUrl(), mNavBar.isCarefullyChoseScreen());
        } else if (BUTTON_MESSAGE.equals(type)) {
            openPage(mNavBar.getMessageUrl(), mNavBar.isMessageScreen());
            // The message flag is cleared locally when the page opens, hiding the badge until a
            // later nav bar load sets it again.
            mNavBar.setIsHadMessage(0);
            updateMessageBadge();
        } else if (BUTTON_MY.equals(type)) {
            openPage(mNavBar.getMyUrl(), mNavBar.isMyScreen());
        }
    }

    /**
     * 导航数据还没取到时重新请求并提示稍后再试
     */
    private boolean checkNavBar() {
        // mNavBar stays null until a server result arrives; cached buttons alone do not set it.
        if (mNavBar == null) {
            CommonUtils.showToast("正在加载，请稍后再试", false);
            loadNavigationBar();
            return false;
        }
        return true;
    }

    private void openPage(String url, boolean screen) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openBrowser(url, screen ? OPTIONS_SCREEN : OPTIONS_NORMAL);
    }

    /**
     * 打开回答页，type 作为 type 参数带给页面（弹窗入口为 1）
     */
    public void openAnswerPage(int type) {
        if (!checkNavBar() || TextUtils.isEmpty(mNavBar.getAnswerUrl())) {
            return;
        }
        String url = mNavBar.getAnswerUrl();
        // Appends type with the right separator. With type 1, "a/answer" becomes "a/answer?type=1"
        // and "a/answer?x=2" becomes "a/answer?x=2&type=1".
        url = url + (url.contains("?") ? "&" : "?") + "type=" + type;
        openPage(url, mNavBar.isAnswerScreen());
    }

    /**
     * 提问需要社区资格：没有资格时提示去完善资料，有资格时打开提问页
     */
    public void openQuestionPage() {
        if (!checkNavBar()) {
            return;
        }
        // Qualification is requested on every tap, behind a loading indicator, and is not cached.
        ApiClient.getInstance().create(CommunityApi.class).getCommunityQualified()
                .compose(RxSchedulers.applySchedulersWithLoading(this, "正在打开"))
                .subscribe(new ApiSubscriber<YuTangOpenResult>(this) {
                    @Override
                    protected void onSuccess(YuTangOpenResult result) {
                        if (result == null) {
                            return;
                        }
                        // Qualified values other than 0 and 1 are ignored.
                        if (result.getQualified() == 0) {
                            showJoinDialog();
                        } else if (result.getQualified() == 1) {
                            openPage(mNavBar.getQuestionUrl(), mNavBar.isQuestionScreen());
                        }
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, YuTangOpenResult data) {
                        // Shows the server message only when error data came back with a non-empty
                        // message, and the generic network string otherwise. The base handler is
                        // not called.
                        CommonUtils.showToast(data != null && !TextUtils.isEmpty(message) ? message : getString(R.string.network_exception), false);
                    }
                });
    }

    private void showJoinDialog() {
        final TransparentBaseDialog dialog = new TransparentBaseDialog(this, R.style.TANUNCStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yutang_toase, null);
        dialog.setCustomView(view);
        view.findViewById(R.id.tv_cancle).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.tv_go).setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(getApplicationContext(), UserSpaceActivity.class));
        });
        dialog.show();
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.yutang_back:
                finish();
                break;
            case R.id.yutang_search:
                startActivity(new Intent(this, YuTangSearchActivity.class));
                break;
            case R.id.yutang_publish:
                // The popup is created once and reused, and its size is updated before every show.
                if (mPopupWindow == null) {
                    mPopupWindow = new YuTangPopupWindow(this);
                }
                mPopupWindow.updateSize();
                mPopupWindow.show(mPublishButton);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusClick(int status, boolean isButtonClick) {
        // Retries only from status 32, the state loadPage leaves after a failure.
        if (status == 32) {
            loadPage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open publish popup instead of leaving the screen.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Once the page fragment exists it refreshes itself; before that, the URL request is
        // retried. The nav bar reloads either way.
        if (mBrowserFragment != null) {
            mBrowserFragment.refresh();
        } else {
            loadPage();
        }
        loadNavigationBar();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the popup window does not outlive the activity.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
