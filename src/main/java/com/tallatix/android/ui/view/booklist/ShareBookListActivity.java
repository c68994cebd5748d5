/*
 * Shows a paged, filterable feed of shared book lists and moves between loading, error, list,
 * empty and condensed-header layouts through showState. onCreate builds the fixed sort and
 * preference options, wires the views, then fetches the category filter for the current
 * preference. Book pages are requested through loadBooksForFilter from filter changes,
 * pull-to-refresh, load-more and the error retry, and it picks one of two endpoints from the
 * params and the stored readLike preference. Both request subscribers share the paging fields
 * pageNumber, totalCount, pullDown and replaceData, which decide whether a result appends to the
 * adapter's rows or replaces them.
 */
package com.tallatix.android.ui.view.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.behavior.modules.BookListBehavior;
import com.tallatix.android.model.json.ShareBookListFilter;
import com.tallatix.android.model.json.ShareBookListFilterBean;
import com.tallatix.android.model.json.ShareMyBookListData;
import com.tallatix.android.model.json.result.BookEndRelatedBooksInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.SelectedBookListApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.adapter.BookListAdapter;
import com.tallatix.android.ui.view.booklist.widget.ShareBookListFilterView;
import com.tallatix.android.ui.view.booklist.widget.ShareListParams;
import com.tallatix.android.ui.widget.ExtendedLayout;
import com.tallatix.android.ui.widget.ObservableListView;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 功能：分享书单首页
 */
@Route(path = "/activity/shart_book_list")
public class ShareBookListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ShareBookListFilterView.OnFilterChangedListener, ObservableListView.OnScrollListener, OnRefreshListener {
    /**
     * Arguments for showState; STATE_SCROLL_UP also turns on conditionMode, so the one-line
     * summary replaces the filter rows until the user taps it.
     */
    public static final int STATE_ERROR = 0;
    public static final int STATE_LIST = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_SCROLL_UP = 4;

    private TDRefreshLayout refreshLayout;
    private TDStatusView statusView;
    private View emptyLayout;
    private ExtendedLayout extendedLayout;
    private ShareListParams filterParams;

    private ShareBookListFilterView timeFilterView, prefFilterView, categoryFilterView;
    /**
     * Built in onCreate before initViews, which hands these lists to the time and preference
     * filter views, so they must exist by then.
     */
    private List<ShareBookListFilterBean> timeFilterBeans;
    private List<ShareBookListFilterBean> prefFilterBeans;
    /**
     * Set by an upward scroll; while true, STATE_LIST shows the condition summary instead of the
     * filter rows. Only a tap on the summary clears it.
     */
    private boolean conditionMode;

    private ImageView filterArrow, shadowView;
    private TextView conditionText;
    private ObservableListView bookListView;
    private BookListAdapter bookListAdapter;
    private String userId;
    private View filterBar, timePrefLayout;
    /**
     * Set by a non-preference filter change and cleared only once a non-empty page replaces the
     * rows; while true, an empty page shows the empty layout.
     */
    private boolean replaceData = false; //是否替换数据（根据点击过滤器）
    /**
     * Starts at 1; load-more increments it before the request, and a failed request steps it back
     * unless it is 1, so the next load-more asks for the same page.
     */
    private int pageNumber = 1;//当前的page number
    /**
     * True for pull-to-refresh and false for load-more; filter changes leave it as it was, and
     * replaceData covers that case instead.
     */
    private boolean pullDown = false;//是否为下拉加载
    /**
     * True from onCreate until a book page loads successfully; while true, a failed category or
     * book request shows the full-screen error state rather than a toast.
     */
    public boolean firstLoad = false;

    /**
     * Reset to 0 together with pageNumber on refresh and filter changes; only loadUserBooks
     * updates it from a response.
     */
    private int totalCount = 0;//上次返回的数量，作为用户书单请求的参数

    /**
     * Read once when the activity instance is constructed, so a later change to the stored value
     * is not seen here; loadBooksForFilter compares it with the params to choose the endpoint.
     */
    int readLikeType = PreferenceUtils.getInt(PreferenceUtils.getUserKey("readLike"), 0);

