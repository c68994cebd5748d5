/*
 * A tab fragment on the book detail page. Its type argument picks a comments list (type 1) or a
 * related-books list (anything else). loadData requests book info with that type. On success the
 * detail tab has the host BookInfoActivity bind the book and set its status, and either tab fills
 * its own adapter. On failure only the detail tab changes the host status, and not on a
 * pull-to-refresh. Both outcomes end with host.resetCommentPage.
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
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.BookInfoData;
import com.tallatix.android.model.json.CommentInfo;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BookInfoApi;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.booklist.adapter.SimilarBookAdapter;
import com.tallatix.android.ui.view.books.adapter.BookCommentAdapter;

import java.util.List;

/**
 * 书籍详情页下方的一页。type 0（详情）请求作品信息交给 BookInfoActivity 显示，本页列出相关作品；
 * type 1（评论）本页列出评论。
 */
public class BookInfoTabFragment extends BaseFragment implements BookEndTab {

    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_COMMENT = 1;

    /**
     * 作品已下架时服务器返回的状态码，此时页面以封面模式显示
     */
    private static final int CODE_BOOK_OFFLINE = 188;

    private static final String KEY_BOOK_ID = "bookId";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DADIAN = "dadian";

    private String mBookId;
    private int mType;
    /**
     * Passed unchanged as the last argument of the book info request.
     */
    private String mDadian;
    private ListView mListView;
    private TextView mEmptyView;
    private SimilarBookAdapter mSimilarAdapter;
    private BookCommentAdapter mCommentAdapter;

    public static BookInfoTabFragment newInstance(String bookId, int type, String dadian) {
        BookInfoTabFragment fragment = new BookInfoTabFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BOOK_ID, bookId);
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_DADIAN, dadian);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mBookId = args.getString(KEY_BOOK_ID);
            mType = args.getInt(KEY_TYPE);
            mDadian = args.getString(KEY_DADIAN);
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
        mEmptyView = (TextView) findView(R.id.book_tab_empty);
        // Exactly one adapter is created, by type. The other stays null, and showList relies on
        // the same type test to use the right one.
        if (mType == TYPE_COMMENT) {
            mCommentAdapter = new BookCommentAdapter(activity);
            mCommentAdapter.setShowAll(true);
            mListView.setAdapter(mCommentAdapter);
            mEmptyView.setText(R.string.book_info_tab_no_comment);
            mListView.setOnItemClickListener((parent, view, position, id) -> {
                CommentInfo comment = (CommentInfo) mCommentAdapter.getItem(position);
                // A comment click opens its detail URL, after passing it through
                // CommonUtils.buildUrl, in the host's browser.
                activity.openBrowser(CommonUtils.buildUrl(comment.getDetailUrl()));
            });
        } else {
            // Source 2 marks the detail page, matching what openBook passes to the next
            // BookInfoActivity.
            mSimilarAdapter = new SimilarBookAdapter(activity, 2);
            mListView.setAdapter(mSimilarAdapter);
            mEmptyView.setText(R.string.book_info_tab_no_similar);
            mListView.setOnItemClickListener((parent, view, position, id) -> openBook(mSimilarAdapter.getItem(position)));
        }
        mListView.setEmptyView(mEmptyView);
        // The first load happens here because loadData does nothing until mListView exists.
        loadData(false);
    }

    @Override
    public View getScrollableView() {
        return mListView;
    }

    /**
     * 下拉刷新
     */
    public void reload() {
        loadData(true);
    }

    /**
     * 请求本页数据；页面尚未创建时不请求（创建后 initView 会请求）。结束时收起页面的下拉刷新
     *
     * @param isRefresh 下拉刷新触发：刷新失败时保留已显示的内容，不切到出错状态
     */
    public void loadData(boolean isRefresh) {
        // A guard that keeps the request from running before initView, since mListView is set
        // there.
        if (activity == null || mListView == null) {
            return;
        }
        // mType is sent as the request type, so the detail tab and the comment tab get different
        // data from the same endpoint.
        ApiClient.getInstance().create(BookInfoApi.class)
                .getBookInfo(mBookId, mType, 1, mDadian)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BookInfoData>(activity) {
                    @Override
                    protected void onSuccess(BookInfoData info) {
                        onInfoLoaded(info);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, BookInfoData info) {
                        super.onError(e, message, code, info);
                        // isRefresh is captured by the subscriber, so the failure handling knows
                        // whether a pull-to-refresh started this request.
                        onInfoFailed(code, info, isRefresh);
                    }
                });
    }

    private BookInfoActivity host() {
        return activity instanceof BookInfoActivity ? (BookInfoActivity) activity : null;
    }

    private void onInfoLoaded(BookInfoData info) {
        BookInfoActivity host = host();
        // Only the detail tab sets the host status. A response without book info counts as empty
        // even when the call succeeds.
        if (mType == TYPE_DETAIL && host != null) {
            if (info == null || info.getBookInfo() == null) {
                host.setStatusState(BookInfoActivity.STATUS_EMPTY);
            } else {
                host.bindBookInfo(info, false);
                host.setStatusState(BookInfoActivity.STATUS_SUCCESS);
            }
        }
        // Runs even without a host, so the tab's own list is filled in any activity.
        showList(info);
        if (host != null) {
            // Called after both success and failure so the host's comment paging starts over after
            // each load.
            host.resetCommentPage();
        }
    }

    private void onInfoFailed(int code, BookInfoData info, boolean isRefresh) {
        BookInfoActivity host = host();
        if (host == null) {
            return;
        }
        // A failed refresh keeps the current content. Only the first load switches to an error
        // state.
        if (mType == TYPE_DETAIL && !isRefresh) {
            // For example, code 188 with book info binds in offline mode (second argument true)
            // and shows success. Code 188 without book info falls through to the network check,
            // like any other error.
            if (code == CODE_BOOK_OFFLINE && info != null && info.getBookInfo() != null) {
                host.bindBookInfo(info, true);
                host.setStatusState(BookInfoActivity.STATUS_SUCCESS);
            } else if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                host.setStatusState(BookInfoActivity.STATUS_NO_NETWORK);
            } else {
                host.setStatusState(BookInfoActivity.STATUS_ERROR);
            }
        }
        host.resetCommentPage();
    }

    private void showList(BookInfoData info) {
        if (mType == TYPE_COMMENT) {
            List<CommentInfo> comments = info == null ? null : info.getCommentList();
            // A null response passes null comments to the adapter.
            mCommentAdapter.setComments(comments, false, mBookId);
        } else {
            // A null response empties the related-books list, and the empty view then shows.
            mSimilarAdapter.setData(info == null ? null : info.getSimilarBooks());
        }
    }

    private void openBook(BookEndPageBooksInfo book) {
        // Recorded with trackAction, while the end-of-book page's similar-book click uses
        // trackEvent.
        EventTracker.trackAction("bookdetail_relatedbook_bookdetail");
        Intent intent = new Intent(activity, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("from", 2);
        startActivity(intent);
    }
}
