/*
 * Builds one horizontally scrolling row of tabs per filter group and keeps one selected tab per
 * row in a FilterRow. A user click selects the tab and notifies the OnTabSelectedListener. It then
 * posts EventBus events carrying params built from all rows by buildParams. The static sMirroring
 * flag is shared by every FilterView. While one view's listener runs, any onClick reached from it,
 * such as a click forwarded to the matching tab found with findTabView, only updates the selection
 * and notifies. As a result, one user change posts its events once.
 */
package com.tallatix.android.ui.view.booklist.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.model.json.CategoryFilterTabBean;
import com.tallatix.android.model.json.CategoryListParams;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.result.CategoryFilterData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类书籍列表的筛选条：每个筛选组一行可横向滑动的标签，每行选中一项（默认第一项）。
 * 用户改变选择后发出 EventMessage(8193, 所在页面类名, CategoryListParams) 让页面按新条件刷新；
 * 改变子分类时另发 EventMessage(8194, 子分类名) 更新标题（选回第一项时为空串）。
 * 页面里头部与悬浮两条筛选条互相同步：同步过去的点击只改选择并通知监听，不再发事件。
 */
public class FilterView extends LinearLayout implements View.OnClickListener {

    /**
     * 筛选组的参数名：子分类、排序方式；其余参数名作为筛选项原样发送
     */
    public static final String KEY_CATEGORY = "categoryId";
    /**
     * Compared with each group's key in setGroups and buildParams.
     */
    public static final String KEY_SUB_CATEGORY = "subCategoryId";
    public static final String KEY_SORT = "sorttype";

    /**
     * Both are posted from onUserChanged, and the filter event also carries the host class name.
     */
    public static final int EVENT_FILTER_CHANGED = 8193;
    public static final int EVENT_SUBTITLE_CHANGED = 8194;

    public interface OnTabSelectedListener {
        void onTabSelected(CategoryFilterTabBean tab);
    }

    /**
     * 一次用户选择正在同步到另一条筛选条
     */
    private static boolean sMirroring;

