/*
 * Shows one channel's rankings: a fixed menu of seven ranking types on the left, and a paged,
 * pull-to-refresh book list for the selected type on the right. The period is read from a
 * PeriodListener found on the parent fragment or the activity. The last period per ranking type is
 * stored in mPeriods and handed back through applyPeriod whenever a ranking or this tab becomes
 * current. Every request goes through loadPage, which captures the ranking and period at send time
 * and discards a response that no longer matches them. mPage and mSumPage drive load-more paging.
 */
package com.tallatix.android.ui.view.booklist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.model.json.result.RankingListResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BookRankApi;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.booklist.adapter.CategoryBookAdapter;
import com.tallatix.android.ui.view.booklist.model.BookListItem;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜的一个频道（参数 key：0 男生，1 女生）：左侧榜单，右侧所选榜单的书籍分页列表。
 * 周榜/月榜/总榜由所在页面（PeriodListener）选择，每个榜单记住自己上次的周期。
 */
public class RankingListFragment extends BaseFragment implements OnRefreshListener {

    /**
     * 所在页面提供的周期选择
     */
    public interface PeriodListener {
        /**
         * 当前选中的周期："week"、"month" 或 "total"
         */
        String getPeriod();

        /**
         * 切换到 item 时把周期选择恢复为 period（没有周期的榜单隐藏选择）
         */
        void applyPeriod(BookListItem item, String period);
    }

    /**
     * KEY_INDEX chooses the channel: only 1 selects the second id, and any other value uses the
     * first. KEY_LOAD asks initView to load at once.
     */
    private static final String KEY_INDEX = "key";
    private static final String KEY_LOAD = "load";
    /**
     * Period used for a ranking type that has nothing stored in mPeriods.
     */
    private static final String DEFAULT_PERIOD = "week";
    /**
     * 频道 id：男生、女生
     */
    private static final int[] CHANNEL_IDS = {98, 122};

    /**
     * Built in onCreate in a fixed order; a menu position equals the index here, and mSelected
     * indexes it.
     */
    private final List<BookListItem> mRankings = new ArrayList<>();
    /**
     * Maps countType to the last period chosen while that ranking was current. Only refreshData
     * writes it.
     */
    private final Map<String, String> mPeriods = new HashMap<>();
    private int mIndex;
    /**
     * Index of the current ranking in mRankings; it starts at the first entry.
     */
    private int mSelected;
    /**
     * Set by the first successful response for any ranking and never cleared. It lets
     * onTabSelected skip reloading and lets selectRanking ignore a tap on the current ranking.
     */
    private boolean mLoaded;
    /**
     * Page number from the last successful result; onLoadMore requests mPage + 1.
     */
    private int mPage = 1;
    /**
     * Total pages reported by the server. Once mPage reaches it, load-more is closed with no more
     * data.
     */
    private int mSumPage;

    private ListView mMenuView;
    private ListView mBookListView;
    private TDRefreshLayout mRefreshLayout;
    private TDStatusView mStatusView;
    private CategoryBookAdapter mBookAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mIndex = args == null ? 0 : args.getInt(KEY_INDEX);
        // Each countType string is sent as the ranking type and used as the key in mPeriods.
        mRankings.add(new BookListItem("畅销榜", "sale"));
        mRankings.add(new BookListItem("推荐榜", "vote"));
        mRankings.add(new BookListItem("收藏榜", "collect"));
        mRankings.add(new BookListItem("新书榜", "new"));
        mRankings.add(new BookListItem("免费榜", "free"));
        mRankings.add(new BookListItem("热度榜", "hot"));
        mRankings.add(new BookListItem("好评榜", "praise"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking_list, container, false);
    }

    @Override
    public void initView() {
        mMenuView = (ListView) findView(R.id.ranking_menu);
        mBookListView = (ListView) findView(R.id.ranking_book_list);
        mRefreshLayout = (TDRefreshLayout) findView(R.id.pull_to_refresh_layout);
        mStatusView = (TDStatusView) findView(R.id.status_view);

        List<String> names = new ArrayList<>();
        for (BookListItem item : mRankings) {
            names.add(item.getName());
        }
        mMenuView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mMenuView.setAdapter(new ArrayAdapter<>(activity, R.layout.item_ranking_menu, R.id.ranking_menu_name, names));
        // Checks the current ranking so the menu matches mSelected.
        mMenuView.setItemChecked(mSelected, true);
        mMenuView.setOnItemClickListener((parent, view, position, id) -> selectRanking(position));

        mBookAdapter = new CategoryBookAdapter(activity);
        mBookListView.setAdapter(mBookAdapter);
        mBookListView.setOnItemClickListener((parent, view, position, id) -> openBook(mBookAdapter.getItem(position)));
        mRefreshLayout.setOnRefreshListener(this);
        mStatusView.setOnStatusClickListener((status, isButton) -> {
            // Only the status set on failure (32) retries, by reloading page 1.
            if (status == 32) {
                loadPage(1, true);
            }
        });

        Bundle args = getArguments();
        // The host can ask for an immediate load through the arguments; otherwise the first load
        // waits for onTabSelected.
        if (args != null && args.getBoolean(KEY_LOAD)) {
            onTabSelected();
        }
    }

