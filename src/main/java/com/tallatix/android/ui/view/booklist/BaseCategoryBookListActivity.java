/*
 * Base screen for paged category book lists. onCreate lets the subclass prepare its params,
 * registers on the EventBus and inflates the shared layout. It then runs the subclass title and
 * state hooks, wires the views and two mirrored filter bars, starts the subclass loadData and
 * finally runs the subclass refresh setup. Loaded pages come back through the BookListView
 * callbacks, which fill the shared adapter and keep currentPage and totalPage to decide whether
 * load-more can go on. Scrolling past the in-list header filter fades in a floating filter tip
 * that expands the extended filter panel, and filter or subtitle changes from outside arrive as
 * EventBus messages.
 */
package com.tallatix.android.ui.view.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.model.json.CategoryFilterTabBean;
import com.tallatix.android.model.json.CategoryListParams;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.result.CategoryListData;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.adapter.CategoryBookAdapter;
import com.tallatix.android.ui.view.booklist.presenter.BookListView;
import com.tallatix.android.ui.view.booklist.presenter.CategoryListPresenter;
import com.tallatix.android.ui.view.booklist.widget.FilterView;
import com.tallatix.android.ui.widget.ExtendedLayout;
import com.tallatix.android.ui.widget.ObservableListView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 列表页-基类
 */

public abstract class BaseCategoryBookListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BookListView, ObservableListView.OnScrollListener, OnRefreshListener {

    /**
     * Intent extra keys for subclasses; nothing in this class reads them itself.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_SUB_ID = "subId";
    public static final String EXTRA_TITLE = "mTitle";
    public static final String EXTRA_SUB_TITLE = "mSubTitle";

    /**
     * Current query parameters, set by the subclass in initParams and replaced as a whole when a
     * matching filter message arrives on the EventBus.
     */
    protected CategoryListParams listParams;

    protected TextView titleView;
    protected TDRefreshLayout refreshLayout;
    protected ObservableListView listView;
    protected FilterView headerFilterView;
    protected FilterView bottomFilterView;
    protected FrameLayout filterContainer;
    protected ExtendedLayout extendedLayout;
    protected CategoryListPresenter presenter;

    private View emptyView;
    private View loadingView;
    private View loadFailView;

    /**
     * Text for the floating filter tip before any filter is chosen, and the fallback passed to the
     * selected filter's summary.
     */
    public String defaultFilterText = "全部";

    private FrameLayout filterTipLayout;
    private TextView filterTipView;
    private View dividerView;

    private CategoryBookAdapter adapter;
    /**
     * Height of the header filter, read again on every scroll callback because it is only known
     * once the header has been laid out.
     */
    private int headerHeight;
    /**
     * 当前页码
     */
    protected int currentPage = 1;
    /**
     * 总页码
     */
    private int totalPage;

