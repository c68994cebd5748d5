/*
 * A single-choice horizontal row of tabs built from ShareBookListFilterBean items, kept in mBeans
 * with one TextView per bean in mTabViews at the same index. setData(list, ...) rebuilds both
 * lists and the layout, then clamps and applies the starting selection. setData(filter) prepends
 * an id-0 entry when the server list has none and keeps the previous category by its id. Clicks
 * and category reloads both report through OnFilterChangedListener, with mType passed along so one
 * listener can serve several rows.
 */
package com.tallatix.android.ui.view.booklist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.model.json.ShareBookListFilter;
import com.tallatix.android.model.json.ShareBookListFilterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 书单页的一行筛选条件（排序、阅读偏好或分类），单选。
 * 用户点选另一项时回调 onFilterChanged(类型, 该项的取值 id, 该项名称)；
 * 分类行收到服务器的分类后也回调一次选中的分类，页面据此请求书单。
 */
public class ShareBookListFilterView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * 分类行的类型（行的类型与 ShareListParams.updateParam 一致：1 排序，2 阅读偏好，3 分类）
     */
    private static final int TYPE_CATEGORY = 3;

    public interface OnFilterChangedListener {
        void onFilterChanged(int type, int id, String name);
    }

    /**
     * Holds the tabs; it is the single child that the HorizontalScrollView scrolls.
     */
    private final LinearLayout mTabsLayout;
    private final List<ShareBookListFilterBean> mBeans = new ArrayList<>();
    private final List<TextView> mTabViews = new ArrayList<>();
    private int mType;
    /**
     * -1 means nothing is selected, which happens only while mBeans is empty.
     */
    private int mSelected = -1;
    private OnFilterChangedListener mListener;

    public ShareBookListFilterView(Context context) {
        this(context, null);
    }

    public ShareBookListFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabsLayout = new LinearLayout(context);
        mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        mListener = listener;
    }

    /**
     * @param type     行的类型
     * @param selected 初始选中的位置
     */
    public void setData(List<ShareBookListFilterBean> beans, int type, int selected) {
        mType = type;
        // Beans, tab views and layout children are cleared together, so an index in mTabViews
        // always addresses the same bean in mBeans.
        mBeans.clear();
        mTabViews.clear();
        mTabsLayout.removeAllViews();
        if (beans != null) {
            mBeans.addAll(beans);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ShareBookListFilterBean bean : mBeans) {
            TextView tabView = (TextView) inflater.inflate(R.layout.view_category_filter_tab, mTabsLayout, false);
            tabView.setText(bean.getName());
            tabView.setOnClickListener(this);
            mTabsLayout.addView(tabView);
            mTabViews.add(tabView);
        }
        // Out-of-range starts are clamped: with 4 beans, 7 becomes 3 and -2 becomes 0; an empty
        // list selects -1.
        select(mBeans.isEmpty() ? -1 : Math.max(0, Math.min(selected, mBeans.size() - 1)));
    }

    /**
     * 分类行：服务器给出的分类前加上"全部"（取值 0）；重新设置时保留仍存在的已选分类
     */
    public void setData(ShareBookListFilter filter) {
        // The old selection is reused only when this row already held categories; otherwise, or
        // when nothing was selected, the target id is 0.
        int selectedId = mSelected >= 0 && mType == TYPE_CATEGORY ? mBeans.get(mSelected).getId() : 0;
        List<ShareBookListFilterBean> beans = new ArrayList<>();
        List<ShareBookListFilterBean> categories = filter == null ? null : filter.getCategoryList();
        boolean hasAll = false;
        if (categories != null) {
            for (ShareBookListFilterBean bean : categories) {
                if (bean.getId() == 0) {
                    hasAll = true;
                }
            }
        }
        if (!hasAll) {
            beans.add(new ShareBookListFilterBean(0, "全部"));
        }
        if (categories != null) {
            beans.addAll(categories);
        }
        int selected = 0;
        // The last bean with the wanted id wins; if none matches, index 0 is used, which is the
        // added entry whenever one was prepended.
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getId() == selectedId) {
                selected = i;
            }
        }
        // The list always has at least one bean here, because the entry with id 0 is added
        // whenever the server gives none, so mSelected is valid for the callback below.
        setData(beans, TYPE_CATEGORY, selected);
        if (mListener != null) {
            // Unlike setData(list, ...), this reports the selection even when it did not change.
            mListener.onFilterChanged(mType, mBeans.get(mSelected).getId(), mBeans.get(mSelected).getName());
        }
    }

    private void select(int index) {
        mSelected = index;
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = mTabViews.indexOf(v);
        // Views from outside this row and taps on the current tab are ignored, so the listener
        // only hears real changes.
        if (index < 0 || index == mSelected) {
            return;
        }
        select(index);
        ShareBookListFilterBean bean = mBeans.get(index);
        if (mListener != null) {
            mListener.onFilterChanged(mType, bean.getId(), bean.getName());
        }
    }
}
