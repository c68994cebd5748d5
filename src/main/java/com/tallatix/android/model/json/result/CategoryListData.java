/*
 * One page of a paged book listing together with a flag for the user's free period; the fields are
 * plain values with getters and setters, and nothing is derived.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.json.CategoryBookBean;

import java.util.List;

/**
 * 分类书籍列表的一页
 */
public class CategoryListData {

    /**
     * page and sumPage are primitive ints, so a result that never sets them reads as page 0 of 0
     * rather than null.
     */
    private int page; // 当前页
    private int sumPage; // 总页数
    private boolean isUserFreePeriod; // 用户是否处于免费期
    /**
     * Stays null until set, so callers need a null check as well as an empty check.
     */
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

    public boolean isUserFreePeriod() {
        return isUserFreePeriod;
    }

    public void setUserFreePeriod(boolean userFreePeriod) {
        isUserFreePeriod = userFreePeriod;
    }

    public List<CategoryBookBean> getBookList() {
        return bookList;
    }

    public void setBookList(List<CategoryBookBean> bookList) {
        this.bookList = bookList;
    }
}
