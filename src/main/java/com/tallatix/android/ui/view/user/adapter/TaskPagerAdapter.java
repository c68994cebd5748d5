/*
 * Supplies a ViewPager with a fixed list of task tab fragments by position, and titles each page
 * from that fragment's string resource through the stored Context.
 */
package com.tallatix.android.ui.view.user.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tallatix.android.ui.view.user.fragment.BaseTaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务页的分页：每页一个任务标签，标题取自各标签
 */
public class TaskPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseTaskFragment> mFragments;
    private final Context mContext;

    public TaskPagerAdapter(FragmentManager fm, List<BaseTaskFragment> fragments, Context context) {
        super(fm);
        // A null list becomes an empty one, so the pager shows zero pages instead of failing in
        // getCount.
        mFragments = fragments != null ? fragments : new ArrayList<BaseTaskFragment>();
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mFragments.get(position).getTitleRes());
    }
}
