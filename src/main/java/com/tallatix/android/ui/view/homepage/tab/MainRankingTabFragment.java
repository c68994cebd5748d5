/*
 * Shows two ranking web pages in a ViewPager under a tab strip, each a BrowserFragment loaded from
 * buildUrl for its position. The stored readLike preference picks the starting page through
 * getPageIndex. The search button routes to the search screen. The string event
 * "event_refresh_ranking" makes refresh move to the preferred page and reload just that page with
 * a new URL. Page-change callbacks, onShow and onHide are empty.
 */
package com.tallatix.android.ui.view.homepage.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.ui.view.browser.BrowserFragment;
import com.tallatix.android.ui.view.homepage.shelf.BookFragmentAdapter;
import com.tallatix.android.ui.widget.TDInterceptViewPager;
import com.tallatix.android.ui.widget.TaduTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainRankingTabFragment extends BaseHomeTabFragment implements ViewPager.OnPageChangeListener {


    /**
     * Holds the two pages in pager order and is filled once in initView. refresh reads it by
     * index, so it must not run before initView.
     */
    private List<Fragment> fragments;
    private BookFragmentAdapter pagerAdapter;
    private TDInterceptViewPager viewPager;
    private TaduTabStrip tabStrip;
    /**
     * Rewritten on every getPageIndex call and only returned from there.
     */
    private int pageIndex;

    public static Fragment newInstance() {
        return new MainRankingTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_ranking_tab, container, false);
    }

    @Override
    public void initView() {
        // Registration lets onEventMainThread receive "event_refresh_ranking".
        EventBus.getDefault().register(this);
        tabStrip = (TaduTabStrip) findView(R.id.tab_strip);
        viewPager = (TDInterceptViewPager) findView(R.id.view_page);
        pagerAdapter = new BookFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        findView(R.id.toolbar_search).setOnClickListener(this::onSearchClick);


        fragments = new ArrayList<>();
        // The loop builds only pages 0 and 1, so the URLs for readLike 5 and 270 are never
        // requested here.
        for (int i = 0; i < 2; i++) {
            Fragment browserFragment = BrowserFragment.newInstance(buildUrl(i), 1540);
            fragments.add(browserFragment);
        }
        // Keeping two pages offscreen means neither page is destroyed while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter.setFragments(fragments);
        // No smooth scroll on first display. An index of 2 from readLike 5 is clamped by ViewPager
        // to page 1.
        viewPager.setCurrentItem(getPageIndex(), false);
    }

    private void onSearchClick(View view) {
        ActionDispatcher.handleRouterUrl("/activity/search", activity);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void refresh() {
        // The unclamped index is passed here, and ViewPager itself limits it to the last page.
        if (viewPager != null) {
            viewPager.setCurrentItem(getPageIndex(), false);
        }
        // The list lookup needs its own clamp. For example, readLike 5 gives min(2, 1) = 1, so
        // page 1 reloads with buildUrl(1), which carries readLike=3.
        int index = Math.min(getPageIndex(), fragments.size() - 1);
        ((BrowserFragment) fragments.get(index)).setUrl(buildUrl(index));
        ((BrowserFragment) fragments.get(index)).refresh();
    }

    @Override
    public void scrollToTop() {
        // Any exception is printed and ignored, for example the NullPointerException when
        // viewPager is still null before initView.
        try {
            ((BrowserFragment) pagerAdapter.getFragment(viewPager.getCurrentItem())).scrollToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(String message) {
        // RankingTabFragment listens for the same string, so one post refreshes both tabs when
        // both are registered.
        if (TextUtils.equals("event_refresh_ranking", message)) {
            refresh();
        }
    }

    /**
     * Maps a page position to a readLike value: 0→0, 1→3, 2→5, 3→270, anything else→0. For
     * example, position 0 gives ".../rankFreeAction/?&readLike=0&timestamp=<current ms>", so each
     * call yields a new URL.
     */
    public String buildUrl(int position) {
        // Any position besides 1, 2 and 3 leaves readLike at 0.
        int index = 0;
        switch (position) {
            case 1:
                index = 3;
                break;
            case 2:
                index = 5;
                break;
            case 3:
                index = 270;
                break;
        }
        String url = CommonUtils.buildUrl("/android/rankFreeAction/") + "?" +
                "&readLike=" + index +
                "&timestamp=" + System.currentTimeMillis();
        return url;
    }

    public int getPageIndex() {
        int niche;
        niche = ReadingPreferenceManager.getInstance().getReadLike();
        // Maps readLike back to a page: 0 to 0, 3 to 1, 5 to 2, and everything else, including
        // 270, to 0.
        switch (niche) {
            case 0:
                pageIndex = 0;
                break;
            case 3:
                pageIndex = 1;
                break;
            case 5:
                pageIndex = 2;
                break;
            default:
                pageIndex = 0;
        }
        return pageIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
