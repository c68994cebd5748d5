/*
 * Hosts one BrowserFragment and acts as its BrowserHost. onCreate registers with EventBus, injects
 * url and options from the intent, then builds the fragment from them. Host calls such as refresh,
 * scrollToTop, close, loadUrl and back presses are passed on to the fragment once it exists. A
 * "event_pop_browser_refresh" string event triggers refresh. The activity also holds the
 * BrowserExtra the page sets and a flag raised by onHostReady.
 */
package com.tallatix.android.ui.view.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.dialog.BrowserExtra;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/activity/browser")
public class PopBrowserActivity extends BaseActivity implements BrowserHost {

    @Autowired
    public String url;
    @Autowired
    public int options;

    private BrowserFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCheckTDMainValid = false;
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Must run before initFragment, which reads url and options.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.popbrowser_activity);
        initFragment();
    }

    private void initFragment() {
        // Swipe-back is turned off when the options ask for fullscreen.
        setSwipeBackEnable(!BrowserOptions.fromOptions(options).isFullscreen());
        fragment = (BrowserFragment) BrowserFragment.newInstance(url, options);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_root, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate so the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (fragment != null) {
            fragment.refresh();
        }
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (fragment != null) {
            fragment.scrollToTop();
        }
    }

    @Override
    public void close() {
        super.close();
        if (fragment != null) {
            fragment.closeBrowser();
        }
    }

    @Override
    public void onClickBack(View view) {
        if (fragment != null) {
            fragment.onBackPressedAction();
        }
    }

    /**
     * super.onBackPressed is not called; the fragment alone decides what a back press does.
     */
    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.onBackPressedAction();
        }
    }

    /**
     * Receives every plain String event; only the refresh value acts.
     */
    @Subscribe
    public void onEventMainThread(String event) {
        if (TextUtils.equals("event_pop_browser_refresh", event)) {
            refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted each time the activity returns to the foreground.
        EventBus.getDefault().post("event_share_closspd");
    }

    @Override
    public void loadUrl(String url) {
        if (fragment != null) {
            fragment.loadUrl(url);
        }
    }


    /**
     * false until onHostReady runs; canGoBack reports this value.
     */
    private boolean closeFlag;

    @Override
    public void onHostReady() {
        closeFlag = true;
    }

    @Override
    public boolean canGoBack() {
        return closeFlag;
    }

    /**
     * Starts as an empty BrowserExtra; showActionMenu replaces it and getActionModel returns the
     * current one, which TDNativeInterface.setBrowserId edits and hands back.
     */
    private BrowserExtra browserConfig = new BrowserExtra();

    @Override
    public BrowserExtra getActionModel() {
        return browserConfig;
    }

    @Override
    public void showActionMenu(BrowserExtra actionModel) {
        this.browserConfig = actionModel;
    }

    /**
     * Closeable only while the activity is not already finishing.
     */
    @Override
    public boolean isCloseable() {
        return !isFinishing();
    }

    @Override
    public void reloadPage() {
        if (fragment != null) {
            fragment.onBackPressedAction();
        }
    }

    @Override
    public void setRefreshEnabled(boolean isEnabled) {
        if (fragment != null) {
            fragment.setStandalone(isEnabled);
        }
    }


}