    /**
     * Order matters: the option lists must exist before initViews passes them to the filter views,
     * and initViews creates filterParams and statusView, which showState and loadCategoryFilter
     * need. No book page is requested directly from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_booklist_layout);
        firstLoad = true;
        initTimeFilters();
        initPrefFilters();
        initViews();
        showState(STATE_LOADING);
        loadCategoryFilter(filterParams.getReadLikeType());
    }

    /**
     * 获取用户id
     */
    private void initUserId() {
        userId = ReadingPreferenceManager.getInstance().getSavedGene();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Created first because the summary text and the preference filter below read its
        // defaults.
        filterParams = new ShareListParams();
        initUserId();
        timePrefLayout = findViewById(R.id.share_booklist_time_pref_ll);
        filterBar = findViewById(R.id.share_booklist_filter);
        filterBar.setOnClickListener(this);
        filterArrow = (ImageView) findViewById(R.id.share_booklist_filter_up_down);
        conditionText = (TextView) findViewById(R.id.share_booklist_condition);
        // Summary format is preference · sort · category; onFilterChanged rebuilds the same string
        // after each change.
        conditionText.setText(filterParams.readLikeName + " · " + filterParams.sortName + " · " + filterParams.categoryName);
        conditionText.setOnClickListener(this);
        extendedLayout = (ExtendedLayout) findViewById(R.id.share_booklist_extended_layout);
        refreshLayout = (TDRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        bookListView = (ObservableListView) findViewById(R.id.share_booklist_lv);
        bookListView.setScrollListener(this);
        bookListView.setOnItemClickListener(this);
        bookListAdapter = new BookListAdapter(this);

        bookListView.setAdapter(bookListAdapter);
        shadowView = (ImageView) findViewById(R.id.share_booklist_shadow);
        //加载中|加载错误布局
        statusView = (TDStatusView) findViewById(R.id.chapter_end_status);
        statusView.setOnStatusClickListener(new TDStatusView.OnStatusClickListener() {
            @Override
            public void onStatusClick(int status, boolean forceToHomePage) {
                // 32：加载错误状态，点击重试
                if (status == 32) {
                    // Retries both requests with the current filterParams and with the paging
                    // fields left as they are.
                    loadCategoryFilter(filterParams.getReadLikeType());
                    loadBooksForFilter(filterParams);
                }
            }
        });

        emptyLayout = findViewById(R.id.share_booklist_empty_layout);
        timeFilterView = (ShareBookListFilterView) findViewById(R.id.share_booklist_timecondition);
        // Type 1 marks the time filter with index 0 preselected, and type 2 the preference filter
        // preselected from the params; onFilterChanged treats type 2 apart from all other types.
        timeFilterView.setData(timeFilterBeans, 1, 0);
        prefFilterView = (ShareBookListFilterView) findViewById(R.id.share_booklist_prefcondition);
        prefFilterView.setData(prefFilterBeans, 2, filterParams.getReadLikeIndex());
        // The category view gets no data here; loadCategoryFilter fills it once its request
        // succeeds.
        categoryFilterView = (ShareBookListFilterView) findViewById(R.id.share_booklist_category);
        // All three filter views report to onFilterChanged, and the buttons registered below are
        // handled in onClickNoCombo.
        timeFilterView.setOnFilterChangedListener(this);
        prefFilterView.setOnFilterChangedListener(this);
        categoryFilterView.setOnFilterChangedListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.toolbar_search).setOnClickListener(this);
        findViewById(R.id.toolbar_book).setOnClickListener(this);
    }

    /**
     * 初始化时间筛选数据
     */
    private void initTimeFilters() {
        // List order is display order, and initViews preselects index 0.
        timeFilterBeans = new ArrayList<>();
        ShareBookListFilterBean reBean = new ShareBookListFilterBean(3, "推荐");
        ShareBookListFilterBean newBean = new ShareBookListFilterBean(0, "最新");
        ShareBookListFilterBean hotBean = new ShareBookListFilterBean(2, "最热");
        timeFilterBeans.add(reBean);
        timeFilterBeans.add(newBean);
        timeFilterBeans.add(hotBean);
    }

    /**
     * 初始化偏好筛选数据
     */
    private void initPrefFilters() {
        // The numbers 98, 122 and 79 are the same values loadBooksForFilter tests params.readLike
        // against; 270 is not tested there, so it never reaches loadUserBooks through those
        // branches.
        prefFilterBeans = new ArrayList<>();
        ShareBookListFilterBean manBean = new ShareBookListFilterBean(98, "男生网文");
        ShareBookListFilterBean womanBean = new ShareBookListFilterBean(122, "女生网文");
        ShareBookListFilterBean bookBean = new ShareBookListFilterBean(79, "出版");
        ShareBookListFilterBean manBeans = new ShareBookListFilterBean(270, "二次元");
        prefFilterBeans.add(manBean);
        prefFilterBeans.add(womanBean);
        prefFilterBeans.add(bookBean);
        prefFilterBeans.add(manBeans);
    }

