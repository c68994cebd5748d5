/*
 * Wraps the category options for the book list filter, each an id and name pair; categoryList is
 * null until set.
 */
package com.tallatix.android.model.json;

import java.util.List;

/**
 * 书单分类筛选项
 */
public class ShareBookListFilter {

    private List<ShareBookListFilterBean> categoryList; // 分类列表

    public List<ShareBookListFilterBean> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<ShareBookListFilterBean> categoryList) {
        this.categoryList = categoryList;
    }
}