    /**
     * Runs first in onCreate, before setContentView, so findViewById still returns null here;
     * implementations should only prepare data such as listParams.
     */
    protected abstract void initParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        // 注册eventBus
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_category_list);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // 取消注册eventbus
        EventBus.getDefault().unregister(this);
        // Unregisters before the parent teardown, pairing the register in onCreate so the bus
        // drops its reference to this activity.
        super.onDestroy();
    }

    /**
     * Order matters: initTitle and initState run before bindViews, so the protected view fields
     * such as titleView and refreshLayout are still null inside them, while initRefresh runs only
     * after bindViews has already called loadData.
     */
    private void initViews() {// 初始化Title
        initTitle();
        // 初始化状态控制
        initState();
        bindViews();
        // 初始化刷新等控件的相关处理
        initRefresh();
    }

    /**
     * Receives the message text of an 8194 EventBus message.
     */
    protected abstract void updateSubTitle(String subTitle);

    public abstract void initTitle();

    public abstract void initState();

    private void bindViews() {
        presenter = new CategoryListPresenter(this, this);
        adapter = new CategoryBookAdapter(this);
        loadFailView = findViewById(R.id.td_loading_fail_ll);
        loadingView = findViewById(R.id.td_loading_ll);
        emptyView = findViewById(R.id.empty_layout);

        titleView = (TextView) findViewById(R.id.tv_title);
        View titleLayout = findViewById(R.id.layout_title);
        listView = (ObservableListView) findViewById(R.id.category_details_listview);
        extendedLayout = (ExtendedLayout) findViewById(R.id.extended_layout);
        refreshLayout = (TDRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        filterContainer = (FrameLayout) findViewById(R.id.filter_view);
        filterTipLayout = (FrameLayout) findViewById(R.id.layout_filter_tip);
        filterTipView = (TextView) findViewById(R.id.filter_tip);
        dividerView = findViewById(R.id.view_divider);

        filterTipLayout.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        loadFailView.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        listView.setScrollListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // 设置header filter
        initHeaderFilter();
        // 设置adapter
        listView.setAdapter(adapter);
        // 设置头部筛选提示框的文字
        filterTipView.setText(defaultFilterText);
        // 初始化底部筛选条
        initBottomFilter();
        // 加载数据
        loadData();
    }

    public abstract void initRefresh();

    public abstract void loadData();

    /**
     * 初始化listview的headerView
     */
    private void initHeaderFilter() {
        headerFilterView = new FilterView(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerFilterView.setLayoutParams(layoutParams);
        // Added as a non-selectable header, so taps on it never reach onItemClick; bindViews calls
        // this before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(headerFilterView, null, false);
        // Tab picks in the in-list header are mirrored onto the floating bottom bar.
        headerFilterView.setOnTabSelectedListener(headerFilterTab -> selectHeaderFilter(headerFilterTab));
    }

    private void selectHeaderFilter(CategoryFilterTabBean headerFilterTab) {
        // Finds the bottom bar tab that matches the header tab and clicks it so both bars show the
        // same choice; with no match nothing happens.
        View tab = bottomFilterView.findTabView(headerFilterTab);
        if (tab != null) {
            tab.performClick();
        }
    }

    /**
     * 初始化底部筛选条
     */
    private void initBottomFilter() {
        bottomFilterView = new FilterView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomFilterView.setLayoutParams(layoutParams);
        bottomFilterView.setTopLineVisible(false);
        bottomFilterView.setBottomLineVisible(false);
        // The bottom bar sits in the floating filter container, and its picks are pushed back to
        // the header bar.
        bottomFilterView.setOnTabSelectedListener(bottomFilterTab -> selectBottomFilter(bottomFilterTab));
        filterContainer.addView(bottomFilterView);
    }

    /**
     * 选择底部筛选条
     */
    private void selectBottomFilter(CategoryFilterTabBean bottomFilterTab) {
        View tab = headerFilterView.findTabView(bottomFilterTab);
        // Collapses the floating filter panel and jumps the list back to the top before mirroring
        // the pick onto the header bar.
        extendedLayout.hide();
        listView.setSelection(0);
        if (tab != null) {
            tab.performClick();
        }
    }

    /**
     * 更新下拉加载的状态
     */
    protected void updateRefreshState() {
        // Uses the counters from the last bound result: page 2 of 5 keeps load-more open, while
        // page 5 of 5, or any page while totalPage is still 0, marks that there is no more data.
        if (currentPage < totalPage) {
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 绑定列表数据
     */
    protected void bindBookList(CategoryListData result, boolean isLoadMore) {
        loadingView.setVisibility(View.INVISIBLE);
        loadFailView.setVisibility(View.INVISIBLE);
        // Page counters come from the server result and are not counted locally, so they stay
        // right after onRefreshBegin resets currentPage to 1.
        currentPage = result.getPage();
        totalPage = result.getSumPage();
        // Load-more appends to the rows already shown; any other load replaces them.
        if (isLoadMore) {
            adapter.addBooks(result.getBookList());
        } else {
            adapter.setBooks(result.getBookList());
        }
    }

    /**
     * 显示空界面
     *
     * @param isVisible 是否显示空页面
     */
    protected void showEmptyView(boolean isVisible) {
        if (isVisible) {
            // The empty layout is posted 300 ms later on the header view, so a call with false
            // shortly after can cancel it before it shows.
            headerFilterView.postDelayed(showEmptyRunnable, 300);
        } else {
            headerFilterView.removeCallbacks(showEmptyRunnable);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Kept in a field so the same instance can be posted and later removed.
     */
    private Runnable showEmptyRunnable = () -> showEmptyLayout();

    private void showEmptyLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        // Moves the empty view below the header filter's current height plus a fixed margin; the
        // cast means the empty view must sit in a RelativeLayout.
        layoutParams.topMargin = headerFilterView.getHeight() + getResources().getDimensionPixelOffset(R.dimen
                .empty_view_top_margin);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadComplete() {

    }

    /**
     * 取消列表的点击(listview滑动时,点击透明蒙版会取消listview的触摸事件)
     */
    private void cancelListTouch() {
        // Sends a synthetic ACTION_CANCEL at (0,0) so the list drops any press or scroll it was
        // tracking before the floating panel expands over it.
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent
                .ACTION_CANCEL, 0, 0, 0);
        listView.dispatchTouchEvent(cancel);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:// 关闭
                finish();
                break;
            case R.id.layout_title:
                break;
            case R.id.tv_menu:
                break;
            case R.id.td_loading_fail_ll:// 重新加载
                // Retries only when connected; otherwise the failure view stays and a toast
                // reports the network problem.
                if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                    onRefresh(refreshLayout);
                } else {
                    CommonUtils.showToast("网络异常，请检查网络！", false);
                }
                break;
            case R.id.layout_filter_tip:// 筛选按钮
                // The list touch is cancelled first so the gesture that hit the tip does not go on
                // scrolling or clicking the list under the expanded panel.
                cancelListTouch();
                extendedLayout.expand();
                break;
            case R.id.tv:
                break;
            default:
                Logger.debug("tadu", "ID Missing");
                break;
        }
    }

    @Override
    public void onScrollStateChanged(ObservableListView.ListScrollListener listScrollChangedListener) {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean isFirstScroll, boolean isDragging, ObservableListView
            .ListScrollListener listScrollChangedListener) {
        // Any scroll closes an open floating filter panel.
        if (extendedLayout.isExpanded()) {// 浮动layout处于显示状态
            extendedLayout.collapse();
        }
        headerHeight = headerFilterView.getHeight();
        // Tip opacity ramps over the first 100 px past the header: with a 200 px header, scrollY
        // 250 gives 0.5 and scrollY 300 or more is clamped to 1.0; at or below the header height
        // the tip and divider are hidden instead.
        float alpha = (float) (scrollY - headerHeight) / 100.0f;
        alpha = Math.min(alpha, 1.0f);
        if (scrollY > headerHeight) {// header底部的分类筛选栏底部浮动且显示
            filterTipLayout.setAlpha(alpha);
            filterTipLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            filterTipLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshBegin(@NonNull RefreshEvent event) {
        // A pull-to-refresh starts again from the first page.
        currentPage = 1;
    }

    @Override
    public void onFilterOrListLoaded(Object data) {
        // Filter or first-page result: replaces the list instead of appending; payloads of any
        // other type are ignored.
        if (data instanceof CategoryListData) {
            refreshLayout.finishRefresh();
            bindBookList((CategoryListData) data, false);
            updateRefreshState();
        }
    }

    @Override
    public void onListLoaded(Object data) {
        if (data instanceof CategoryListData) {
            refreshLayout.finishRefresh();
            CategoryListData result = (CategoryListData) data;
            List<CategoryBookBean> bookList = result.getBookList();
            // This path appends and also switches the empty state: a null or empty book list turns
            // off pull-to-refresh and schedules the empty view, a non-empty one cancels it and
            // turns refresh back on.
            bindBookList(result, true);
            updateRefreshState();
            if (bookList == null || bookList.size() == 0) {
                refreshLayout.setEnabled(false);
                showEmptyView(true);
            } else {
                showEmptyView(false);
                refreshLayout.setEnabled(true);
            }
        }
    }

    /**
     * 加载失败
     */
    @Override
    public void onLoadError(int errorCode) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        loadingView.setVisibility(View.INVISIBLE);
        // The failure view only appears when nothing has loaded yet, so a failed load-more keeps
        // the rows already shown.
        if (adapter.isEmpty()) {
            loadFailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        trackBookClick();
        // The parent's adapter wraps the header view, so getItem maps the raw position past the
        // header to the right book.
        CategoryBookBean book = (CategoryBookBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        startActivity(intent);
    }

    public void trackBookClick() {
        EventTracker.trackEvent("category_categorylist_bookdetail");
    }

    /**
     * 顶部分类筛选或者排序在外层通过eventbus来进行刷新
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // An 8193 message carries new params in getObj and is acted on only when getMsg equals
        // this class's simple name, so other list screens on the same bus ignore it; an 8194
        // message updates the subtitle without that name check.
        if (8193 == event.getId() && TextUtils.equals(event.getMsg(),
                this.getClass().getSimpleName())) {
            listParams = (CategoryListParams) event.getObj();
            adapter.setSortType(listParams.sorttype);
            // 刷新列表
            onRefresh(refreshLayout);
            // 更新筛选提示
            FilterView.SelectedFilter mFilterMain = headerFilterView.getSelectedFilter();
            // The tip text summarises the header's current selection, falling back to
            // defaultFilterText.
            filterTipView.setText(mFilterMain.getSummary(defaultFilterText));
        } else if (8194 == event.getId()) {
            updateSubTitle(event.getMsg());
        }
    }
}
