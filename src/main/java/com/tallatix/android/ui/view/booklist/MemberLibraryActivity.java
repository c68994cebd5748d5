/*
 * Shows the member library: a pull-to-refresh list of one category's books with a filter panel.
 * The panel appears both as a list header and as a sticky copy that is shown once the header
 * scrolls away. onCreate injects route extras, fills in default ids, builds listParams, the
 * presenter and the adapter, binds views, and then asks for filters and the first page. The
 * presenter answers through the BookListView callbacks, which bind or append books and keep
 * currentPage and totalPages for load-more. A filter change arrives as an EventBus message
 * carrying new list parameters, and that message triggers a refresh.
 */
package com.tallatix.android.ui.view.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.model.json.CategoryFilterTabBean;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.MemberLibCatListParams;
import com.tallatix.android.model.json.result.CategoryListData;
import com.tallatix.android.model.json.result.MemberLibCatFilterData;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.adapter.BookListAdapter;
import com.tallatix.android.ui.view.booklist.presenter.BookListView;
import com.tallatix.android.ui.view.booklist.presenter.MemberLibPresenter;
import com.tallatix.android.ui.view.booklist.widget.BookListSubtitle;
import com.tallatix.android.ui.view.booklist.widget.MemberFilterView;
import com.tallatix.android.ui.widget.ExtendedLayout;
import com.tallatix.android.ui.widget.ObservableListView;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.RefreshLayoutListener;
import com.tallatix.android.ui.widget.ptr.listener.RefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/activity/member_library_list")
public class MemberLibraryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BookListView, ObservableListView.OnScrollListener, RefreshListener, RefreshLayoutListener {

    @Autowired
    public String categoryId;
    @Autowired
    public String subCategoryId;
    @Autowired
    public int fromType;
    @Autowired
    public String dadianTag;

    public static final String ID_KEY = "id";
    public static final String SUB_ID_KEY = "subId";

    /**
     * Title shown in the header bar; bindViews sets it once.
     */
    public String defaultTitle = "会员书库";
    /**
     * Holds the label chosen by resolveGenderTitle; it is reused to build the filter subtitle when
     * EventBus messages arrive.
     */
    public String genderLabel = "男生";

    private TDStatusView statusView;
    private TextView titleView;
    private TDRefreshLayout refreshLayout;
    private ObservableListView listView;
    private BookListAdapter bookAdapter;
    private FrameLayout filterContainer;
    private MemberFilterView headerFilter, stickyFilter;
    private FrameLayout filterTipContainer;
    private TextView filterTipText;
    private View dividerView;

    private ExtendedLayout extendedLayout;
    private MemberLibPresenter presenter;
    private int totalPages;
    /**
     * Pages start at 1. currentPage is overwritten with the page number of each bound response and
     * is not advanced locally.
     */
    private int currentPage = 1;
    /**
     * Starts from the resolved ids and is replaced by the parameters carried in a filter-change
     * event.
     */
    private MemberLibCatListParams listParams;
    private int headerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before init, because readIntentParams decides from fromType and the
        // injected ids.
        ARouter.getInstance().inject(this);
        // Registered here and unregistered in onDestroy, so events stop once the activity is
        // destroyed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_member_lib);
        init();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private int resolveLibraryCode() {
        ReadingPreferenceManager readingPreferenceManager = ReadingPreferenceManager.getInstance();
        // Example: readLike 5 gives 79, 3 gives 122, and any other value gives 98. The result is
        // used only as the default category id.
        switch (readingPreferenceManager.getReadLike()) {
            case 3:
                return 122;
            case 2:
            case 5:
                return 79;
            default:
                return 98;
        }
    }

    private void readIntentParams() {
        if (fromType == 0) {
            // Missing extras get defaults: id becomes the library code as text, e.g. "98", and
            // subId becomes "0". When fromType is not 0, the injected values are kept as they are,
            // even if null.
            categoryId = getIntent().getStringExtra(ID_KEY) == null ? String.valueOf(resolveLibraryCode()) : getIntent().getStringExtra(ID_KEY);
            subCategoryId = getIntent().getStringExtra(SUB_ID_KEY) == null ? "0" : getIntent().getStringExtra(SUB_ID_KEY);
        }
    }

    private void initPresenters() {
        listParams = new MemberLibCatListParams(categoryId, subCategoryId);
        presenter = new MemberLibPresenter(this, this);
        bookAdapter = new BookListAdapter(this);
    }

    /**
     * Order matters: the ids must be resolved before listParams is built, the adapter must exist
     * before bindViews attaches it, and the views must be bound before loadInitialData uses the
     * status view.
     */
    private void init() {
        readIntentParams();
        initPresenters();
        bindViews();
        loadInitialData();
    }

    private void loadInitialData() {
        statusView.setStatus(48);
        presenter.loadFilters();
        presenter.loadMemberList(categoryId, subCategoryId, currentPage);
        EventTracker.track(dadianTag);
    }