    protected final TextView mTitleView;
    protected final View mTopLine;
    protected final LinearLayout mRowsLayout;
    protected final View mBottomLine;
    protected final TextView mHintView;
    /**
     * One entry per non-empty group, in the same order as the row views added to mRowsLayout.
     */
    protected final List<FilterRow> mRows = new ArrayList<>();
    /**
     * Ids given to setGroups. buildParams starts from them, and rows with category keys override
     * them.
     */
    protected String mCategoryId;
    protected String mSubCategoryId;
    /**
     * When non-null, buildParams builds gene params and ignores the category rows.
     */
    private String mGeneId;
    private OnTabSelectedListener mListener;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_category_filter, this, true);
        mTitleView = (TextView) findViewById(R.id.filter_title);
        mTopLine = findViewById(R.id.filter_top_line);
        mRowsLayout = (LinearLayout) findViewById(R.id.filter_rows);
        mBottomLine = findViewById(R.id.filter_bottom_line);
        mHintView = (TextView) findViewById(R.id.filter_hint);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setTopLineVisible(boolean visible) {
        mTopLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomLineVisible(boolean visible) {
        mBottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 基因书籍列表：筛选结果按基因 id 请求
     */
    public void setGeneId(String geneId) {
        mGeneId = geneId;
    }

    public void setFilterData(CategoryFilterData data, String categoryId, String subCategoryId) {
        setGroups(data == null ? null : data.getFilterList(), categoryId, subCategoryId);
    }

    public boolean isFilterLoaded() {
        // True once setGroups has produced at least one row; data whose groups are all empty
        // counts as not loaded.
        return !mRows.isEmpty();
    }

    /**
     * 与 tab 同组同值的标签（另一条筛选条里的对应项），没有时为 null
     */
    public View findTabView(CategoryFilterTabBean tab) {
        if (tab == null) {
            return null;
        }
        for (FilterRow row : mRows) {
            for (TextView tabView : row.tabViews) {
                // Uses tab.equals on each tag rather than identity, so a bean from another
                // FilterView's data can match a tab here.
                if (tab.equals(tabView.getTag())) {
                    return tabView;
                }
            }
        }
        return null;
    }

    public SelectedFilter getSelectedFilter() {
        List<CategoryFilterTabBean> selected = new ArrayList<>();
        for (FilterRow row : mRows) {
            // Index 0 is each row's default, so only rows moved off their first tab count. For
            // example, rows at 0, 2 and 1 give two tabs.
            if (row.selected > 0) {
                selected.add(row.tabs.get(row.selected));
            }
        }
        return new SelectedFilter(selected);
    }

    /**
     * Replaces all rows. A null list leaves the bar empty, which isFilterLoaded reports as false.
     */
    protected void setGroups(List<CategoryFilterData.FilterGroup> groups, String categoryId, String subCategoryId) {
        mCategoryId = categoryId;
        mSubCategoryId = subCategoryId;
        mRows.clear();
        mRowsLayout.removeAllViews();
        if (groups == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (CategoryFilterData.FilterGroup group : groups) {
            // Null or tabless groups produce no row, so mRows can be shorter than the group list.
            if (group == null || group.getTabs() == null || group.getTabs().isEmpty()) {
                continue;
            }
            FilterRow row = new FilterRow(group.getKey());
            HorizontalScrollView scrollView = (HorizontalScrollView) inflater.inflate(R.layout.view_category_filter_row, mRowsLayout, false);
            LinearLayout tabsLayout = (LinearLayout) scrollView.findViewById(R.id.filter_row_tabs);
            for (CategoryFilterTabBean tab : group.getTabs()) {
                // Tabs without a key of their own take the group's key.
                if (tab.getKey() == null) {
                    tab.setKey(group.getKey());
                }
                TextView tabView = (TextView) inflater.inflate(R.layout.view_category_filter_tab, tabsLayout, false);
                tabView.setText(tab.getName());
                tabView.setTag(tab);
                tabView.setOnClickListener(this);
                tabsLayout.addView(tabView);
                row.tabs.add(tab);
                row.tabViews.add(tabView);
            }
            // Only sub-category and category rows start at the page's current id; for example,
            // subCategoryId "12" selects the tab whose value is "12". Other rows, and ids that no
            // tab holds (indexOfValue gives -1), start at tab 0.
            String initial = KEY_SUB_CATEGORY.equals(row.key) ? subCategoryId : KEY_CATEGORY.equals(row.key) ? categoryId : null;
            row.select(Math.max(0, row.indexOfValue(initial)));
            mRows.add(row);
            mRowsLayout.addView(scrollView);
        }
    }

    protected FilterRow findRow(View tabView) {
        for (FilterRow row : mRows) {
            if (row.tabViews.contains(tabView)) {
                return row;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        FilterRow row = findRow(v);
        if (row == null) {
            return;
        }
        int index = row.tabViews.indexOf(v);
        // Clicking the already selected tab does nothing, which also stops a forwarded click from
        // bouncing back.
        if (index == row.selected) {
            return;
        }
        row.select(index);
        CategoryFilterTabBean tab = row.tabs.get(index);
        // A click forwarded while another view's listener runs only selects and notifies, without
        // posting events.
        if (sMirroring) {
            notifyTabSelected(tab);
            return;
        }
        // Set around the listener so any click it forwards lands in the branch above. finally
        // clears the flag even if the listener throws.
        sMirroring = true;
        try {
            notifyTabSelected(tab);
        } finally {
            sMirroring = false;
        }
        // Events come from the view the user touched, after the listener has run.
        onUserChanged(row, index);
    }

    private void notifyTabSelected(CategoryFilterTabBean tab) {
        if (mListener != null) {
            mListener.onTabSelected(tab);
        }
    }

    /**
     * 用户改变了一组的选择
     */
    protected void onUserChanged(FilterRow row, int index) {
        // The host class name lets each page handle only events from its own filter bars.
        EventBus.getDefault().post(new EventMessage(EVENT_FILTER_CHANGED, getHostName(), buildParams()));
        if (KEY_SUB_CATEGORY.equals(row.key)) {
            // Index 0 is the default sub-category, so it is posted as an empty title.
            EventBus.getDefault().post(new EventMessage(EVENT_SUBTITLE_CHANGED, index == 0 ? "" : row.tabs.get(index).getName()));
        }
    }

    /**
     * 当前选择对应的请求参数
     */
    protected CategoryListParams buildParams() {
        CategoryListParams params;
        // Gene params skip category and sub-category rows, and their id comes from mGeneId alone.
        if (mGeneId != null) {
            params = new CategoryListParams();
            params.initByGene(mGeneId);
        } else {
            params = new CategoryListParams(mCategoryId, mSubCategoryId);
        }
        for (FilterRow row : mRows) {
            // Every row holds a valid selection, because setGroups selects at least index 0 of a
            // non-empty row and onClick uses the clicked view's own index.
            CategoryFilterTabBean tab = row.tabs.get(row.selected);
            String value = tab.getValue();
            if (KEY_SUB_CATEGORY.equals(row.key)) {
                if (!params.isGene()) {
                    params.subCategoryId = value;
                }
            } else if (KEY_CATEGORY.equals(row.key)) {
                if (!params.isGene()) {
                    params.categoryId = value;
                }
            } else if (KEY_SORT.equals(row.key)) {
                // A non-numeric sort value becomes 0 through parseInt.
                params.sorttype = parseInt(value);
            } else if (!TextUtils.isEmpty(row.key)) {
                // Rows with an empty key are skipped, and an empty value, such as a default tab
                // without one, is passed as null.
                params.putFilter(row.key, TextUtils.isEmpty(value) ? null : value);
            }
        }
        return params;
    }

    protected static int parseInt(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both return 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 所在页面的类名，页面据此只处理发给自己的事件
     */
    protected String getHostName() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is reached, so a themed wrapper still
        // yields the activity's class name. A context that never reaches an Activity yields its
        // own class name, and null yields an empty string.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == null ? "" : context.getClass().getSimpleName();
    }

    /**
     * 一个筛选组：参数名、各选项及其标签、选中的位置
     */
    protected static class FilterRow {
        final String key;
        final List<CategoryFilterTabBean> tabs = new ArrayList<>();
        final List<TextView> tabViews = new ArrayList<>();
        /**
         * Stays -1 until setGroups selects a tab, and is a valid index from then on.
         */
        int selected = -1;

        FilterRow(String key) {
            this.key = key;
        }

        /**
         * Returns the first tab whose value equals value, or -1 when value is null or no tab holds
         * it.
         */
        int indexOfValue(String value) {
            if (value == null) {
                return -1;
            }
            for (int i = 0; i < tabs.size(); i++) {
                if (TextUtils.equals(value, tabs.get(i).getValue())) {
                    return i;
                }
            }
            return -1;
        }

        void select(int index) {
            selected = index;
            for (int i = 0; i < tabViews.size(); i++) {
                // Leaves exactly the tab at index in the selected state.
                tabViews.get(i).setSelected(i == index);
            }
        }
    }

    /**
     * 当前选中的非默认筛选项
     */
    public static class SelectedFilter {
        private final List<CategoryFilterTabBean> mTabs;

        SelectedFilter(List<CategoryFilterTabBean> tabs) {
            mTabs = tabs;
        }

        /**
         * 各非默认选项的名称以" · "连接，全为默认时为 defaultText
         */
        public String getSummary(String defaultText) {
            if (mTabs.isEmpty()) {
                return defaultText;
            }
            // For example, selected tabs named A and B give "A · B".
            StringBuilder builder = new StringBuilder();
            for (CategoryFilterTabBean tab : mTabs) {
                if (builder.length() > 0) {
                    builder.append(" · ");
                }
                builder.append(tab.getName());
            }
            return builder.toString();
        }
    }
}
