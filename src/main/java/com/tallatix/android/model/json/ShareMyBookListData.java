/*
 * One page of book lists plus its paging state. hasNextPage defaults to false, so an object whose
 * flag was never set looks like the last page, and count defaults to 0. selectedBooks is null
 * until set, which is different from an empty page.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.model.json.result.BookEndRelatedBooksInfo;

import java.util.List;

/**
 * 书单列表分页数据
 */
public class ShareMyBookListData {

    private List<BookEndRelatedBooksInfo> selectedBooks; // 书单
    private int count; // 已返回的总数，下一页请求时带回
    private boolean hasNextPage; // 是否还有下一页

    public List<BookEndRelatedBooksInfo> getSelectedBooks() {
        return selectedBooks;
    }

    public void setSelectedBooks(List<BookEndRelatedBooksInfo> selectedBooks) {
        this.selectedBooks = selectedBooks;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
