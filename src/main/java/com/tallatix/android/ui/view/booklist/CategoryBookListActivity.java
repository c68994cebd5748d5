/*
 * Lists the books of one category and sub-category on top of BaseCategoryBookListActivity, which
 * supplies the title view, the two filter views, the presenter, listParams and currentPage.
 * initParams injects the route extras and initState turns them into listParams. The first load in
 * initRefresh asks for the category's filters and calls loadCategoryList with the raw ids. Refresh
 * and load-more instead go through loadCategoryPage with listParams.
 */
package com.tallatix.android.ui.view.booklist;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.CategoryListParams;
import com.tallatix.android.model.json.result.CategoryFilterData;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;

@Route(path = "/activity/book_category_list")
public class CategoryBookListActivity extends BaseCategoryBookListActivity {

    @Autowired
    public String title;

    @Autowired
    public String subTitle;

    @Autowired
    public String categoryId;

    @Autowired
    public String subCategoryId;

    @Autowired
    public String dadianTag;

    @Autowired
    public int fromType;

    @Override
    protected void initParams() {
        ARouter.getInstance().inject(this);
    }

    @Override
    public void initTitle() {
        // When fromType is 0, the ids and titles are read again from the same extra keys the
        // injector uses.
        if (fromType == 0) {
            categoryId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("mTitle");
            subCategoryId = getIntent().getStringExtra("subId");
            subTitle = getIntent().getStringExtra("mSubTitle");
        }
    }

    @Override
    public void initState() {
        listParams = new CategoryListParams(categoryId, subCategoryId);
    }

    @Override
    protected void updateSubTitle(String text) {
        // An empty or null subtitle falls back to the category title.
        titleView.setText(TextUtils.isEmpty(text) ? title : text);
    }

    @Override
    public void loadData() {
        titleView.setText(TextUtils.isEmpty(subTitle) ? title : subTitle);
    }

    @Override
    public void initRefresh() {
        presenter.loadCategoryFilters(categoryId);
        presenter.loadCategoryList(categoryId, subCategoryId, currentPage);
        EventTracker.track(dadianTag);
    }

    @Override
    public void onFilterOrListLoaded(Object data) {
        super.onFilterOrListLoaded(data);
        if (data instanceof CategoryFilterData) {
            CategoryFilterData filterData = (CategoryFilterData) data;
            // Both filter views receive the same filter data and the current ids.
            headerFilterView.setFilterData(filterData, categoryId, subCategoryId);
            bottomFilterView.setFilterData(filterData, categoryId, subCategoryId);
        }
    }

    @Override
    public void trackBookClick() {
        super.trackBookClick();
        EventTracker.trackFormat("fenLeiShuKu_%s_bookdetail", categoryId);
    }

    @Override
    public void onLoadMore(@NonNull RefreshEvent event) {
        // Asks for the page after currentPage and passes false, where refresh passes true.
        presenter.loadCategoryPage(listParams, currentPage + 1, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        super.onRefresh(event);
        // Filters are requested again only while the header filter has not loaded them. The
        // current page is reloaded with the refresh flag either way.
        if (headerFilterView.isFilterLoaded()) {
            presenter.loadCategoryPage(listParams, currentPage, true);
        } else {
            presenter.loadCategoryFilters(categoryId);
            presenter.loadCategoryPage(listParams, currentPage, true);
        }
    }
}
