/*
 * Keeps a replaceable list of fragments as ViewPager pages. setFragments swaps in the whole list
 * and notifies the pager, and getItemPosition reports every existing page as gone, so the pager
 * rebuilds all its pages from the new list.
 */
package com.tallatix.android.ui.view.homepage.shelf;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.tallatix.android.ui.widget.FragmentPagerAdapterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 使Fragment可以通过列表形式动态的维护
 */
public class BookFragmentAdapter extends FragmentPagerAdapterBase {
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public BookFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the given entries, so later edits to the caller's list have no effect until this is
     * called again; a null list throws in addAll.
     */
    public void setFragments(List<Fragment> list) {
        fragments.clear();
        fragments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    /**
     * 返回POSITION_NONE，使notifyDataSetChanged后页面重新创建
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