    /**
     * A parent fragment takes precedence over the activity. When neither is a listener, null is
     * returned and the stored or default period is still used for requests.
     */
    private PeriodListener periodListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof PeriodListener) {
            return (PeriodListener) parent;
        }
        return activity instanceof PeriodListener ? (PeriodListener) activity : null;
    }

    private BookListItem current() {
        return mRankings.get(mSelected);
    }

    private String periodOf(BookListItem item) {
        String period = mPeriods.get(item.getCountType());
        return period == null ? DEFAULT_PERIOD : period;
    }

    /**
     * 翻到本页：恢复当前榜单的周期，第一次显示时请求
     */
    public void onTabSelected() {
        // Pushes the current ranking's remembered period, or "week", to the host before any load.
        PeriodListener listener = periodListener();
        if (listener != null) {
            listener.applyPeriod(current(), periodOf(current()));
        }
        // Loads only before the first success and only once the views exist, since mBookListView
        // is null before initView.
        if (!mLoaded && mBookListView != null) {
            loadPage(1, true);
        }
    }

    /**
     * 周期改变或页面要求刷新：按当前周期重新请求第一页
     */
    public void refreshData() {
        // Stores the host's period under the current ranking before loading, so periodOf returns
        // it both for the request and for the stale-response check.
        PeriodListener listener = periodListener();
        if (listener != null) {
            mPeriods.put(current().getCountType(), listener.getPeriod());
        }
        if (mBookListView != null) {
            loadPage(1, true);
        }
    }

    @Override
    public void scrollToTop() {
        if (mBookListView != null) {
            mBookListView.setSelection(0);
        }
    }

    private void selectRanking(int position) {
        // Tapping the current ranking after a success does nothing. Before any success the tap
        // reloads, which works as a retry.
        if (position == mSelected && mLoaded) {
            return;
        }
        mSelected = position;
        EventTracker.trackFormat("rankinglist_%s", current().getCountType());
        PeriodListener listener = periodListener();
        if (listener != null) {
            listener.applyPeriod(current(), periodOf(current()));
        }
        // Emptying the adapter makes loadPage show the loading status (48), because the count is
        // now zero.
        mBookAdapter.setBooks(null);
        loadPage(1, true);
    }

    private void loadPage(final int page, final boolean refresh) {
        // The loading status appears only over an empty list, so a pull-to-refresh keeps existing
        // books visible.
        if (refresh && mBookAdapter.getCount() == 0) {
            mStatusView.setStatus(48);
        }
        // Captured so onSuccess can tell whether the response still belongs to what is on screen.
        final BookListItem ranking = current();
        final String period = periodOf(ranking);
        // Saved reading-preference genes are sent when present, and an empty value is passed as
        // null.
        String genes = ReadingPreferenceManager.getInstance().getSavedGene();
        ApiClient.getInstance().create(BookRankApi.class)
                .getBookRankList(ranking.getCountType(), periodOf(ranking), null, CHANNEL_IDS[mIndex == 1 ? 1 : 0],
                        null, 0, page, "rankinglist", TextUtils.isEmpty(genes) ? null : genes)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<RankingListResult>(activity) {
                    @Override
                    protected void onSuccess(RankingListResult result) {
                        // Drops the response if the user switched ranking or changed this
                        // ranking's period after sending. For example, a request sent for
                        // sale/week is discarded once refreshData has stored month for sale.
                        if (ranking != current() || !period.equals(periodOf(ranking))) {
                            return;
                        }
                        mLoaded = true;
                        mRefreshLayout.finishRefresh();
                        List<CategoryBookBean> books = result == null ? null : result.getBookList();
                        // A null result keeps the requested page and sets zero total pages, so
                        // load-more is then closed with no more data.
                        mPage = result == null ? page : result.getPage();
                        mSumPage = result == null ? 0 : result.getSumPage();
                        // Page-1 requests replace the list and scroll to the top; load-more
                        // appends.
                        if (refresh) {
                            mBookAdapter.setBooks(books);
                            mBookListView.setSelection(0);
                        } else {
                            mBookAdapter.addBooks(books);
                        }
                        // For example, page 2 of 5 leaves load-more open, while page 5 of 5 marks
                        // no more data.
                        if (mPage < mSumPage) {
                            mRefreshLayout.finishLoadMore();
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        mStatusView.setStatus(mBookAdapter.getCount() == 0 ? 64 : 8);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, RankingListResult result) {
                        // Both indicators are finished because either a refresh or a load-more may
                        // have started this request. Existing books stay on screen, and the
                        // failure status appears only over an empty list.
                        super.onError(e, message, code, result);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        if (mBookAdapter.getCount() == 0) {
                            mStatusView.setStatus(32);
                        }
                    }
                });
    }

    private void openBook(CategoryBookBean book) {
        // The event name embeds the current ranking type, for example rankinglist_sale_bookdetail.
        EventTracker.trackFormat("rankinglist_%s_bookdetail", current().getCountType());
        Intent intent = new Intent(activity, BookInfoActivity.class);
        intent.putExtra("bookId", book.getBookId());
        startActivity(intent);
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        loadPage(1, true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshEvent event) {
        // mPage advances only when a response arrives, so a failed load-more asks for the same
        // page again.
        loadPage(mPage + 1, false);
    }
}
