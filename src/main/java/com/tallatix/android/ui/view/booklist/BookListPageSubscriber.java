/*
 * Handles one page of book-list results for the list screens. The owner passes the page number
 * along with the shared adapter, refresh layout and status view. It overrides onPageShown to store
 * the page and may override isCurrent to drop stale replies. On success, page 1 replaces the
 * adapter data and later pages append; load-more is then closed or marked finished, and the status
 * view is set from the adapter count.
 */
package com.tallatix.android.ui.view.booklist;

import android.content.Context;

import com.tallatix.android.model.json.ShareMyBookListData;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.ui.view.booklist.adapter.BookListAdapter;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;

/**
 * 书单列表的一页：第 1 页替换列表，其后追加；按是否有下一页收起加载更多，并切换空/内容/出错状态
 */
abstract class BookListPageSubscriber extends ApiSubscriber<ShareMyBookListData> {

    private final int mPage;
    private final BookListAdapter mAdapter;
    private final TDRefreshLayout mRefreshLayout;
    private final TDStatusView mStatusView;

    BookListPageSubscriber(Context context, int page, BookListAdapter adapter, TDRefreshLayout refreshLayout, TDStatusView statusView) {
        super(context);
        mPage = page;
        mAdapter = adapter;
        mRefreshLayout = refreshLayout;
        mStatusView = statusView;
    }

    /**
     * 结果仍对应页面当前的请求时返回 true；否则丢弃结果
     */
    protected boolean isCurrent() {
        // SearchBookListActiviy overrides this to compare keywords; MyBookListActivity keeps this
        // default.
        return true;
    }

    /**
     * 这一页已显示，页面记下当前页码
     */
    protected abstract void onPageShown(int page);

    @Override
    protected void onSuccess(ShareMyBookListData data) {
        if (!isCurrent()) {
            return;
        }
        // Recorded before the data is applied, so the owner's next load-more asks for this page
        // plus one.
        onPageShown(mPage);
        mRefreshLayout.finishRefresh();
        if (mPage == 1) {
            mAdapter.replaceData(data == null ? null : data.getSelectedBooks());
        } else {
            mAdapter.appendData(data == null ? null : data.getSelectedBooks());
        }
        // A null response counts as having no next page.
        if (data != null && data.isHasNextPage()) {
            mRefreshLayout.finishLoadMore();
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Uses the adapter's total count after the update, so an empty later page keeps status 8
        // when earlier pages had items.
        mStatusView.setStatus(mAdapter.getCount() == 0 ? 64 : 8);
    }

    @Override
    public void onError(Throwable e, String message, int code, ShareMyBookListData data) {
        // The superclass handles the error first; refresh and load-more are both closed so no
        // spinner stays open, and status 32 is set only when nothing is listed, leaving existing
        // items on screen.
        super.onError(e, message, code, data);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        if (mAdapter.getCount() == 0) {
            mStatusView.setStatus(32);
        }
    }
}
