/*
 * One page of ranked books, with the same page fields as CategoryListData but no free-period flag.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.json.CategoryBookBean;

import java.util.List;

/**
 * 排行榜的一页
 */
public class RankingListResult {

    /**
     * Primitive ints, so an unset page reads 0 of 0.
     */
    private int page; // 当前页
    private int sumPage; // 总页数
    private List<CategoryBookBean> bookList;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSumPage() {
        return sumPage;
    }

    public void setSumPage(int sumPage) {
        this.sumPage = sumPage;
    }

    public List<CategoryBookBean> getBookList() {
        return bookList;
    }

    public void setBookList(List<CategoryBookBean> bookList) {
        this.bookList = bookList;
    }
}
