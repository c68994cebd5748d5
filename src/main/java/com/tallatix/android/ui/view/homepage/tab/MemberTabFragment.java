/*
 * Hosts a single BrowserFragment showing the members page, placed into fragment_root through
 * showFragment. The page is reloaded each time the tab is shown, including the first onShow from
 * onViewCreated. It is also reloaded when the string "event_update_bookstore" is posted. The web
 * view scroll callbacks are accepted but ignored.
 */
package com.tallatix.android.ui.view.homepage.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.ui.view.browser.BrowserFragment;
import com.tallatix.android.ui.view.browser.widget.TDRefreshObservableWebViewWrapper;
import com.tallatix.android.ui.widget.ObservableListView;

import org.greenrobot.eventbus.Subscribe;

public class MemberTabFragment extends BaseHomeTabFragment implements TDRefreshObservableWebViewWrapper.ScrollListener {
    /**
     * Created in initView and used by onShow, refresh and scrollToTop, so all three rely on
     * initView having run.
     */
    private BrowserFragment webFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tab_member, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        // newInstance is declared to return Fragment, hence the cast.
        webFragment = (BrowserFragment) BrowserFragment.newInstance(UrlPaths.getMainUserMembersUrl(), 1540);
        // The child is attached by an asynchronous commit into fragment_root.
        showFragment(webFragment);
        webFragment.setScrollListener(this);
    }

    /**
     * Reloads every time the tab becomes visible, including the first call from onViewCreated.
     * webFragment must already be set by initView by then, or refresh throws.
     */
    @Override
    public void onShow() {
        refresh();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void refresh() {
        super.refresh();
        // The members URL is read from UrlPaths again before every reload.
        webFragment.setUrl(UrlPaths.getMainUserMembersUrl());
        webFragment.refresh();
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        webFragment.scrollToTop();
    }

    @Subscribe
    public void onEventMainThread(String message) {
        // This class never registers itself. It receives posts through the registration in
        // BaseHomeTabFragment.onViewCreated.
        if (TextUtils.equals("event_update_bookstore", message)) {
            refresh();
        }
    }

    /**
     * Scroll positions from the web view are ignored here.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, ObservableListView.ListScrollListener listScrollListener) {

    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableListView.ListScrollListener listScrollListener) {

    }
}
