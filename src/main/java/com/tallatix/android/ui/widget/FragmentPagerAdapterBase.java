/*
 * Adapts a ViewPager to Fragments by batching the adds and removes from instantiateItem and
 * destroyItem into one FragmentTransaction that finishUpdate commits synchronously. ViewPager
 * calls startUpdate, then instantiateItem or destroyItem, then finishUpdate; the shared
 * transaction lives only between startUpdate and finishUpdate and is created by whichever call
 * needs it first. Created pages are kept by position in a map for lookup, and destroyed pages are
 * dropped from it. setPrimaryItem marks the shown page by switching menu visibility and the
 * user-visible hint, and remembers it for getCurrentFragment.
 */
package com.tallatix.android.ui.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment 的 PagerAdapter 基类。与 FragmentPagerAdapter 不同，页面销毁时移除 Fragment，
 * 所以 getItemPosition 返回 POSITION_NONE 后 notifyDataSetChanged 会按 getItem 重新建页。
 * 可按位置取已创建的 Fragment 和当前页的 Fragment。
 */
public abstract class FragmentPagerAdapterBase extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open transaction shared by the calls of one update; null between updates.
     */
    private FragmentTransaction curTransaction;
    /**
     * Page most recently made primary; cleared when that page is destroyed.
     */
    private Fragment currentPrimaryItem;
    /**
     * 已实例化的页：位置 -> Fragment
     */
    private final Map<Integer, Fragment> fragments = new HashMap<>();

    public FragmentPagerAdapterBase(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * 该位置已创建的 Fragment，没有则为 null
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * 当前显示页的 Fragment
     */
    public Fragment getCurrentFragment() {
        return currentPrimaryItem;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Pages are added into the container by its id, so a container without an id cannot host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
        // 重建后 FragmentManager 恢复的旧页不在 fragments 中：先移除，再按 getItem 建页
        if (fragments.isEmpty()) {
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored != null && restored.getId() == container.getId()) {
                    if (curTransaction == null) {
                        curTransaction = fragmentManager.beginTransaction();
                    }
                    curTransaction.remove(restored);
                }
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // getItem is called on every instantiation and may return a new instance or one the caller
        // keeps.
        Fragment fragment = getItem(position);
        // 同一个 Fragment 实例可能刚在本次更新里被 destroyItem 移除：先提交移除再重新加入
        if (fragment.isAdded()) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = fragmentManager.beginTransaction();
        }
        // A fragment still added after that commit is reused as it is instead of being added a
        // second time.
        if (fragment.isAdded()) {
            fragments.put(position, fragment);
            return fragment;
        }
        curTransaction.add(container.getId(), fragment);
        // Pages other than the current one start hidden from the options menu and marked not
        // visible; setPrimaryItem turns both on for the page being shown.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.remove(fragment);
        // The entry is removed only while it still maps to this instance, so a newer page placed
        // at the same position is kept.
        if (fragments.get(position) == fragment) {
            fragments.remove(position);
        }
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls with the same page change nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // The synchronous commit gives added fragments their views before ViewPager matches
            // them through isViewFromObject; allowing state loss keeps a commit after state has
            // been saved from throwing.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's view is its fragment's root view; until the fragment creates that view, getView
        // is null and nothing matches.
        return ((Fragment) object).getView() == view;
    }
}