    private void bindListeners() {

        filterTipContainer.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        statusView.setOnStatusClickListener(new TDStatusView.OnStatusClickListener() {
            @Override
            public void onStatusClick(int status, boolean isEmpty) {
                // Only status 32, the one onLoadError sets, retries on click, and only when a
                // network connection is present.
                if (status == 32) {
                    if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                        onRefresh(refreshLayout);
                    } else {
                        CommonUtils.showToast("网络异常，请检查网络！", false);
                    }
                }
            }
        });
        findViewById(R.id.layout_title).setOnClickListener(this);
        listView.setScrollListener(this);
        listView.setOnItemClickListener(this);
        // The casts choose which interface this activity is registered as for each callback, since
        // it implements both.
        refreshLayout.setOnRefreshListener((RefreshLayoutListener) this);
        refreshLayout.setOnLoadMoreListener((RefreshListener) this);
    }

    private void bindViews() {
        statusView = (TDStatusView) findViewById(R.id.chapter_end_status);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ObservableListView) findViewById(R.id.category_details_listview);
        extendedLayout = (ExtendedLayout) findViewById(R.id.extended_layout);
        refreshLayout = (TDRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        filterContainer = (FrameLayout) findViewById(R.id.filter_view);
        filterTipContainer = (FrameLayout) findViewById(R.id.layout_filter_tip);
        filterTipText = (TextView) findViewById(R.id.filter_tip);
        dividerView = findViewById(R.id.view_divider);

        bindListeners();
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        setupHeaderFilter();
        listView.setAdapter(bookAdapter);
        titleView.setText(defaultTitle);
        filterTipText.setText(resolveGenderTitle());
        setupStickyFilter();
    }

    private String resolveGenderTitle() {
        ReadingPreferenceManager prefManager = ReadingPreferenceManager.getInstance();
        genderLabel = "男生";
        // Uses the same preference mapping as resolveLibraryCode: 3, then 2 or 5, then every other
        // value each get their own label.
        switch (prefManager.getReadLike()) {
            case 3:
                genderLabel = "女生";
                break;
            case 2:
            case 5:
                genderLabel = "出版";
                break;
            default:
                genderLabel = "男生";
                break;
        }
        return genderLabel;
    }

    private void setupHeaderFilter() {
        headerFilter = new MemberFilterView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
        headerFilter.setLayoutParams(layoutParams);
        // Added as a non-selectable header, so taps on it never reach onItemClick and every item
        // position is shifted by one.
        listView.addHeaderView(headerFilter, null, false);
        headerFilter.setOnTabSelectedListener(bean -> MemberLibraryActivity.this.onHeaderFilterSelected(bean));
    }

    private void onHeaderFilterSelected(CategoryFilterTabBean bean) {
        // A tab chosen in the header is mirrored in the sticky filter, and the sticky tab view is
        // clicked so its own click handling runs too.
        stickyFilter.selectTab(bean);
        View clickedView = stickyFilter.findTabView(bean);
        if (clickedView != null) {
            clickedView.performClick();
        }
    }

    private void setupStickyFilter() {
        stickyFilter = new MemberFilterView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        stickyFilter.setLayoutParams(layoutParams);
        stickyFilter.setTitleVisible(false);
        stickyFilter.setDividerVisible(false);
        stickyFilter.setOnTabSelectedListener(bean -> MemberLibraryActivity.this.onStickyFilterSelected(bean));
        filterContainer.addView(stickyFilter);
    }

    private void onStickyFilterSelected(CategoryFilterTabBean bean) {
        stickyFilter.selectTab(bean);
        View clickedView = headerFilter.findTabView(bean);
        // A choice in the sticky filter closes the expanded panel at once and jumps the list back
        // to the top, where the header filter shows again, before the choice is mirrored there.
        extendedLayout.collapseImmediately();
        listView.setSelection(0);
        if (clickedView != null) {
            clickedView.performClick();
        }
    }

    private void checkLoadMore() {
        // Example: page 2 of 5 keeps load-more enabled; page 5 of 5 ends it with no-more-data.
        if (currentPage < totalPages) {
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void bindBookList(CategoryListData listData, boolean refresh) {
        statusView.setVisibility(View.INVISIBLE);
        // Page bookkeeping comes from the response, so a refresh resets it and each appended page
        // moves it forward.
        currentPage = listData.getPage();
        totalPages = listData.getSumPage();
        bookAdapter.setUserFreePeriod(listData.isUserFreePeriod());
        if (refresh) {
            bookAdapter.setBooks(listData.getBookList());
        } else {
            bookAdapter.addBooks(listData.getBookList());
        }
    }

    private void showFilterLoading() {
        headerFilter.showLoading(true);
    }

    private void toggleFilterLoading(boolean show) {
        if (show) {
            // The indicator appears only if it is not cancelled within 300 ms. Hiding removes the
            // pending runnable, so a late run cannot show it again.
            headerFilter.postDelayed(loadingRunnable, 300);
        } else {
            headerFilter.removeCallbacks(loadingRunnable);
            headerFilter.showLoading(false);
        }
    }

    private void cancelTouch() {
        // A synthetic ACTION_CANCEL ends any touch the list is tracking before the filter panel
        // expands over it.
        listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_filter_tip:
                cancelTouch();
                extendedLayout.expand();
                return;

            // These ids are accepted but do nothing.
            case R.id.tv:
            case R.id.layout_title:
                return;
            case R.id.td_loading_fail_ll:
                if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                    onRefresh(refreshLayout);
                } else {
                    CommonUtils.showToast("网络异常，请检查网络！", false);
                }
                return;
            case R.id.btn_back:
                finish();
                return;
            case R.id.tv_menu:
                return;
            default:
                Logger.error("tadu", "ID Missing");
                return;
        }
    }

    /**
     * Kept in a field so the same instance can be both posted and removed.
     */
    private Runnable loadingRunnable = () -> MemberLibraryActivity.this.showFilterLoading();

    @Override
    public void onScroll(int scrollY, boolean isTop, boolean isToBottom, ObservableListView.ListScrollListener scrollListener) {
        if (extendedLayout.isExpanded()) {
            extendedLayout.collapse();
        }

        // The header height is read again on every scroll instead of being cached once.
        headerHeight = this.headerFilter.getHeight();
        int temp = scrollY - headerHeight;
        // Example: with a 200 px header, scrollY 250 gives alpha 0.5 and scrollY 300 or more gives
        // 1. At or below 200 the tip is hidden, so any alpha actually applied is above 0.
        float alpha = Math.min((float) temp / 100.0F, 1.0F);

        if (scrollY > headerHeight) {
            filterTipContainer.setAlpha(alpha);
            filterTipContainer.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            filterTipContainer.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(ObservableListView.ListScrollListener scrollState) {

    }

    @Override
    public void onListLoaded(Object data) {
        // Pages from load-more are appended, not replaced.
        if (data instanceof CategoryListData) {
            refreshLayout.finishRefresh();
            bindBookList((CategoryListData) data, false);
            checkLoadMore();
        }
    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onFilterOrListLoaded(Object data) {
        // Filter data goes to both filter copies along with the current ids.
        if (data instanceof MemberLibCatFilterData) {
            statusView.setVisibility(View.GONE);
            MemberLibCatFilterData filterData = (MemberLibCatFilterData) data;
            headerFilter.setFilterData(filterData, categoryId, subCategoryId);
            stickyFilter.setFilterData(filterData, categoryId, subCategoryId);
        } else if (data instanceof CategoryListData) {
            headerFilter.showLoading(false);
            statusView.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            CategoryListData listData = (CategoryListData) data;
            List<CategoryBookBean> books = listData.getBookList();
            bindBookList(listData, true);
            checkLoadMore();
            // An empty first page disables pull-to-refresh and shows the header filter's loading
            // after the delay. A non-empty one cancels that and enables refresh again.
            if (books == null || books.size() == 0) {
                refreshLayout.setEnabled(false);
                toggleFilterLoading(true);
            } else {
                toggleFilterLoading(false);
                refreshLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void onLoadError(int code) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The error status is shown only when the list is empty, so books already loaded stay
        // visible after a failed refresh or load-more.
        if (bookAdapter.isEmpty()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setStatus(32);
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage message) {
        // Only messages whose text equals this class's simple name are handled. 4113 carries new
        // list parameters and reloads from page 1, and the tip text is then rebuilt from the
        // header filter's subtitle.
        if (4113 == message.getId() && TextUtils.equals(message.getMsg(), getClass().getSimpleName())) {
            listParams = (MemberLibCatListParams) message.getObj();
            onRefresh(refreshLayout);
            BookListSubtitle subtitle = headerFilter.getSubtitle();
            filterTipText.setText(subtitle.buildSubtitle(genderLabel));
        }

        // This message carries only a subtitle, so just the tip text changes.
        if (4114 == message.getId() && TextUtils.equals(message.getMsg(), getClass().getSimpleName())) {
            BookListSubtitle subtitle = (BookListSubtitle) message.getObj();
            filterTipText.setText(subtitle.buildSubtitle(genderLabel));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventTracker.track("category_categorylist_bookdetail");
        EventTracker.trackFormat("fenLeiShuKu_%s_bookdetail", categoryId);
        // getItem is called on the parent's adapter, which accounts for the header, so position
        // maps to the right book.
        CategoryBookBean book = (CategoryBookBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        this.startActivity(intent);
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent refreshEvent) {
        // A refresh always restarts at page 1. Filters are fetched again only if the header has
        // not loaded them.
        currentPage = 1;
        if (headerFilter.isFilterLoaded()) {
            presenter.loadMemberPage(listParams, currentPage, true);
        } else {
            presenter.loadFilters();
            presenter.loadMemberPage(listParams, currentPage, true);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshEvent refreshEvent) {
        // currentPage is not advanced here; it changes when onListLoaded binds the response.
        presenter.loadMemberPage(listParams, currentPage + 1, false);
    }
}