    /**
     * 取消ListView滑动事件
     */
    private void cancelListTouch() {
        // A synthetic ACTION_CANCEL at (0,0) ends any press or drag in progress on the list before
        // the filter panel changes.
        bookListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    /**
     * Handles the back, summary, filter bar and toolbar clicks registered in initViews.
     */
    @Override
    public void onClickNoCombo(View v) {
        super.onClickNoCombo(v);
        switch (v.getId()) {
            case R.id.btn_back: {
                onBackPressed();
            }
            break;
            case R.id.share_booklist_condition: {
                // Must be cleared before showState, which reads it to show the full filter rows
                // again.
                conditionMode = false;
                showState(STATE_LIST);
            }
            break;
            case R.id.share_booklist_filter: {
                EventTracker.trackEvent("booklist_filter");
                // The list drops its current touch sequence before the panel collapses.
                cancelListTouch();
                extendedLayout.collapse();
                // Registered on each filter bar tap; at value 0 it shows the down arrow and the
                // shadow, at any other value the up arrow with no shadow.
                extendedLayout.setOnExtendedChangeListener(new ExtendedLayout.OnExtendedChangeListener() {
                    @Override
                    public void onExtendedChanged(float value) {
                        if (value == 0) {
                            filterArrow.setImageResource(R.drawable.share_booklist_filter_down);
                            shadowView.setVisibility(View.VISIBLE);
                        } else {
                            filterArrow.setImageResource(R.drawable.share_booklist_filter_up);
                            shadowView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            break;
            case R.id.toolbar_book: {
                EventTracker.trackEvent("booklist_mybooklist");
                EventTracker.trackBehavior("gongXiangShuDan_woDeShuDan");
                startActivity(new Intent(this, MyBookListActivity.class));
            }
            break;
            case R.id.toolbar_search: {
                EventTracker.trackEvent("booklist_search");
                startActivity(new Intent(this, SearchBookListActiviy.class));
            }
            break;
        }
    }

    /**
     * 显示不同的布局
     *
     * @param state STATE_ERROR, STATE_LIST, STATE_LOADING, STATE_EMPTY or STATE_SCROLL_UP
     */
    private void showState(int state) {
        statusView.setVisibility(View.VISIBLE);
        timePrefLayout.setVisibility(View.GONE);
        conditionText.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        switch (state) {
            case STATE_LOADING: {
                statusView.setStatus(48);
                break;
            }
            case STATE_ERROR: {
                statusView.setStatus(32);
                break;
            }
            case STATE_LIST: {
                statusView.setVisibility(View.GONE);
                // conditionMode chooses between the one-line summary and the full filter rows.
                if (conditionMode) {
                    conditionText.setVisibility(View.VISIBLE);
                } else {
                    timePrefLayout.setVisibility(View.VISIBLE);
                }
                // The shadow shows only while the filter panel is closed, matching the arrow
                // listener set in onClickNoCombo.
                if (extendedLayout.isOpen()) {
                    shadowView.setVisibility(View.GONE);
                } else {
                    shadowView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            }
            // The empty layout takes the list's place, so refreshLayout stays hidden and cannot be
            // pulled until another state shows it.
            case STATE_EMPTY: {
                statusView.setVisibility(View.GONE);
                timePrefLayout.setVisibility(View.VISIBLE);
                if (extendedLayout.isOpen()) {
                    shadowView.setVisibility(View.GONE);
                } else {
                    shadowView.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            }
            // The summary is shown whatever conditionMode was, and the mode is then set, so later
            // STATE_LIST calls such as after the next page keep the condensed header.
            case STATE_SCROLL_UP: {
                statusView.setVisibility(View.GONE);
                conditionText.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                conditionMode = true;
                break;
            }
        }
    }

    @Override
    public void onListScrollState(ObservableListView.ListScrollListener listScrollState) {

    }

    /**
     * An upward scroll closes an open filter panel and switches to the condensed header; other
     * directions change nothing.
     */
    @Override
    public void onListScrollDirection(int oldScrollY, boolean isTouch, boolean isFling, ObservableListView.ListScrollListener direction) {
        if (direction == ObservableListView.ListScrollListener.UP) {
            if (extendedLayout.isOpen()) {
                extendedLayout.close();
            }
            showState(STATE_SCROLL_UP);
        }
    }

    @Override
    public void onRefreshCancel() {

    }

    /**
     * 根据阅读偏好获取分类列表
     */
    private void loadCategoryFilter(int readLike) {
        // Callers pass different fields: onCreate and the retry pass getReadLikeType(), a
        // preference change passes readLike. Results arrive on the main thread, so the callbacks
        // can touch views; on failure the error screen shows only before the first book page has
        // loaded.
        ApiClient.getInstance().create(SelectedBookListApi.class)
                .getSelectedBookCategories(readLike)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ShareBookListFilter>(this) {

                    @Override
                    protected void onSuccess(ShareBookListFilter result) {
                        onCategoriesLoaded(result);
                    }

                    protected void onCategoriesLoaded(ShareBookListFilter result) {
                        categoryFilterView.setData(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (firstLoad) {
                            showState(STATE_ERROR);
                        }
                    }
                });
    }

    /**
     * Fetches one page of filter results for params at the current pageNumber and merges it into
     * the adapter according to pullDown and replaceData.
     */
    private void loadFilteredBooks(final ShareListParams params) {
        int sortType = params.sortType;
        // A sort type of 3 is sent to this endpoint as 2; for example params with sortType 3 and
        // categoryId 5 reach here and request sort type 2.
        if (sortType == 3) {
            sortType = 2;
        }
        ApiClient.getInstance().create(SelectedBookListApi.class)
                .getSelectedBookResults(sortType, params.readLike, params.categoryId, pageNumber, mUserBehavior)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ShareMyBookListData>(ShareBookListActivity.this) {

                    // Latest successful result of this request, read by onComplete to tell whether
                    // more pages exist; stays null if the request only failed.
                    private ShareMyBookListData lastData;

                    @Override
                    protected void onSuccess(ShareMyBookListData result) {
                        onBooksLoaded(result);
                    }

                    protected void onBooksLoaded(ShareMyBookListData result) {
                        // The list state is shown first; an empty page then overrides it unless
                        // earlier pages stay shown. A null result keeps the list state and the
                        // existing rows.
                        showState(STATE_LIST);
                        // Cleared only on success, so later failures toast instead of showing the
                        // error screen.
                        firstLoad = false;
                        lastData = result;
                        if (result != null) {
                            List<BookEndRelatedBooksInfo> selectedBooks = result.getSelectedBooks();
                            if (selectedBooks != null && selectedBooks.size() > 0) {
                                if (!pullDown && !replaceData) {//非下拉刷新且未切换筛选
                                    bookListAdapter.appendData(selectedBooks);
                                } else {//下拉刷新或切换筛选之后
                                    bookListAdapter.replaceData(selectedBooks);
                                    replaceData = false;
                                }
                            } else if (pullDown || replaceData || bookListAdapter.getCount() == 0) {
                                showState(STATE_EMPTY);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, ShareMyBookListData result) {
                        super.onError(e, message, code, result);
                        // Undoes the increment made by onLoadMore so the same page is asked for
                        // again; page 1 is never decremented.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        // A network failure ends the stream without onComplete, so the footer and
                        // header are released here too; otherwise load-more can never run again.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Before any page has loaded, the whole screen switches to error with
                        // retry; afterwards the rows stay and a toast shows either the offline
                        // text, the server message when a result and message came back, or the
                        // generic reload string.
                        if (firstLoad) {
                            showState(STATE_ERROR);
                        } else {
                            if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                                CommonUtils.showToast("网络异常，请检查网络！", false);
                            } else {
                                if (result != null && !TextUtils.isEmpty(message)) {
                                    CommonUtils.showToast(message, false);
                                } else {
                                    CommonUtils.showToast(getString(R.string.error_reload), false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        refreshLayout.finishRefresh();
                        // A last result saying there is no next page marks the footer as finished;
                        // a null result or no success leaves load-more enabled.
                        if (lastData != null && !lastData.isHasNextPage()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Same flow as loadFilteredBooks against the user endpoint, which also takes totalCount and
     * userId but not the sort type or category.
     */
    private void loadUserBooks(final ShareListParams params) {
        ApiClient.getInstance().create(SelectedBookListApi.class)
                .getUserPvSelectBookList(pageNumber, totalCount, userId, params.readLike)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<ShareMyBookListData>(this) {

                    // Latest successful result of this request, used by onComplete to decide
                    // whether load-more stays enabled.
                    private ShareMyBookListData lastData;

                    @Override
                    protected void onSuccess(ShareMyBookListData result) {
                        onBooksLoaded(result);
                    }

                    protected void onBooksLoaded(ShareMyBookListData result) {
                        showState(STATE_LIST);
                        firstLoad = false;
                        lastData = result;
                        if (result != null) {
                            // Saved for this endpoint's next page request; refresh and filter
                            // changes reset it to 0.
                            totalCount = result.getCount();
                            List<BookEndRelatedBooksInfo> selectedBooks = result.getSelectedBooks();
                            if (selectedBooks != null && selectedBooks.size() > 0) {
                                if (!pullDown && !replaceData) {//非下拉刷新且未切换筛选
                                    bookListAdapter.appendData(selectedBooks);
                                } else {//下拉刷新或切换筛选之后
                                    bookListAdapter.replaceData(selectedBooks);
                                    replaceData = false;
                                }
                            } else if (pullDown || replaceData || bookListAdapter.getCount() == 0) {
                                // Same rule as in loadFilteredBooks: an empty load-more keeps the
                                // shown rows, while an empty refresh, filter result or first page
                                // shows the empty layout.
                                showState(STATE_EMPTY);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, ShareMyBookListData result) {
                        super.onError(e, message, code, result);
                        // Rolls back the page increment so the next load-more retries the same
                        // page.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        // A network failure ends the stream without onComplete, so the footer and
                        // header are released here too; otherwise load-more can never run again.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Error screen before the first successful page, otherwise a toast chosen
                        // by connectivity and by the returned message.
                        if (firstLoad) {
                            showState(STATE_ERROR);
                        } else {
                            if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                                CommonUtils.showToast("网络异常，请检查网络！", false);
                            } else {
                                if (result != null && !TextUtils.isEmpty(message)) {
                                    CommonUtils.showToast(message, false);
                                } else {
                                    CommonUtils.showToast(getString(R.string.error_reload), false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The header is always released here; the footer ends with no more data
                        // only when the last result says so.
                        refreshLayout.finishRefresh();
                        if (lastData != null && !lastData.isHasNextPage()) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * 按筛选条件加载书单
     */
    private void loadBooksForFilter(ShareListParams params) {
        // loadUserBooks is chosen only when categoryId is 0, sortType is 3 and the stored
        // readLikeType pairs with params.readLike as 0 with 98, 3 with 122 or 5 with 79; anything
        // else, such as readLikeType 0 with readLike 122, goes to loadFilteredBooks.
        if (readLikeType == 0 && params.categoryId == 0
                && params.readLike == 98 && params.sortType == 3) {
            loadUserBooks(params);
        } else if (3 == readLikeType && params.categoryId == 0
                && params.readLike == 122 && params.sortType == 3) {
            loadUserBooks(params);
        } else if (5 == readLikeType && params.categoryId == 0
                && params.readLike == 79 && params.sortType == 3) {
            loadUserBooks(params);
        } else {
            loadFilteredBooks(params);
        }
        // Tracked on every request, load-more and refresh included, not only on filter changes.
        EventTracker.trackBehavior(BookListBehavior.INSTANCE.getBehaviorName(params.readLikeName, params.sortName));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bookListAdapter != null) {
            // Both events are tracked before the lookup, so they fire even when no book is found
            // at the position.
            EventTracker.trackBehavior(BookListBehavior.INSTANCE.getBehaviorName(filterParams.readLikeName, filterParams.sortName, true));
            EventTracker.trackEvent("booklist_booklistdetail");
            BookEndRelatedBooksInfo bean = bookListAdapter.getBookInfo(position);
            if (bean != null) {
                openBrowser(bean.getDetailUrl());
            }
        }
    }

    /**
     * A preference change (type 2) only refetches categories and updates the summary, leaving the
     * rows and paging alone. Any other type resets to page 1 with totalCount 0 and sets
     * replaceData, so the returned page replaces the rows.
     */
    @Override
    public void onFilterChanged(int type, int position, String value) {
        if (filterParams != null) {
            // Must run first, since the category request, the summary and the book request below
            // read the updated fields.
            filterParams.updateParam(type, position, value);
            // 2：偏好筛选，切换后重新获取分类
            if (type == 2)
                loadCategoryFilter(filterParams.readLike);
            conditionText.setText(filterParams.readLikeName + " · " + filterParams.sortName + " · " + filterParams.categoryName);
            if (type != 2) {
                replaceData = true;
                pageNumber = 1;
                totalCount = 0;
                loadBooksForFilter(filterParams);
            }
        }
    }

    /**
     * Increments before the request, and the error handlers undo it on failure. If replaceData is
     * still true from an empty filter result, this page replaces the rows instead of appending.
     */
    @Override
    public void onLoadMore(@NonNull RefreshEvent refreshEvent) {
        pullDown = false;
        pageNumber++;
        loadBooksForFilter(filterParams);
    }

    /**
     * Restarts from page 1 with totalCount 0; pullDown makes the result replace the rows and an
     * empty result show the empty layout. It stays true until the next load-more, so a filter
     * change before then is handled the same way.
     */
    @Override
    public void onRefresh(@NonNull RefreshEvent refreshEvent) {
        pullDown = true;
        pageNumber = 1;
        totalCount = 0;
        loadBooksForFilter(filterParams);
    }
}
