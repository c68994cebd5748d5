/*
 * A tab fragment on the end-of-book page. initView sets up a ListView of similar books and calls
 * loadData. loadData requests the end-page data and hands it to the host BookEndInfoActivity,
 * which binds it and sets its status. For type TYPE_SIMILAR it also requests book info to fill the
 * list. The two requests run independently and may finish in any order. Clicking a book records an
 * event and opens BookInfoActivity with source 1.
 */
package com.tallatix.android.ui.view.booklist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.BookEndPageData;
import com.tallatix.android.model.json.BookInfoData;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BookEndPageApi;
import com.tallatix.android.network.api.BookInfoApi;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.booklist.BookEndInfoActivity;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.booklist.adapter.SimilarBookAdapter;

/**
 * 书末页下方的一页。请求书末页数据交给 BookEndInfoActivity 显示（投票、评论、作者其他作品）；
 * type 0 的页另外列出书友在看的相似作品。
 */
public class BookEndFragment extends BaseFragment implements BookEndTab {

    /**
     * The similar-books request is made only when the type argument equals this value.
     */
    public static final int TYPE_SIMILAR = 0;

    private static final String KEY_BOOK_ID = "bookId";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CHAPTER_ID = "chapterId";

    private String mBookId;
    private int mType;
    private String mChapterId;
    private ListView mListView;
    private SimilarBookAdapter mAdapter;

    /**
     * Values go into the arguments Bundle so they are restored when the system recreates the
     * fragment. onCreate reads them back.
     */
    public static BookEndFragment newInstance(String bookId, int type, String chapterId) {
        BookEndFragment fragment = new BookEndFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BOOK_ID, bookId);
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_CHAPTER_ID, chapterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the id and chapter stay null and the type stays 0, which means the
        // similar-books request still runs.
        if (args != null) {
            mBookId = args.getString(KEY_BOOK_ID);
            mType = args.getInt(KEY_TYPE);
            mChapterId = args.getString(KEY_CHAPTER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_tab_list, container, false);
    }

    @Override
    public void initView() {
        mListView = (ListView) findView(R.id.book_tab_list);
        TextView emptyView = (TextView) findView(R.id.book_tab_empty);
        emptyView.setText(R.string.book_info_tab_no_similar);
        mListView.setEmptyView(emptyView);
        // The adapter's source is 1, matching the value openBook below passes to the detail page.
        mAdapter = new SimilarBookAdapter(activity, 1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> openBook(mAdapter.getItem(position)));
        // The first load happens here because loadData does nothing until mListView exists.
        loadData(false);
    }

    @Override
    public View getScrollableView() {
        return mListView;
    }

    /**
     * 请求书末页数据；页面尚未创建时不请求（创建后 initView 会请求）。失败时页面显示可点击重试的状态
     *
     * @param isRefresh 与 BookInfoTabFragment.loadData 同形；书末页没有下拉刷新，首次加载与重试的处理相同
     */
    public void loadData(boolean isRefresh) {
        // A guard that keeps the requests from running before initView, since mListView is set
        // there.
        if (activity == null || mListView == null) {
            return;
        }
        // The end-page data drives only the host activity. This fragment's own list is filled
        // solely by loadSimilarBooks.
        ApiClient.getInstance().create(BookEndPageApi.class)
                .getBookEndPage(mBookId, mType, 1, 0, mChapterId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BookEndPageData>(activity) {
                    @Override
                    protected void onSuccess(BookEndPageData data) {
                        // If the fragment sits in another activity, host() is null and the result
                        // is ignored.
                        BookEndInfoActivity host = host();
                        if (host != null) {
                            host.bindData(data);
                            // A null body shows the host's empty state. Otherwise the status view
                            // is hidden after binding.
                            host.setStatus(data == null ? BookEndInfoActivity.STATE_EMPTY : BookEndInfoActivity.STATE_HIDDEN);
                        }
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, BookEndPageData data) {
                        // The base handler runs first, then the host switches to its empty state,
                        // which the class comment describes as the tap-to-retry state.
                        super.onError(e, message, code, data);
                        BookEndInfoActivity host = host();
                        if (host != null) {
                            host.setStatus(BookEndInfoActivity.STATE_EMPTY);
                        }
                    }
                });
        // Started right after the end-page request without waiting for it. A failure in one does
        // not stop the other.
        if (mType == TYPE_SIMILAR) {
            loadSimilarBooks();
        }
    }

    private void loadSimilarBooks() {
        // Uses the book info request with type 0 and a null last argument, and only the
        // similar-books part of the response is used.
        ApiClient.getInstance().create(BookInfoApi.class)
                .getBookInfo(mBookId, 0, 1, null)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BookInfoData>(activity) {
                    @Override
                    protected void onSuccess(BookInfoData info) {
                        // A null response empties the list, and the ListView then shows its empty
                        // view.
                        mAdapter.setData(info == null ? null : info.getSimilarBooks());
                    }

                    @Override
                    public void onError(String message, int code) {
                        // 相似作品只是补充内容，取不到时不提示
                    }
                });
    }

    /**
     * Returns null when the fragment is hosted elsewhere, so callers must check before use.
     */
    private BookEndInfoActivity host() {
        return activity instanceof BookEndInfoActivity ? (BookEndInfoActivity) activity : null;
    }

    private void openBook(BookEndPageBooksInfo book) {
        // The event is recorded before the intent is built, so it is logged even if the start
        // fails.
        EventTracker.trackEvent("EndPage_similarbook_bookdetail");
        Intent intent = new Intent(activity, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("from", 1);
        startActivity(intent);
    }
}
