/*
 * Extends FilterView with two read-outs of the current row selections: one turns every row's
 * selected tab into MemberLibCatListParams, the other into a BookListSubtitle. Both walk mRows in
 * order and read row.tabs at row.selected, so every row must hold a valid selection before either
 * runs. setFilterData hands the groups to the base class and then posts the subtitle.
 * onUserChanged posts freshly built params, while selectTab changes a row without posting
 * anything.
 */
package com.tallatix.android.ui.view.booklist.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tallatix.android.model.json.CategoryFilterTabBean;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.MemberLibCatListParams;
import com.tallatix.android.model.json.result.MemberLibCatFilterData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员书库的筛选条。用户改变选择后发出 EventMessage(4113, 所在页面类名, MemberLibCatListParams) 让页面刷新；
 * 筛选条数据到达、默认选择确定后发出 EventMessage(4114, 所在页面类名, BookListSubtitle) 更新页面的筛选提示。
 */
public class MemberFilterView extends FilterView {

    /**
     * Codes carried as the first EventMessage argument, so EventBus subscribers can tell filter
     * changes apart from subtitle updates.
     */
    public static final int EVENT_MEMBER_FILTER_CHANGED = 4113;
    public static final int EVENT_MEMBER_SUBTITLE = 4114;

    public MemberFilterView(Context context) {
        this(context, null);
    }

    public MemberFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleView.setVisibility(VISIBLE);
    }

    public void setFilterData(MemberLibCatFilterData data, String categoryId, String subCategoryId) {
        // A null result passes null groups on to setGroups; the subtitle is posted only when
        // isFilterLoaded reports true afterwards.
        setGroups(data == null ? null : data.getFilterList(), categoryId, subCategoryId);
        if (isFilterLoaded()) {
            EventBus.getDefault().post(new EventMessage(EVENT_MEMBER_SUBTITLE, getHostName(), getSubtitle()));
        }
    }

    public void setTitleVisible(boolean visible) {
        mTitleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDividerVisible(boolean visible) {
        setBottomLineVisible(visible);
    }

    /**
     * 列表为空时在筛选条下方显示"没有符合条件的书籍"
     */
    public void showLoading(boolean show) {
        mHintView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 只改选择（用于与另一条筛选条保持一致），不通知也不发事件
     */
    public void selectTab(CategoryFilterTabBean tab) {
        android.view.View tabView = findTabView(tab);
        // A tab that belongs to no shown row leaves every selection unchanged.
        FilterRow row = tabView == null ? null : findRow(tabView);
        if (row != null) {
            row.select(row.tabViews.indexOf(tabView));
        }
    }

    /**
     * 当前选择的说明：频道（categoryId 组）作为开头，其余非默认选项依次排在后面（最多三项）
     */
    public BookListSubtitle getSubtitle() {
        BookListSubtitle subtitle = new BookListSubtitle();
        List<String> names = new ArrayList<>();
        for (FilterRow row : mRows) {
            // Index 0 is treated as a row's default: a non-category row adds its name only when a
            // later tab is chosen and the name is non-empty.
            String name = row.tabs.get(row.selected).getName();
            if (KEY_CATEGORY.equals(row.key)) {
                subtitle.setBaseText(name);
            } else if (row.selected > 0 && !TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        if (names.size() > 0) {
            subtitle.setFirstInfo(names.get(0));
        }
        if (names.size() > 1) {
            subtitle.setSecondInfo(names.get(1));
        }
        // For names A, B, C, D this yields A first, B second and D last; C is left out.
        if (names.size() > 2) {
            subtitle.setLastInfo(names.get(names.size() - 1));
        }
        return subtitle;
    }

    @Override
    protected void onUserChanged(FilterRow row, int index) {
        // Row and index are ignored: the whole parameter set is rebuilt from every row, so
        // listeners always get a complete query.
        EventBus.getDefault().post(new EventMessage(EVENT_MEMBER_FILTER_CHANGED, getHostName(), buildMemberParams()));
    }

    private MemberLibCatListParams buildMemberParams() {
        // The constructor values are the fallback when no row carries the category or sub-category
        // key; a matching row overrides them.
        MemberLibCatListParams params = new MemberLibCatListParams(mCategoryId, mSubCategoryId);
        for (FilterRow row : mRows) {
            String value = row.tabs.get(row.selected).getValue();
            if (KEY_CATEGORY.equals(row.key)) {
                params.categoryId = value;
            } else if (KEY_SUB_CATEGORY.equals(row.key)) {
                params.subCategoryId = value;
            } else if (KEY_SORT.equals(row.key)) {
                params.sorttype = parseInt(value);
            } else if (!TextUtils.isEmpty(row.key)) {
                // Rows with an empty key are skipped, and an empty value is stored as null rather
                // than as an empty string.
                params.putFilter(row.key, TextUtils.isEmpty(value) ? null : value);
            }
        }
        return params;
    }
}
