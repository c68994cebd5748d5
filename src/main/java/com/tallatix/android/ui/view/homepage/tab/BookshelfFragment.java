/*
 * Drives the bookshelf tab. initView creates a BookshelfPresenter, wires the toolbar, the game
 * entry and a three-column grid whose adapter reports item actions straight to the presenter, then
 * requests ranking data for the shelf's online books. The presenter owns the shelf items and calls
 * back through the HomeView methods here; several of these forward to the main activity and some
 * are empty. Methods that use the presenter or adapter depend on initView having run, since both
 * fields are null until then.
 */
package com.tallatix.android.ui.view.homepage.tab;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.Constants;
import com.tallatix.android.common.util.DateUtils;
import com.tallatix.android.common.util.GameConfigUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.BookShelfItemInfo;
import com.tallatix.android.model.json.SyncBookInfo;
import com.tallatix.android.model.json.result.SyncBookResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BookshelfSyncApi;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.books.fileExplore.ComputerImportActivity;
import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter;
import com.tallatix.android.ui.view.homepage.presenter.BookshelfPresenter;
import com.tallatix.android.ui.view.homepage.presenter2.HomeView;
import com.tallatix.android.ui.view.homepage.widget.BookshelfItemDecoration;
import com.tallatix.android.ui.view.search.SearchActivity;
import com.tallatix.android.ui.widget.BookshelfMenuView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

/**
 * 书架
 */
