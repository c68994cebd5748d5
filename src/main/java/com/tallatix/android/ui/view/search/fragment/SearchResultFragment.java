/*
 * Shows paged search results for one tag in a pull-to-refresh list. startSearch resets the screen
 * and loads page 1. onRefresh, onLoadMore and the error-state retry all reuse the last tag through
 * loadResult, which records the page and tag, then queries SearchApi. A response either routes
 * straight to a link and posts a close event, or fills the adapter. A refresh replaces the list
 * behind a count header, while load-more appends. initView must run before any search, because the
 * search path uses the views, and the host must be a SearchBookActivity.
 */
package com.tallatix.android.ui.view.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.model.json.result.BookResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.SearchApi;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.search.SearchBookActivity;
import com.tallatix.android.ui.view.search.adapter.SearchResultAdapter;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SearchResultFragment extends BaseFragment implements SearchResultAdapter.SearchResultListener, OnRefreshListener {
    public static final String TAG = "tag_search_result";

    private TDStatusView statusView;
    private TDRefreshLayout refreshLayout;
    private RecyclerView resultList;
    private SearchResultAdapter resultAdapter;
    /**
     * Page of the latest request. After a failed load-more it is rolled back, so the next
     * load-more asks for the same page again. Example: page 2 is showing, onLoadMore requests 3,
     * the request fails and page returns to 2, and the next onLoadMore requests 3 again.
     */
    private int page = 1;
    /**
     * Name of the last searched tag. buildResultList compares it with the first book's author and
     * name.
     */
    private String keyword;
    /**
     * Tag of the latest request. Refresh, load-more and retry all reuse it, so they depend on a
     * search having started.
     */
    private Tag currentTag;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        resultAdapter = new SearchResultAdapter(activity);
        statusView = (TDStatusView) findView(R.id.status_view);
        resultList = (RecyclerView) findView(R.id.search_result_list);
        refreshLayout = (TDRefreshLayout) findView(R.id.pull_to_refresh_layout);

        refreshLayout.setOnRefreshListener(this);
        resultAdapter.setListener(this);
        statusView.setOnStatusClickListener((status, isOnClickEvent) -> onStatusClick(status, isOnClickEvent));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(resultAdapter);
    }

    private void onStatusClick(int status, boolean isOnClickEvent) {
        switch (status) {
            // error state: retry the last search
            case 32:
                startSearch(currentTag);
                break;
        }
    }

    public void startSearch(Tag tag) {
        // The adapter is emptied and the refresh indicator started before page 1 is requested with
        // isRefresh set, so the response replaces the list rather than appending to it.
        statusView.setStatus(48);
        resultAdapter.clearBooks();
        refreshLayout.startRefresh();

        loadResult(tag, 1, true);
    }

    private void loadResult(Tag tag, int page, boolean isRefresh) {
        // Both fields are stored before the request, so the error handler, load-more and retry all
        // see the page and tag being fetched.
        this.page = page;
        this.currentTag = tag;
        String userId = String.valueOf(ReadingPreferenceManager.getInstance().getReadLike());
        keyword = tag.getName();
        resultAdapter.setKeyword(keyword);
        // The tag's name, page, type and id are sent together with the host activity's
        // getSearchFrom value.
        ApiClient.getInstance().getApi(SearchApi.class).
                searchBooks(tag.getName(), this.page, tag.getType(), tag.getId(), userId, ((SearchBookActivity) activity).getSearchFrom())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleResult((BookResult) o);
                    }

                    protected void handleResult(BookResult result) {
                        // A non-empty result link means the server resolved the search to a
                        // target. The app routes there and posts the close event, and the adapter
                        // is left as it was.
                        if (!TextUtils.isEmpty(result.getResultHref())) {
                            UrlRouter.routeUrl(result.getResultHref(), activity);
                            EventBus.getDefault().post("EVENT_CLOSE_SEARCH_RESULT_PAGE");
                        } else {
                            // The load-more footer is finished in both cases; when there is no
                            // next page it is marked as having no more data.
                            if (result.isHasNextPage()) {
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                            // A refresh replaces the list with the header-built one and updates
                            // the adapter's search type. Load-more appends the raw book list with
                            // no header.
                            if (isRefresh) {
                                resultAdapter.setSearchType(result.getType());
                                resultAdapter.setBooks(buildResultList(result));
                            } else {
                                resultAdapter.addBooks(result.getBookList());
                            }
                        }
                        statusView.setStatus(8);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        statusView.setStatus(32);
                        // Only load-more rolls the page back. The page parameter is the one that
                        // failed, so page - 1 restores the value from before onLoadMore
                        // incremented it.
                        if (!isRefresh) {
                            SearchResultFragment.this.page = page - 1;
                        }
                        // Both indicators are finished because the failed request could be either
                        // a refresh or a load-more.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Marks the first row and prepends a count header. Example: with type 3 and a keyword equal to
     * the first book's author, that book gets view type 2 and the second book is flagged as the
     * first normal item. The result is [header, special, first normal, ...]. Any other type or
     * mismatch flags the first book itself. The result's own list is modified and returned.
     */
    private ArrayList<BookResult.SearchBookInfo> buildResultList(BookResult result) {
        ArrayList<BookResult.SearchBookInfo> books = result.getBookList();
        ArrayList<BookResult.SearchBookInfo> hotBooks = result.getHotSearchBookList();

        if (!books.isEmpty()) {
            BookResult.SearchBookInfo firstBook = books.get(0);
            if (result.getType() == 3 && (TextUtils.equals(keyword, firstBook.getAuthor()) || TextUtils.equals(keyword, firstBook.getName()))) {
                firstBook.setViewType(2);

                if (books.size() > 1) {
                    books.get(1).setIsFirstNormalItem(true);
                }
            } else {
                firstBook.setIsFirstNormalItem(true);
            }
        } else if (hotBooks != null && !hotBooks.isEmpty()) {
            // When there are no books, the hot-search list is shown instead, and the header is
            // prepended to it.
            books = hotBooks;
        }

        // header item carrying the result count
        BookResult.SearchBookInfo headInfo = new BookResult.SearchBookInfo();
        headInfo.setViewType(1);
        headInfo.setResultCount(result.getRowCount());
        // The header always goes at index 0. If both lists are empty, the refreshed list still
        // holds just this header.
        books.add(0, headInfo);
        return books;
    }

    @Override
    public void onLoadMore(@NonNull RefreshEvent refresh) {
        // Increments page before the request so the next page is fetched; onError undoes the
        // increment on failure.
        loadResult(currentTag, ++page, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent refresh) {
        page = 1;
        loadResult(currentTag, page, true);
    }

    @Override
    public void onBookClick(int position, BookResult.SearchBookInfo book) {
        Intent intent = new Intent(activity, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        activity.startActivity(intent);
    }

    @Override
    public void onAddClick(int position, BookResult.SearchBookInfo book) {
        CommonUtils.openBook(activity, book.getBookId(), null);
    }
}
