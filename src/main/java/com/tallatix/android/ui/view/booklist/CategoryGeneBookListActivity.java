/*
 * Lists books for a gene id on the BaseCategoryBookListActivity screen, using categoryId as that
 * gene id. initByGene builds listParams from it, and the first load, refresh and next page all go
 * through loadGenePage with those parameters. No filter request is made in this class; in loadData
 * the two filter views only receive the gene id.
 */
package com.tallatix.android.ui.view.booklist;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tallatix.android.model.json.CategoryListParams;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;

@Route(path = "/activity/gene_book_category_list")
public class CategoryGeneBookListActivity extends BaseCategoryBookListActivity {

    @Autowired
    public String title;
    @Autowired
    public String subTitle;
    @Autowired
    public String categoryId;
    @Autowired
    public String subCategoryId;
    @Autowired
    public int fromType;
    @Autowired
    public String dadianTag;

    @Override
    protected void initParams() {
        ARouter.getInstance().inject(this);
    }

    @Override
    public void initTitle() {
        // When fromType is 0, the same extras are read again under the same keys.
        if (fromType == 0) {
            categoryId = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("mTitle");
            subCategoryId = getIntent().getStringExtra("subId");
            subTitle = getIntent().getStringExtra("mSubTitle");
        }
    }

    @Override
    public void initState() {
        listParams = new CategoryListParams();
        // categoryId must already hold the injected value here, because it becomes the gene id
        // inside listParams.
        listParams.initByGene(categoryId);
    }

    @Override
    public void initRefresh() {
        presenter.loadGenePage(listParams, currentPage, true);
    }


    @Override
    public void loadData() {
        titleView.setText(TextUtils.isEmpty(subTitle) ? title : subTitle);
        headerFilterView.setGeneId(categoryId);
        bottomFilterView.setGeneId(categoryId);
    }

    @Override
    protected void updateSubTitle(String text) {
        titleView.setText(TextUtils.isEmpty(text) ? title : text);
    }

    @Override
    public void onLoadMore(@NonNull RefreshEvent event) {
        // Requests the page after currentPage with false, where the first load and refresh pass
        // true.
        presenter.loadGenePage(listParams, currentPage + 1, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        super.onRefresh(event);
        if (headerFilterView.isFilterLoaded()) {
            presenter.loadGenePage(listParams, currentPage, true);
        } else {
            presenter.loadGenePage(listParams, currentPage, true);
        }
    }
}
