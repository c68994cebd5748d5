/*
 * Feeds a ViewPager a caller-supplied list of fragments, one page per list entry, and labels the
 * first two pages from a fixed title array.
 */
package com.tallatix.android.ui.view.books.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 目录/书签页的 ViewPager：第 0 页目录，第 1 页书签
 */
public class BookDirectoryPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"目录", "书签"};

    private final List<Fragment> mFragments;

    public BookDirectoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages past the end of the title array get a null title.
        return position < TITLES.length ? TITLES[position] : null;
    }
}
