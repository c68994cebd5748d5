/*
 * Searches book lists by keyword and pages through the results in a ListView. submit validates the
 * typed keyword, stores it in mKeyword, clears the adapter and searches page 1. search captures
 * the keyword and gives its BookListPageSubscriber an isCurrent check, so replies for an older
 * keyword are dropped. Refresh, load-more and the error status reuse mKeyword, and each of them
 * skips the request until a search has been submitted.
 */
package com.tallatix.android.ui.view.booklist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.KeyboardUtil;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.result.BookEndRelatedBooksInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.SelectedBookListApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.adapter.BookListAdapter;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;

/**
 * 书单搜索：按关键字搜索书单名，分页显示结果，点击打开书单详情页
 */
public class SearchBookListActiviy extends BaseActivity implements OnRefreshListener {

    /**
     * 搜索类型：按书单名
     */
    private static final int SEARCH_TYPE_BOOK_LIST = 0;

    private EditText mSearchEdit;
    private TDStatusView mStatusView;
    private TDRefreshLayout mRefreshLayout;
    private BookListAdapter mAdapter;
    /**
     * Keyword of the last submitted search; null until then, and the refresh, load-more and retry
     * handlers check it before querying.
     */
    private String mKeyword;
    /**
     * Page of the last accepted reply; load-more asks for the next one.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_booklist);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mStatusView = (TDStatusView) findViewById(R.id.status_view);
        mRefreshLayout = (TDRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        ListView listView = (ListView) findViewById(R.id.search_booklist_lv);
        mAdapter = new BookListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BookEndRelatedBooksInfo bookList = mAdapter.getBookInfo(position);
            if (bookList != null) {
                EventTracker.trackEvent("booklist_search_detail");
                openBrowser(bookList.getDetailUrl());
            }
        });
        findViewById(R.id.search_button).setOnClickListener(v -> submit());
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Either the IME search action or an Enter key-down submits; returning true marks the
            // action as handled.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submit();
                return true;
            }
            return false;
        });
        mRefreshLayout.setOnRefreshListener(this);
        mStatusView.setOnStatusClickListener((status, isButton) -> {
            // Retry applies only to status 32 and only once a keyword exists; it sets status 48
            // first, as submit does.
            if (status == 32 && !TextUtils.isEmpty(mKeyword)) {
                mStatusView.setStatus(48);
                search(1);
            }
        });
        // Starting status before any search.
        mStatusView.setStatus(8);
    }

    private void submit() {
        // Trimmed, so a keyword of only spaces is rejected with the empty-keyword toast.
        String keyword = mSearchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            CommonUtils.showToast(getString(R.string.search_keyword_empty), false);
            return;
        }
        KeyboardUtil.hideKeyboard(mSearchEdit);
        // The new keyword is stored before the request, so any reply still pending for an older
        // keyword fails isCurrent and is dropped.
        mKeyword = keyword;
        // Clearing first means page 1 of the new search starts from an empty list.
        mAdapter.replaceData(null);
        mStatusView.setStatus(48);
        search(1);
    }

    private void search(final int page) {
        // Copied into a final local so the subscriber can compare the keyword it asked for with
        // mKeyword at the time the reply arrives.
        final String keyword = mKeyword;
        ApiClient.getInstance().create(SelectedBookListApi.class)
                .searchSelectedBooks(page, SEARCH_TYPE_BOOK_LIST, keyword)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BookListPageSubscriber(this, page, mAdapter, mRefreshLayout, mStatusView) {
                    @Override
                    protected boolean isCurrent() {
                        // Example: search "a", then quickly "b"; the late reply for "a" returns
                        // false here and onSuccess ignores it.
                        return TextUtils.equals(keyword, mKeyword);
                    }

                    @Override
                    protected void onPageShown(int page) {
                        mPage = page;
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        // With no submitted keyword, the spinner is closed without a request.
        if (TextUtils.isEmpty(mKeyword)) {
            mRefreshLayout.finishRefresh();
            return;
        }
        search(1);
    }

    @Override
    public void onLoadMore(@NonNull RefreshEvent event) {
        if (TextUtils.isEmpty(mKeyword)) {
            // Marks no more data so the footer stops asking before any search exists.
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        // Uses the page of the last accepted reply, which onPageShown keeps current.
        search(mPage + 1);
    }
}