public class BookshelfFragment extends BaseHomeTabFragment implements View.OnClickListener, HomeView,
        BookshelfMenuView.MenuListener {

    /**
     * Delay in milliseconds before the empty-view import buttons open their screen.
     */
    public static final int DELAY_MILLIS = 300;

    /**
     * The base class's activity, cast once in initView so the activity-specific calls below need
     * no further casts.
     */
    private TDMainActivity mainActivity;
    private RecyclerView recyclerView;
    private BookShelfAdapter adapter;
    /**
     * Created in initView and handed both to the adapter and to it as the item listener, so one
     * presenter holds the shelf items and handles every cell action.
     */
    private BookshelfPresenter presenter = null;

    private ImageView checkInButton;

    private View searchView;

    private View emptyView;

    private View gameView;
    private TextView gameRedDot;
    /**
     * Non-null exactly while the bobbing animation runs; startGameAnimation and stopGameAnimation
     * use null as the running flag.
     */
    private ObjectAnimator gameAnimator;

    /**
     * Recycler view height in pixels, captured once after the first layout pass.
     */
    private int listHeight;
    private BookshelfMenuView menuView;

    public static Fragment newInstance() {
        return new BookshelfFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bookshelf_main_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        // Assumes the host is TDMainActivity; any other host throws ClassCastException here.
        mainActivity = (TDMainActivity) activity;
        // The presenter must exist before initViews, which passes it to the adapter, and before
        // loadSyncBooks, which reads its online book ids.
        presenter = new BookshelfPresenter(this);
        initViews();
        loadSyncBooks();
    }

    private void initViews() {
        adapter = new BookShelfAdapter(mainActivity, presenter);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        checkInButton = (ImageView) rootView.findViewById(R.id.check_in);
        searchView = rootView.findViewById(R.id.toolbar_search);
        menuView = (BookshelfMenuView) rootView.findViewById(R.id.toolbar_more);

        getRootView().findViewById(R.id.layout_bottom_ad);

        gameView = findView(R.id.bookshelf_game);
        gameRedDot = (TextView) findView(R.id.bookshelf_game_red);

        // Runs after checkInButton has been found, so the show and hide helpers it calls act on a
        // real view.
        updateCheckInVisibility();

        checkInButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        gameView.setOnClickListener(this);
        menuView.setMenuListener(this);

        // Three columns; the span lookup below lets the adapter's last position span all three,
        // making it a full-width row while every other item takes one cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, 3);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new BookshelfItemDecoration(activity));
        // Every holder's click, long-click, ranking and feedback callback ends up in the presenter
        // through this listener.
        adapter.setItemActionListener(presenter);
        recyclerView.setAdapter(adapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isLastPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        addLayoutListener();
        // Decides from the presenter's items whether the empty view is shown or hidden, and then
        // loads those same items into the adapter.
        hideEmptyView();
        startGameAnimation();
        updateGameRedDot();
        updateGameEntry();
    }

    /**
     * 增加布局监听器, 把列表高度传给adapter
     */
    private void addLayoutListener() {
        // The listener removes itself on its first callback, so the height is read once and not on
        // every later layout.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean on; older platforms only
                // have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Read after layout, so this is the measured height and not the 0 a view reports
                // before its first layout.
                listHeight = recyclerView.getHeight();
                adapter.setColumnCount(listHeight);
            }
        });

    }

    private void loadSyncBooks() {
        // Results arrive via RxSchedulers and are then delayed one second on the Android main
        // thread before onSuccess, which lets the callback touch the adapter and the activity.
        ApiClient.getInstance().create(BookshelfSyncApi.class)
                .getBookshelfRanking(presenter.getOnlineBookIds())
                .compose(RxSchedulers.applySchedulers())
                .delay(1L, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(mainActivity) {
                    @Override
                    protected void onSuccess(Object data) {
                        // The cast assumes this subscriber only receives SyncBookResult data.
                        handleSyncResult((SyncBookResult) data);
                    }

                    protected void handleSyncResult(SyncBookResult result) {
                        Map<String, SyncBookInfo> syncBooks = new HashMap<>();
                        List<SyncBookInfo> list = result.getBookList();
                        // A missing or empty list returns early and leaves the presenter's sync
                        // info, the adapter and the guide untouched.
                        if (list == null || list.isEmpty()) return;
                        for (SyncBookInfo info : list) {
                            // Keyed by book id; if an id repeats, the later entry in the list
                            // wins.
                            syncBooks.put(info.getBookId(), info);
                        }
                        presenter.setSyncBookInfos(syncBooks);
                        // A full refresh, since any visible cell may now show different ranking
                        // data.
                        adapter.notifyDataSetChanged();
                        mainActivity.showBookShelfGuide();
                    }
                });
    }

    @Override
    public void updateCheckInVisibility() {
        // The check-in button shows only when a network is connected and isNetworkType(1) holds.
        // In every other case hideSearchBar hides it.
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork())
            hideSearchBar();
        else if (CommonUtils.isNetworkType(1))
            showCheckIn();
        else
            hideSearchBar();
    }

    @Override
    public void hideEmptyView() {
        List<BookShelfItemInfo> bookShelfItems = presenter.getItems();
        // A null list and an empty list both show the empty view.
        showEmptyView(bookShelfItems == null || bookShelfItems.isEmpty());

        adapter.setItems(presenter.getItems(), false, true);
    }

    public void showEmptyView(boolean isShow) {
        if (isShow) {
            // The empty view is inflated from its ViewStub on the first show only. Its click
            // listeners and underlined feedback text are set up once, and later calls just toggle
            // visibility.
            if (emptyView == null) {
                ViewStub emptyStub = ((ViewStub) findView(R.id.stub_empty_view));
                emptyView = emptyStub.inflate();

                emptyView.findViewById(R.id.to_book_store).setOnClickListener(this);
                emptyView.findViewById(R.id.to_wifi).setOnClickListener(this);
                emptyView.findViewById(R.id.to_local).setOnClickListener(this);
                TextView feedbackText = (TextView) emptyView.findViewById(R.id.feed_back);
                feedbackText.setOnClickListener(this);
                String text = getString(R.string.book_shelf_feedback);
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                // The span covers the whole string from 0 to its length, and EXCLUSIVE_EXCLUSIVE
                // leaves text inserted at either edge without it.
                ssb.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //下划线
                feedbackText.setText(ssb);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Before the first inflate there is no empty view to hide.
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
        }
    }

    private void updateGameEntry() {
        // Visibility follows GameConfigUtils on every call; the bookshelf_game_switch event calls
        // this again.
        if (gameView != null)
            gameView.setVisibility(GameConfigUtils.isGameEnabled() ? View.VISIBLE : View.GONE);
    }

    public BookshelfPresenter getPresenter() {
        return presenter;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the toolbar, the empty-view buttons, the feedback link and the game
        // entry, dispatched by view id.
        switch (v.getId()) {
            case R.id.toolbar_search:
                EventTracker.trackAction("search");
                EventTracker.trackEvent("bookshelf_search");
                ActionDispatcher.handleRouterUrl("/activity/search", mainActivity);
                break;
            case R.id.to_book_store:
                // Switches the main activity to tab index 1 instead of starting a new screen.
                mainActivity.selectTab(1);
                break;
            case R.id.to_wifi:
                // The launch is posted DELAY_MILLIS, 300 ms, later on the root view's queue rather
                // than started at once.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent("bookshelf_suspend_wifi");
                        Intent intent = new Intent(activity, ComputerImportActivity.class);
                        activity.startActivity(intent);
                    }
                }, DELAY_MILLIS);
                break;
            case R.id.to_local:
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.trackEvent("bookshelf_suspend_sdcardreading");
                        Intent intent = new Intent(activity, SearchActivity.class);
                        activity.startActivity(intent);
                    }
                }, DELAY_MILLIS);
                break;
            case R.id.check_in:
                EventTracker.trackEvent("bookshelf_signin");
                ARouter.getInstance().build("/activity/predilection_check_in")
                        .withInt("from", 2).withTransition(R.anim.anim_checkin_activity_show, 0).navigation(mainActivity);
                break;
            case R.id.feed_back:
                ActionDispatcher.handleRouterUrl("/activity/feedback", mainActivity);
                break;
            case R.id.bookshelf_game:
                EventTracker.trackEvent("gameCenter_bookshelf");
                EventTracker.trackAction("gameCenter_bookshelf");
                mainActivity.openBrowser(Constants.GAME_CENTER_URL, 64);
                // Hiding the dot and saving the current time lets updateGameRedDot keep it hidden
                // for the rest of that day.
                gameRedDot.setVisibility(View.GONE);
                PreferenceUtils.putLong("shelf_game_red_dot",CommonUtils.getCurrentTime());
                break;
        }
    }

    public void enterEditMode() {
        // Edit mode needs at least one book; with an empty shelf only a toast appears.
        if (!presenter.isEmpty()) {
            EventTracker.trackEvent("bookshelf_suspend_edit");
            presenter.setEditMode(true);
            presenter.refreshEditMenu();
        } else {
            CommonUtils.showToast(activity.getString(R.string.book_shelf_no_book), false);
        }
    }

    public void startGameAnimation() {
        if (gameAnimator == null) {
            // translationY moves between 10 and -10 over 700 ms per pass, repeating without end
            // (-1) and reversing each time. The null check keeps a second call from stacking
            // another animator.
            gameAnimator = ObjectAnimator.ofFloat(gameView, "translationY", new float[]{10, -10});
            gameAnimator.setDuration(700);
            gameAnimator.setRepeatCount(-1);
            gameAnimator.setRepeatMode(ValueAnimator.REVERSE);
            gameAnimator.start();
        }
    }

    public void stopGameAnimation() {
        if (gameAnimator != null) {
            // Cancelling and dropping the animator lets the next startGameAnimation build a fresh
            // one.
            gameView.clearAnimation();
            gameAnimator.cancel();
            gameAnimator = null;
        }
    }

    public void updateGameRedDot() {
        Long time = PreferenceUtils.getLong("shelf_game_red_dot", 0L);
        // The dot is hidden only when the last stored game-center visit falls on the same day as
        // now.
        if (DateUtils.isSameDay(time, CommonUtils.getCurrentTime())) {
            gameRedDot.setVisibility(View.GONE);
        } else {
            gameRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These HomeView callbacks have empty bodies, so presenter calls to them have no effect on
     * this screen.
     */
    @Override
    public void refreshBookshelf() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void showSearchBar() {
    }

    @Override
    public void hideSearchBar() {
        // Hides the check-in button, the only view this method touches.
        if (checkInButton != null) {
            checkInButton.setVisibility(View.GONE);
        }
    }

    @Override
    public TDMainActivity getMainActivity() {
        return mainActivity;
    }

    public void showCheckIn() {
        // Only changes GONE to VISIBLE; an INVISIBLE button stays invisible.
        if (checkInButton != null && (checkInButton.getVisibility() == View.GONE)) {
            checkInButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRefreshing(boolean isShow) {
        // The presenter's refreshing flag maps onto the activity's book-management mode.
        // showLoading and hideLoading likewise enter and exit book management, and showMessage
        // opens the message as a browser address.
        mainActivity.setBookManagementMode(isShow);
    }

    @Override
    public boolean isVisibleToUser() {
        // Visibility is judged from the activity's initial tab being 0, not from this fragment's
        // own state.
        return mainActivity.getInitialTab() == 0;
    }

    @Override
    public void showMessage(String message) {
        mainActivity.openBrowser(message);
    }

    @Override
    public void showLoading() {
        mainActivity.enterBookManagement();
    }

    @Override
    public void hideLoading() {
        mainActivity.exitBookManagement();
    }

    @Override
    public void onShow() {
        // Guarded because gameView is null until initView has run. stopGameAnimation in onHide
        // needs no guard, since it does nothing without an animator.
        if (isViewCreated()) {
            startGameAnimation();
        }
    }

    @Override
    public void onHide() {
        stopGameAnimation();
    }

    @Override
    public void scrollToTop() {
        // The recycler view is null before initView, so an early call does nothing.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Subscribe
    public void onEventMainThread(String eventName) {
        // Event-bus strings toggle the check-in button or refresh the game entry; any other string
        // is ignored.
        if (TextUtils.equals("gone_check_in_btn_of_bookshelf", eventName)) {
            hideSearchBar();
        } else if (TextUtils.equals("show_check_in_btn_of_bookshelf", eventName)) {
            showCheckIn();
        } else if (TextUtils.equals("bookshelf_game_switch", eventName)) {
            updateGameEntry();
        }
    }

    @Override
    public void onMenuAction(int action) {
        // Unmatched actions are ignored. The intent variable declared under the first case stays
        // in scope for the second, which reassigns it.
        switch (action) {
            // 本地阅读
            case 12288:
                EventTracker.trackEvent("bookshelf_suspend_sdcardreading");
                Intent intent = new Intent(activity, SearchActivity.class);
                // Unlike the empty-view buttons, these menu actions start at once, without
                // DELAY_MILLIS.
                startActivity(intent);
                break;

            // wifi导入
            case 16384:
                EventTracker.trackEvent("bookshelf_suspend_wifi");
                intent = new Intent(activity, ComputerImportActivity.class);
                startActivity(intent);
                break;

            // 书架管理
            case 8192:
                EventTracker.trackEvent("bookshelf_suspend_edit");
                enterEditMode();
                break;
        }
    }
}
