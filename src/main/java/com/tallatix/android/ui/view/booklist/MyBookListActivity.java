/*
 * Lists the current user's book lists page by page in a ListView backed by BookListAdapter. Each
 * request goes through SelectedBookApi and a BookListPageSubscriber, whose onPageShown stores the
 * page so that load-more requests mPage + 1. Pull-to-refresh and the error status both reload page
 * 1. Tapping a row opens its detail URL. Without a login the screen shows a status and a login
 * dialog and sends no request.
 */
package com.tallatix.android.ui.view.booklist;

import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.result.BookEndRelatedBooksInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.SelectedBookApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.adapter.BookListAdapter;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;

/**
 * 我的书单：当前用户创建/收藏的书单，分页加载，点击打开书单详情页。需要登录
 */
public class MyBookListActivity extends BaseActivity implements OnRefreshListener {

    private TDStatusView mStatusView;
    private TDRefreshLayout mRefreshLayout;
    private BookListAdapter mAdapter;
    /**
     * Last page whose results were shown; starts at 1 and changes only when a reply is applied.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booklist);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mStatusView = (TDStatusView) findViewById(R.id.status_view);
        mRefreshLayout = (TDRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        ListView listView = (ListView) findViewById(R.id.my_booklist_lv);
        mAdapter = new BookListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A null entry is ignored; otherwise the tap is tracked and the detail URL opens.
            BookEndRelatedBooksInfo bookList = mAdapter.getBookInfo(position);
            if (bookList != null) {
                EventTracker.trackEvent("booklist_mybooklist_detail");
                openBrowser(bookList.getDetailUrl());
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
        mStatusView.setOnStatusClickListener((status, isButton) -> {
            // Only status 32, which is set on error while the list is empty, retries from page 1.
            if (status == 32) {
                load(1);
            }
        });
        // This check returns before any request, after the listeners are already attached.
        if (!ApplicationData.instance.getDataManager().isLoggedIn()) {
            mStatusView.setStatus(64);
            DialogHelper.showLoginRequiredDialog(this);
            return;
        }
        // Status 48 is set before the first request; the subscriber replaces it when the reply
        // arrives.
        mStatusView.setStatus(48);
        load(1);
    }

    private void load(final int page) {
        ApiClient.getInstance().create(SelectedBookApi.class)
                .getMySelectedBooks(page)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BookListPageSubscriber(this, page, mAdapter, mRefreshLayout, mStatusView) {
                    @Override
                    protected void onPageShown(int page) {
                        // Runs inside onSuccess before the rows are applied.
                        mPage = page;
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        load(1);
    }

    @Override
    public void onLoadMore(@NonNull RefreshEvent event) {
        // Example: after pages 1 and 2 have loaded, mPage is 2, so the next load-more requests
        // page 3.
        load(mPage + 1);
    }
}
