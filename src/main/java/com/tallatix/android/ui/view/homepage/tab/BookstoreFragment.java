/*
 * Hosts the bookstore tab as a BrowserFragment loading the channel URL built by UrlPaths, with a
 * native search bar above it. The web fragment reports scroll offsets back here, and they decide
 * whether the shadow under the bar shows. Refresh and scroll-to-top calls, including the event-bus
 * refresh, reach the web fragment only once initView has created it. Each show records today's
 * date under a per-user preference key.
 */
package com.tallatix.android.ui.view.homepage.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.ui.view.browser.BrowserFragment;
import com.tallatix.android.ui.view.browser.widget.TDRefreshObservableWebViewWrapper;
import com.tallatix.android.ui.widget.ObservableListView;

import org.greenrobot.eventbus.Subscribe;

/**
 * 功能介绍 书城
 */

public class BookstoreFragment extends BaseHomeTabFragment implements View.OnClickListener,
        TDRefreshObservableWebViewWrapper.ScrollListener {

    private View shadowView;
    private LinearLayout searchLayout;
    private BrowserFragment webFragment;
    private boolean loaded;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tab_bookstore, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        shadowView = findView(R.id.shadow);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.layout_search);
        // Only this view is registered, so it is the only id onClick has to handle.
        rootView.findViewById(R.id.layout_search).setOnClickListener(this);

        webFragment = (BrowserFragment) BrowserFragment.newInstance(UrlPaths.buildChannelUrl(),
                1540);
        showFragment(webFragment);
        // Set after showFragment; from then on the web fragment's scrolling drives
        // onScrollChanged.
        webFragment.setScrollListener(this);
    }

    @Override
    public void onShow() {
        // Each show overwrites this user's entry with today's date, so it holds the most recent
        // day the tab was shown.
        PreferenceUtils.putString(PreferenceUtils.getUserKey("task_open_bookstore "), CommonUtils.getTodayDate());
    }

    @Override
    public void refresh() {
        super.refresh();
        // webFragment exists only after initView, so the refresh is skipped until the view is
        // created.
        if (isViewCreated()) {
            // The URL is rebuilt before reloading instead of reusing the one from initView.
            webFragment.setUrl(UrlPaths.buildChannelUrl());
            webFragment.refresh();

        }
    }

    @Override
    public void scrollToTop() {
        // The base behaviour runs first, then the web content is scrolled, but only after initView
        // has created the web fragment.
        super.scrollToTop();
        if (isViewCreated()) {
            webFragment.scrollToTop();
        }
    }

    @Override
    public void onScrollChanged(int dragY, boolean heightNotChanged, boolean isAlertPage, ObservableListView.ListScrollListener scrollListener) {
        // visable falls from 1 at dragY 0 to 0 at dragY 500. For example, dragY 250 gives 0.5,
        // which keeps the shadow hidden, while 500 or more gives 0 or below and shows it.
        float visable = 1 - dragY / 500f;
        shadowView.setVisibility(visable > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableListView.ListScrollListener listScrollListener) {
    }

    @Subscribe
    public void onEventMainThread(String eventName) {
        // The event goes through refresh, so the same view-created guard applies to it.
        if (TextUtils.equals("event_update_bookstore", eventName)) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search:
                EventTracker.trackAction("search");
                EventTracker.trackEvent("bookstore_search");
                ActionDispatcher.handleRouterUrl("/activity/search", activity);
                break;
        }
    }

    /**
     * Hiding the tab changes no state here.
     */
    @Override
    public void onHide() {
    }
}
