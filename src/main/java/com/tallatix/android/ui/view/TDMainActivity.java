/*
 * Runs the app's home screen: a radio-button tab bar over content fragments, a sliding side panel
 * holding a UserInfoPanel, and a floating batch-edit bar for the bookshelf. onCreate runs a fixed
 * sequence. initData registers EventBus receivers and builds the HomePresenter, initViews inflates
 * both layouts and gives the panel to the presenter, and selectInitialTab clicks the starting tab.
 * Two RxJava io-thread jobs then do presenter and account setup. Tab changes reach onTabSelected,
 * the HomeHost callback, which records currentTab, sets the top bar and logs analytics. String,
 * EventMessage and sticky EventBus events drive refreshes, dialogs, deep links and ad click
 * reports, while stored preference flags make guides, uploads and update checks run once or on a
 * schedule.
 */
package com.tallatix.android.ui.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.NotchUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.common.util.StatusBarUtils;
import com.tallatix.android.component.actionqueue.action.BookGuideDialog;
import com.tallatix.android.component.actionqueue.action.BookStoreGuideDialog;
import com.tallatix.android.component.actionqueue.action.NewUserPrivilegeDialog;
import com.tallatix.android.component.actionqueue.action.PushPermissionDialog;
import com.tallatix.android.component.actionqueue.action.UpdateNoticeDialog;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehavior;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehaviorManager;
import com.tallatix.android.component.ad.sdk.model.TDAdvertReportModel;
import com.tallatix.android.component.ad.sdk.network.TDAdvertDataReport;
import com.tallatix.android.component.log.behavior.BookBehaviorSync;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.component.router.event.DeepLinkEvent;
import com.tallatix.android.component.service.ServiceManager;
import com.tallatix.android.config.FeatureFlags;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.UpdateWarnInfo;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.UserGenesApi;
import com.tallatix.android.provider.advert.Advert;
import com.tallatix.android.ui.theme.button.TDRadioButtonRedDot;
import com.tallatix.android.ui.view.base.LazyFragmentContract;
import com.tallatix.android.ui.view.browser.BrowserEventListener;
import com.tallatix.android.ui.view.browser.BrowserUtils;
import com.tallatix.android.ui.view.homepage.presenter.BookshelfPresenter;
import com.tallatix.android.ui.view.homepage.tab.BookshelfFragment;
import com.tallatix.android.ui.view.homepage.presenter2.HomeHost;
import com.tallatix.android.ui.view.homepage.presenter2.HomePresenter;
import com.tallatix.android.ui.widget.InterceptFrameLayout;
import com.tallatix.android.ui.widget.TabCheckedListener;
import com.tallatix.android.ui.widget.UserInfoPanel;
import com.tallatix.android.ui.widget.slidingLayer.SlidingMenu;
import com.tallatix.android.ui.widget.slidingLayer.view.SlidingFragmentActivity;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as click listener, browser listener, HomeHost and UserInfoPanel listener, so the presenter,
 * the panel and the browser all call back into this one instance.
 */
public class TDMainActivity extends SlidingFragmentActivity implements View.OnClickListener, BrowserEventListener, HomeHost, UserInfoPanel.UserInfoPanelListener {
    /**
     * Starts true, is set false in onCreate and back to true in onDestroy, so it is false while an
     * instance lives between those two calls.
     */
    public static boolean isAlive = true;
    public static boolean isIdle = true;

    private InterceptFrameLayout rootView;
    private View toolbarBgView;
    private RadioGroup tabGroup;
    private View layoutUserAvatar;
    private ImageView userAvatar;
    private View userAvatarBadge;
    private TDRadioButtonRedDot tabBookshelf;
    private RadioButton tabBookstore;
    private TDRadioButtonRedDot tabRanking;
    private RadioButton tabCategory;
    private RadioButton tabVip;
    private View freeGetMember;
    private View floatLayer; // 浮动层
    private View mainLayout; // 主界面
    private View mask;
    private View bookManagementLayout; // 书架批量管理面板
    private UserInfoPanel userInfoPanel;
    private TextView bookManagementCheckAll;
    private TextView bookManagementComplete;
    private HomePresenter presenter;
    /**
     * Written only by onTabSelected. selectTab, checkOldUser, showBookShelfGuide and onResume read
     * it to skip re-selection or to gate dialogs.
     */
    private int currentTab;
    /**
     * Tab index the presenter picked at startup. checkBookShelfUpdate reads it to decide whether
     * the bookshelf tab gets a red dot.
     */
    private int initialTab;

    private SlidingMenu slidingMenu;
    /**
     * Set by refresh and by the "event_update_refresh_pensoncenter" event, and cleared by onResume
     * only while the side panel is showing.
     */
    private boolean needRefresh; // 需要刷新个人中心页面
    /**
     * Starts at 0, so the first tab click only stores its id. onTabClicked treats a click with the
     * stored id as a repeat tap.
     */
    private int lastClickedId; // 上一次点击的tab

    /**
     * onBackPressed compares the gap since this value with 2000 ms to detect a double press.
     */
    private long lastBackPressTime; // 上次点击返回键的时间

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour. onTabSelected measures the time since
     * "bookshelf_update_time" against it.
     */
    private final long updateInterval = 1000 * 60 * 60; // 书架刷新的时间间隔
    /**
     * Converted to pixels once, when the field is initialised. It sets the panel width and is the
     * divisor in updateMaskAlpha.
     */
    private final float slidingWidth = CommonUtils.dpToPx(295); // 侧边栏宽度

    private static final String TAG = "tadu:TDMainActivity";
    private boolean firstResume = true;

    /**
     * onBackPressed ignores every press while this is non-zero. At its initial 0, normal back
     * handling runs.
     */
    private int backPressLock = 0; // 限制返回键
    /**
     * Counts failed uploads in one uploadReadLikeData chain. It resets to 0 on success or after
     * the third failed request.
     */
    private int retryCount = 0;
    /**
     * Holds the "isInitBookShelf" flag as read by initBookShelf.
     */
    private boolean bookShelfInitialized = false; // 书架是否已初始化

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the setting is already in place while the base class's
        // onCreate runs.
        setUseDefaultTransition(false);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);

        isAlive = false;

        // Order matters here. initData builds the presenter that initViews needs for
        // setHomeCallback and TabCheckedListener, and selectInitialTab clicks views that initViews
        // has just found.
        initData();
        initViews();
        selectInitialTab();

        // Both start RxJava work on io threads and return at once, so onCreate does not wait for
        // presenter or account setup.
        startBackgroundLoad();

        startAccountLoad();

        checkBookShelfUpdate();
        new BuyBookHelper().checkOnStart(TDMainActivity.this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 初始化全局数据
     */
    private void initData() {
        // From here this activity receives events. Sticky DeepLinkEvent and TDAdvertReportModel
        // events posted earlier are delivered to their handlers as soon as registration happens.
        EventBus.getDefault().register(this);
        ServiceManager.getInstance().register(this);
        // userInfoPanel is still null at this point because initViews runs later. The panel
        // reaches the presenter afterwards through setHomeCallback.
        presenter = new HomePresenter(this, userInfoPanel);

        // 检查是否需要上传阅读偏好和年龄
        if (ApplicationData.instance.getDataManager().isLoggedIn()
                && !PreferenceUtils.getBoolean(PreferenceUtils.getUserKey("isUpLoadSuccess"), false)) {
            uploadReadLikeData();
        }

        scheduleStartupTasks();

        // An empty status skips the upload. Any non-empty status other than "success" makes
        // BuyBookHelper upload the book update info again.
        String uploadStatus = PreferenceUtils.getString("uploadBookUpdateInfo");
        if (uploadStatus.length() > 0 && !"success".equals(uploadStatus)) {
            new BuyBookHelper().uploadBookUpdateInfo(this);
        }
        DialogHelper.updatePushAlias(ApplicationData.instance.getDataManager().getUserInfo().getUsername());

        presenter.showInterstitialAd();
        presenter.checkPopMessage();

        // The navigation bar colour is stored only while the saved value is still -1, and only on
        // Lollipop or later with a navigation bar, so the first captured colour is kept.
        if (CommonUtils.isAboveLollipop() && CommonUtils.hasNavigationBar(this)
                && PreferenceUtils.getNavigationBarColor() == -1) {
            PreferenceUtils.saveNavigationBarColor(getWindow().getNavigationBarColor());
        }

        postStatusBarCheck();
    }

    /**
     * Sends the stored per-user readLike value and gene string to UserGenesApi, with schedulers
     * from RxSchedulers. On error, onError may call this method again.
     */
    private void uploadReadLikeData() {
        String gene = PreferenceUtils.getString(PreferenceUtils.getUserKey("gene"));
        int readLike = PreferenceUtils.getInt(PreferenceUtils.getUserKey("readLike"));
        ApiClient.getInstance().create(UserGenesApi.class).getUserGenes(readLike, gene)
                .compose(RxSchedulers.applySchedulers()).subscribe(new ApiSubscriber<Object>(this) {
            @Override
            protected void onSuccess(Object result) {
                // Marks this user's upload done so initData stops retrying, and resets the retry
                // counter.
                PreferenceUtils.putBoolean(PreferenceUtils.getUserKey("isUpLoadSuccess"), true);
                retryCount = 0;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Retry trace: the first failure moves the count from 0 to 1 and retries, and the
                // second moves it to 2 and retries. The third failure finds 2, resets it to 0 and
                // stops, so a chain makes at most three requests. It also stops at once if another
                // call has already set the success flag.
                if (PreferenceUtils.getBoolean(PreferenceUtils.getUserKey("isUpLoadSuccess"), false) || retryCount >= 2) {
                    if (retryCount >= 2)
                        retryCount = 0;
                } else {
                    ++retryCount;
                    uploadReadLikeData();
                }
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.td_main_layout);
        // The behind view is the layout the sliding menu reveals. It holds the user info root
        // found below.
        setBehindContentView(R.layout.td_main_user_info_layout);
        layoutUserAvatar = findViewById(R.id.layout_user_avatar);
        rootView = findViewById(R.id.root_view);
        bookManagementLayout = findViewById(R.id.layout_book_management);
        tabGroup = findViewById(R.id.radio_tab);
        floatLayer = findViewById(R.id.float_layer);
        mask = findViewById(R.id.mask);
        toolbarBgView = findViewById(R.id.toolbar_bg_view);
        bookManagementCheckAll = findViewById(R.id.book_management_check_all);
        mainLayout = findViewById(R.id.main_layout);
        bookManagementComplete = findViewById(R.id.book_management_complete);
        userAvatarBadge = findViewById(R.id.user_avatar_badge);
        tabBookshelf = findViewById(R.id.main_tab_1);
        tabBookstore = findViewById(R.id.main_tab_2);
        tabCategory = findViewById(R.id.main_tab_4);
        tabVip = findViewById(R.id.main_tab_5);
        tabRanking = findViewById(R.id.main_tab_3);
        // The ranking tab always shows its new tag. The VIP tab and the free-member entry are
        // hidden, so selectTab(3) clicks a hidden button.
        tabRanking.setShowNewTag(true);
        freeGetMember = findViewById(R.id.free_get_member);
        tabVip.setVisibility(View.GONE);
        freeGetMember.setVisibility(View.GONE);

        userAvatar = findViewById(R.id.user_avatar);
        // The panel is built here and registered with EventBus below. onDestroy unregisters it and
        // releases its handler.
        userInfoPanel = new UserInfoPanel(this, this, findViewById(R.id.user_info_root));
        presenter.setHomeCallback(userInfoPanel);

        setupSlidingMenu();
        EventBus.getDefault().register(userInfoPanel);
        // The first avatar comes from the panel's image URL. Later updates arrive as EventMessage
        // id 20481.
        loadUserAvatar(userInfoPanel.getUserImage());

        // A tab tap fires both this group listener, which goes to the presenter, and the button's
        // own onClick, which goes to onTabClicked for repeat-tap detection.
        tabGroup.setOnCheckedChangeListener(new TabCheckedListener(presenter));
        layoutUserAvatar.setOnClickListener(this);
        bookManagementCheckAll.setOnClickListener(this);
        bookManagementComplete.setOnClickListener(this);
        floatLayer.setOnClickListener(this);
        tabBookshelf.setOnClickListener(this);
        tabBookstore.setOnClickListener(this);
        tabCategory.setOnClickListener(this);
        tabVip.setOnClickListener(this);
        tabRanking.setOnClickListener(this);
        StatusBarUtils.setStatusBar(this);
    }

    /**
     * performClick checks the radio button, so both listeners run as for a user tap. Tab 0 runs
     * checkOldUser only once the bookshelf guide flag is set, and every other position, including
     * 3 and above, falls to the ranking tab.
     */
    private void selectInitialTab() {
        initialTab = presenter.getMainTabPosition();
        switch (initialTab) {
            case 0:
                tabBookshelf.performClick();
                if (PreferenceUtils.getBoolean("isShowBookShelfGuide", false)) {
                    checkOldUser();
                }
                break;
            case 1:
                tabBookstore.performClick();
                checkOldUser();
                break;
            case 2:
                tabCategory.performClick();
                checkOldUser();
                break;
            default:
                tabRanking.performClick();
                checkOldUser();
        }
    }

    private void setupSlidingMenu() {
        slidingMenu = getSlidingMenu();
        // The cast drops the fraction of the pixel width.
        slidingMenu.setBehindWidth((int) slidingWidth);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setFadeDegree(0.6f);
        // Offset changes fade the mask, open and close events refresh the panel and log events,
        // and insets go to applyInsets.
        slidingMenu.setOnOffsetChangedListener(offset -> updateMaskAlpha(offset));
        slidingMenu.setOnOpenedListener(this::onSlidingMenuOpened);
        slidingMenu.setOnClosedListener(this::onSlidingMenuClosed);

        // Reuses the top inset cached by an earlier applyInsets, so the main layout is padded
        // before new insets arrive. A value of 0 leaves the padding unchanged.
        int statusBarHeight = SP.INSTANCE.getIntValue("status_bar_height");
        if (statusBarHeight > 0) {
            mainLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        slidingMenu.setOnInsetsListener(this::applyInsets);
    }

    private void updateMaskAlpha(float offset) {
        // Alpha grows linearly with the panel offset. For example, with slidingWidth of 880 px, an
        // offset of 440 gives 0.5 and a fully open panel gives 1.0.
        float alpha = offset / slidingWidth;
        mask.setAlpha(alpha);
    }

    private void onSlidingMenuOpened() {
        // Opening the panel hides the avatar badge, starts a panel refresh, logs display and click
        // events, and turns sliding on.
        setBadgeVisibility(View.INVISIBLE);
        userInfoPanel.requestRefresh();
        EventTracker.trackDisplay("personalCenter_display");
        EventTracker.track("Personalcenter_click");
        setSlidingEnabled(true);
    }

    private void onSlidingMenuClosed() {
        // Stops the refresh that onSlidingMenuOpened started.
        userInfoPanel.cancelRefresh();
        EventTracker.track("Personalcenter_return");
    }

    private void applyInsets(Rect padding) {
        // The toolbar background grows by the top inset. For example, a 144 px toolbar dimension
        // plus a 72 px top inset gives 216 px.
        toolbarBgView.getLayoutParams().height = getResources()
                .getDimensionPixelOffset(R.dimen.comm_toolbar_height) + padding.top;

        // Only a non-zero top or bottom inset is cached and applied, so zero insets keep the
        // earlier padding and cached value.
        if (padding.top != 0 || padding.bottom != 0) {
            SP.INSTANCE.setValue("status_bar_height", padding.top);
            mainLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        userInfoPanel.applyPadding(padding);
    }

    private void loadUserAvatar(String url) {
        // Skips loading when the avatar view is missing. Both the error() placeholder and
        // onLoadFailed fall back to the default user icon.
        if (userAvatar != null) {
            Glide
                    .with(this)
                    .asBitmap()
                    .load(url)
                    .error(R.drawable.user_icon)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            userAvatar.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            userAvatar.setImageResource(R.drawable.user_icon);
                        }
                    });
        }
    }

    private void saveAndroidPState() {
        // Stores the NotchUtils.hasNotch result under "android_p_bound" for later reads through
        // SP.
        SP.INSTANCE.setValue("android_p_bound", NotchUtils.hasNotch(TDMainActivity.this));
    }

    @TargetApi(28)
    public void postStatusBarCheck() {
        // Posting to the decor view runs the check on a later pass of the main thread's queue,
        // after onCreate returns. @TargetApi only silences lint.
        getWindow().getDecorView().post(() -> {
            saveAndroidPState();

        });
    }

    public BookshelfFragment getBookShelfFragment() {
        // Looked up by the tag "tag_bookshelf". It is null when that fragment has not been added.
        return (BookshelfFragment) getSupportFragmentManager().findFragmentByTag("tag_bookshelf");
    }

    public BookshelfPresenter getBookShelfPresenter() {
        // Returns null when there is no bookshelf fragment, so callers must check before using the
        // presenter.
        return getBookShelfFragment() == null ? null : getBookShelfFragment().getPresenter();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 选中某个tab
     */
    public synchronized void selectTab(@IntRange(from = 0, to = 5) int tabNum) {
        // Each branch clicks only when the tab is not current. Without this check, clicking the
        // current tab would reach onTabClicked and could count as a repeat tap, scrolling that tab
        // to the top. 3 maps to VIP and 4 to ranking, and 5 does nothing although @IntRange allows
        // it.
        if (tabNum == 0) {
            if (currentTab != 0)
                tabBookshelf.performClick();
        } else if (tabNum == 1) {
            if (currentTab != 1)
                tabBookstore.performClick();
        } else if (tabNum == 2) {
            if (currentTab != 2)
                tabCategory.performClick();
        } else if (tabNum == 3) {
            if (currentTab != 3)
                tabVip.performClick();
        } else if (tabNum == 4) {
            if (currentTab != 4)
                tabRanking.performClick();
        }
    }

    public void switchTabAndCloseMenu(int tabNum) {
        // Closes the side panel first so the newly selected tab is visible.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }
        selectTab(tabNum);
    }

    private void checkOldUser() {
        // Runs the version-upgrade and user checks only when the current tab equals the
        // presenter's main tab position.
        if (currentTab == presenter.getMainTabPosition()) {
            // 检测老用户的消息显示
            presenter.checkVersionUpgrade();
            new BuyBookHelper().checkUser(this, true);
        }
    }

    /**
     * 检查书架是否需要更新
     */
    public void checkBookShelfUpdate() {
        // Only for logged-in users. The first callback receives the count of updated books as an
        // Integer, and the second does nothing.
        if (ApplicationData.instance.getDataManager().isLoggedIn()) {
            new BuyBookHelper().checkBookShelfUpdate(this, new CallBackInterface() {
                        @Override
                        public Object callBack(Object con) {
                            if (getBookShelfFragment() != null) {
                                getBookShelfFragment().hideEmptyView();
                            }
                            // The red dot is shown only when startup did not open the bookshelf
                            // tab.
                            if (initialTab != 0) {
                                // 有书籍更新
                                tabBookshelf.showRedDot(true);
                            }
                            CommonUtils.showToast("有" + (Integer) con + "本书更新啦，快看看吧！", false);
                            // Saving the time restarts the one-hour window that onTabSelected
                            // checks before asking again.
                            PreferenceUtils.putLong("bookshelf_update_time", System.currentTimeMillis());
                            return null;
                        }
                    },
                    new CallBackInterface() {
                        @Override
                        public Object callBack(Object con) {
                            return null;
                        }
                    });
        }
    }

    /**
     * 检查是否需要显示书架指引
     */
    public void showBookShelfGuide() {
        // The guide is offered only while "isShowBookShelfGuide" is unset and the bookshelf tab is
        // current. The dialog is handed to presenter.registerPushListener.
        if (!PreferenceUtils.getBoolean("isShowBookShelfGuide", false)) {
            if (currentTab == 0) {
                presenter.registerPushListener(new BookGuideDialog(this, ""));
            }
        }
    }

    private void showBookStoreGuide() {
        presenter.registerPushListener(new BookStoreGuideDialog(this, ""));
    }

    @Override
    public void refresh() {
        // Refresh sequence: sync browser cookies, post refresh events to the browser, search,
        // download and whole-book-buy screens, then refresh this screen's own state.
        super.refresh();
        BrowserUtils.syncCookies();

        EventBus.getDefault().post("event_main_browser_refresh");
        EventBus.getDefault().post("event_pop_browser_refresh");
        EventBus.getDefault().post("event_search_book_refresh");
        EventBus.getDefault().post("event_batchdownload_refresh");

        EventBus.getDefault().post("event_refresh_wholebookbuy");

        // Leaves bookshelf edit mode before the fragments reload.
        if (getBookShelfPresenter() != null && getBookShelfPresenter().isEditMode()) {
            getBookShelfPresenter().setEditMode(false);
        }

        // Keeps the flag set so the panel refreshes again on a later resume while it is open.
        needRefresh = true;
        userInfoPanel.refreshNow(true);
        presenter.refreshFragments();
        // A null id makes onOperationBookLoaded fall back to the stored "operation_book_id".
        onOperationBookLoaded((String) null);
    }

    public void refreshUserInfo() {
        userInfoPanel.refresh();
    }

    public void setBookManagementMode(boolean show) {
        // When shown, the float layer appears and the check-all and done labels become INVISIBLE,
        // keeping their space. When hidden, the reverse happens.
        floatLayer.setVisibility(show ? View.VISIBLE : View.GONE);
        bookManagementCheckAll.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        bookManagementComplete.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    public void exitBookManagement() {
        // Exiting batch edit turns sliding back on. Entering turns it off so a swipe cannot open
        // the panel during edits, and resets the label to "全选".
        setSlidingEnabled(true);
        bookManagementLayout.setVisibility(View.GONE);
    }

    public void enterBookManagement() {
        setSlidingEnabled(false);
        bookManagementLayout.setVisibility(View.VISIBLE);
        bookManagementCheckAll.setText("全选");
    }

    @Override
    public void updateExtraDayNight(boolean isDayNight) {
        super.updateExtraDayNight(isDayNight);
        userInfoPanel.updateDayNightMode(isDayNight);
    }

    @Override
    public void setPopularValue(String popularValue) {
        // popularValue must parse as an integer, otherwise Integer.valueOf throws
        // NumberFormatException.
        presenter.registerPushListener(new UpdateNoticeDialog(this, Integer.valueOf(popularValue)));
    }

    public int getInitialTab() {
        return initialTab;
    }

    public void showOpenPushDialog() {
        // The dialog needs both the stored "is_show_open_push_dialog" flag and
        // presenter.isPushEnabled() to be true.
        boolean isStartup = PreferenceUtils.getBoolean("is_show_open_push_dialog", false);
        boolean isOpenPush = presenter.isPushEnabled();
        if (isStartup && isOpenPush) {
            presenter.registerPushListener(new PushPermissionDialog(this, ""));
        }
    }

    public void onTabClicked(View view) {
        // A second click with the same view id scrolls the current tab's fragment to the top, if
        // it has one, and logs a double click. A different id only updates lastClickedId.
        if (lastClickedId == view.getId()) {
            LazyFragmentContract contract = (LazyFragmentContract) presenter.getFragmentByTab(currentTab);
            if (contract != null)
                contract.scrollToTop();
            EventTracker.track("navigationbar_doubleClick");
        } else {
            lastClickedId = view.getId();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including the first.
        EventBus.getDefault().post("event_share_closspd");
        if (firstResume) {
            firstResume = false;
        }

        // The push-permission dialog is offered only on the presenter's main tab with the side
        // panel closed.
        if (currentTab == presenter.getMainTabPosition()) {
            if (!slidingMenu.isMenuShowing()) {
                showOpenPushDialog();
            }
        }

        // With the panel open, it refreshes using needRefresh, which is then cleared so the next
        // resume does not force a refresh.
        if (slidingMenu.isMenuShowing()) {
            userInfoPanel.refreshNow(needRefresh);
            needRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared update info that refreshBookShelfDot reads.
        ApplicationData.getUpdateWarnInfo().clear();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both EventBus subscribers added in initData and initViews.
        EventBus.getDefault().unregister(userInfoPanel);
        EventBus.getDefault().unregister(this);
        userInfoPanel.releaseHandler();
        // Calls the provider method "syncDestroyStatusMethod" at Advert.CONTENT_URI, with null
        // argument and extras.
        getContentResolver().call(Advert.CONTENT_URI, "syncDestroyStatusMethod", null, null);
        isAlive = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Any non-zero lock drops the press entirely.
        if (backPressLock != 0) {
            return;
        }
        BookshelfPresenter bookshelfPresenter = getBookShelfPresenter();
        // Back is handled in priority order: dismiss an open edit menu, else leave edit mode, else
        // use the double-press exit logic.
        if (bookshelfPresenter != null && bookshelfPresenter.getNavigator().getEditMenu().isShowing()) {
            bookshelfPresenter.getNavigator().getEditMenu().dismiss();
        } else if (bookshelfPresenter != null && bookshelfPresenter.isEditMode()) {
            bookshelfPresenter.setEditMode(false);
        } else {
            long thisBackPressTime = System.currentTimeMillis();
            // Example: a press 1500 ms after the previous one logs Exit and calls
            // DialogHelper.bindActivityContext. A press 2500 ms after shows the toast again and
            // becomes the new reference time.
            if (thisBackPressTime - lastBackPressTime < 2000L) {
                EventTracker.track("Exit");
                DialogHelper.bindActivityContext(this);
            } else {
                CommonUtils.showToast(CommonUtils.formatString(R.string.exit_message,
                        new Object[]{CommonUtils.getString(com.qq.e.R.string.app_name)}), false);
                lastBackPressTime = thisBackPressTime;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_user_avatar:
                // 打开个人中心的面板
                slidingMenu.showMenu();
                break;
            case R.id.book_management_check_all:
                // The label text is the toggle state: "取消" means all are selected, so a tap
                // deselects all, and any other text selects all.
                if (TextUtils.equals(bookManagementCheckAll.getText(), "取消")) {
                    bookManagementCheckAll.setText("全选");
                    EventTracker.track("bookshelf_suspend_edit_cancel");
                    getBookShelfPresenter().getNavigator().unselectAll(true);
                } else {
                    EventTracker.track("bookshelf_suspend_edit_checkall");
                    bookManagementCheckAll.setText("取消");
                    getBookShelfPresenter().getNavigator().selectAll();
                }
                // The edit menu is updated after either branch so it matches the new selection.
                getBookShelfPresenter().getNavigator().getEditMenu().update();
                break;
            case R.id.book_management_complete:
                EventTracker.track("bookshelf_suspend_edit_done");
                getBookShelfPresenter().setEditMode(false);
                break;
            case R.id.float_layer:
                getBookShelfPresenter().getNavigator().getEditMenu().dismiss();
                break;
            // All five tab ids go to onTabClicked for repeat-tap handling.
            case R.id.main_tab_1:
            case R.id.main_tab_2:
            case R.id.main_tab_3:
            case R.id.main_tab_4:
            case R.id.main_tab_5:
                onTabClicked(view);
                break;
            default:
                break;
        }
    }

    /**
     * 展示/隐藏头像右上角的角标
     */
    @Override
    public void setBadgeVisibility(int visible) {
        userAvatarBadge.setVisibility(visible);
    }

    /**
     * 侧边栏是否处于打开状态
     *
     * @return 侧边栏打开时为true
     */
    @Override
    public boolean isMessageBadgeShown() {
        // Returns whether the sliding menu is showing, and false before setupSlidingMenu has set
        // slidingMenu.
        return slidingMenu != null && slidingMenu.isMenuShowing();
    }

    /**
     * The emitter is never used, so the observable emits nothing. It exists only to run
     * syncPreDeleteBooks on the subscribing thread.
     */
    private void loadPresenterData(ObservableEmitter<Object> emitter) throws Exception {
        presenter.syncPreDeleteBooks();
    }

    /**
     * 在后台线程中加载首页数据
     */
    public void startBackgroundLoad() {
        // subscribeOn(io) runs loadPresenterData on an RxJava io thread.
        Observable.create((ObservableOnSubscribe<Object>) this::loadPresenterData).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * 在后台线程中初始化应用数据
     */
    public void startAccountLoad() {
        Observable.create((ObservableOnSubscribe<Object>) this::initAppData).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Runs on an io thread: HTTP hosts are set up before ServiceManager.initialize receives this
     * activity.
     */
    private void initAppData(ObservableEmitter<Object> emitter) throws Exception {
        ApplicationData.instance.initHttpHosts();
        ServiceManager.getInstance().initialize(this);
    }

    /**
     * 延时执行启动任务
     */
    public void scheduleStartupTasks() {
        // Observable.timer emits on RxJava's computation scheduler by default, so runStartupTasks
        // runs off the main thread about 500 ms after onCreate.
        Observable.timer(500L, TimeUnit.MILLISECONDS).doOnNext(
                param -> runStartupTasks(param)).subscribe();
    }

    private void runStartupTasks(Long param) throws Exception {
        // Skips all startup tasks if the activity began finishing during the delay.
        if (!isFinishing()) {
            initBookShelf();
            startupHook();
            BookBehaviorSync.INSTANCE.sync(false, true);
            TDAdvertBehaviorManager.INSTANCE.saveBehavior(false, true);
        }
    }

    /**
     * 根据不同的tab设置不同的导航栏状态
     *
     * @param tab tab号
     */
    private void configureTab(int tab) {
        // Bar states (avatar, background, intercept): tab 0 shows only the avatar, tab 1 all
        // three, tab 2 avatar and intercept, and tab 3 intercept only. Tab 4's background is shown
        // only when "isNewRnking" is false, and that key defaults to true.
        switch (tab) {
            case 0:
                setTopBarVisibility(true, false, false);
                break;
            case 1:
                setTopBarVisibility(true, true, true);
                break;
            case 2:
                setTopBarVisibility(true, false, true);
                break;
            case 3:
                setTopBarVisibility(false, false, true);
                break;
            case 4:
                setTopBarVisibility(true, !SP.INSTANCE.getBooleanValue("isNewRnking", true), true);
                break;

            default:
                break;
        }
    }

    private void setTopBarVisibility(boolean avatar, boolean bgView, boolean rootView) {
        layoutUserAvatar.setVisibility(avatar ? View.VISIBLE : View.GONE);
        // The parameter shadows the field, so this.rootView is needed to reach the layout.
        this.rootView.setInterceptEnabled(rootView);
        toolbarBgView.setVisibility(bgView ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化书架
     */
    public void initBookShelf() {
        // If "isInitBookShelf" is unset, the presenter loads preset books. Otherwise the
        // operation-book check runs at once.
        bookShelfInitialized = PreferenceUtils.getBoolean("isInitBookShelf", false);
        if (!bookShelfInitialized) {
            presenter.loadPresetBooks();
        } else {
            onOperationBookLoaded((String) null);
        }
    }

    @Override
    public void onOperationBookLoaded(String bookId) {
        // All four checks must pass: a non-empty user name, a bookshelf tab view, the
        // first-install flag and FeatureFlags.isOperationApp().
        boolean isFirstInstall = SP.INSTANCE.getBooleanValue("IS_FIRST_INSTALLED");
        String userName = "";
        // Any exception while reading the user name leaves it empty, which skips the rest of the
        // method.
        try {
            userName = ApplicationData.instance.getDataManager().getUserInfo().getUsername();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(userName) && tabBookshelf != null && isFirstInstall && FeatureFlags.isOperationApp()) {
            String openBookId = bookId;
            // A missing id falls back to the id stored under "operation_book_id".
            if (TextUtils.isEmpty(bookId)) {
                openBookId = SP.INSTANCE.getStringValue("operation_book_id");
            }
            if (!TextUtils.isEmpty(openBookId)) {
                // Opens the reader, clears the stored id so this happens once, and selects the
                // bookshelf tab 1000 ms later.
                DialogHelper.openBookReader(this, openBookId, 0, "", 0, -1, false);
                SP.INSTANCE.setValue("operation_book_id", "");
                tabBookshelf.postDelayed(this::openOperationBookDelayed, 1000);
            } else {
                // A zero delay still posts the tab switch to the main queue rather than running it
                // now.
                tabBookshelf.postDelayed(this::openShelfTabDelayed, 0);
            }
        }
    }

    private void openOperationBookDelayed() {
        selectTab(0);
    }

    private void openShelfTabDelayed() {
        selectTab(0);
    }

    @Override
    public void onTabSelected(int position) {
        // currentTab is stored first so configureTab and later checks see the new tab.
        currentTab = position;
        Logger.debug(TAG, "当前选中：" + position);
        configureTab(position);
        switch (position) {
            case 0:
                tabBookshelf.showRedDot(false);
                EventTracker.trackDisplay("bookshelf_display");
                EventTracker.track("bookshelf_click");
                setSlidingEnabled(true);
                long curTime = System.currentTimeMillis();
                // Example: 4,000,000 ms since the last stored time exceeds 3,600,000, so the check
                // runs and the time is reset. At 1,000,000 ms it is skipped, and it is always
                // skipped while the bookshelf fragment is missing.
                if (curTime - PreferenceUtils.getLong("bookshelf_update_time", 0L) > updateInterval &&
                        getBookShelfFragment() != null) {
                    checkBookShelfUpdate();
                    PreferenceUtils.putLong("bookshelf_update_time", curTime);
                }
                break;
            case 1:
                EventTracker.track("bookstore_click");
                break;
            case 2:
                EventTracker.track("category_click");
                break;
            case 3:
                EventTracker.track("VIP_click");
                break;
            case 4:
                EventTracker.track("rankinglist_click");
                break;
            default:
                break;
        }
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 处理主页面的字符串事件
     *
     * @param con 消息类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String con) {
        // Each known string runs one action, and any other string is ignored.
        if (TextUtils.equals("event_update_refresh_pensoncenter", con)) {
            needRefresh = true;
        } else if (TextUtils.equals("event_hide_task_new_icon", con)) {
            userInfoPanel.showTaskBadge(false, R.drawable.task_new);
        } else if (TextUtils.equals("event_td_main_refresh", con)) {
            refresh();
        } else if (TextUtils.equals("event_reset_user_info_data", con)) {
            refreshUserInfo();
        } else if (TextUtils.equals("event_main_bookshelfview_refresh", con)) {
            if (getBookShelfFragment() != null) {
                // Hides the empty view and may clear the red dot, only when the bookshelf fragment
                // exists.
                getBookShelfFragment().hideEmptyView();
                refreshBookShelfDot();
            }
        } else if (TextUtils.equals("event_show_newuserprivilege_resule_dialog", con)) {
            presenter.registerPushListener(new NewUserPrivilegeDialog(this, Boolean.FALSE));
        } else if (TextUtils.equals("event_show_newuserprivilege_resule_dialog_reg", con)) {
            presenter.registerPushListener(new NewUserPrivilegeDialog(this, Boolean.TRUE));
        } else if (TextUtils.equals("event_register_success_upload_readingprefandage", con)) {
            uploadReadLikeData();
        } else if (TextUtils.equals("execute_check_old_user_method", con)) {
            checkOldUser();

        } else if (TextUtils.equals("event_pop_main_page_next_action", con)) {
            presenter.onActionFinish();
        } else if (TextUtils.equals("event_td_main_get_pop_message", con)) {
            presenter.checkPopMessage();
        } else if (TextUtils.equals("event_show_book_store_guide", con)) {
            // The bookstore guide is shown only while "isShowBookStoreGuide_v5_00" is unset.
            if (!PreferenceUtils.getBoolean("isShowBookStoreGuide_v5_00", false)) {
                showBookStoreGuide();
            }
        }

    }

    /**
     * 处理书架小红点
     */
    private void refreshBookShelfDot() {
        // Does nothing without update info. The dot is cleared only when the update list is empty
        // and is never turned on here.
        UpdateWarnInfo info = ApplicationData.getUpdateWarnInfo();
        if (info == null) {
            return;
        }

        //小红点
        if (info.updateBookInfo.isEmpty()) {
            tabBookshelf.showRedDot(false);
        }
    }

    /**
     * 处理EventMessage事件
     *
     * @param message 消息类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        // Dispatches on the message id: 4097 opens the message text via openBrowser with 56 as the
        // second argument, 20481 reloads the avatar from the message URL, and 65537 switches to
        // the tab in arg1.
        if (message.getId() == 4097) {
            openBrowser(message.getMsg(), 56);
        } else if (message.getId() == 20481) {
            loadUserAvatar(message.getMsg());
        } else if (message.getId() == 65537) {
            switchTabAndCloseMenu(message.getArg1());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventDeepLink(DeepLinkEvent deepLinkEvent) {
        // Only type 69634 is handled: after 500 ms on the main thread the URL is routed. The
        // sticky event is removed so a later registration does not route it again.
        if (deepLinkEvent != null && deepLinkEvent.getType() == 69634) {
            addDisposable(Observable.just("1").delay(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(value -> openDeepLink(deepLinkEvent, value)));

            EventBus.getDefault().removeStickyEvent(deepLinkEvent);
        }
    }

    private void openDeepLink(DeepLinkEvent deepLinkEvent, String value) throws Exception {
        UrlRouter.routeUrl(deepLinkEvent.getUrl(), this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventAdvertDataReport(TDAdvertReportModel tdAdvertReportModel) {
        if (tdAdvertReportModel != null) {
            // Sends the model's click URLs. The callback gets a success flag, and only a failure
            // is recorded.
            new TDAdvertDataReport().advertClickReport(isSuccess -> reportAdClickFailure(tdAdvertReportModel, isSuccess), tdAdvertReportModel.getClickUrls());
        }
    }

    private static void reportAdClickFailure(TDAdvertReportModel tdAdvertReportModel, boolean isSuccess) {
        // Passes every identifying field of the model to dspClickReportFailed.
        if (!isSuccess) {
            // 点击上报失败
            TDAdvertBehavior.INSTANCE.dspClickReportFailed(tdAdvertReportModel.getPosId(), tdAdvertReportModel.getAdType(), tdAdvertReportModel.getPositionType(), tdAdvertReportModel.getAdvertId(), tdAdvertReportModel.getAdvertOrderId(), tdAdvertReportModel.getDspType(), tdAdvertReportModel.getSaleType());
        }
    }

    @Override
    public void onBrowserStart() {
        // Tells the root layout a browser view is active, and onBrowserStop clears it.
        rootView.setBrowserActive(true);
    }

    @Override
    public void onBrowserStop() {
        rootView.setBrowserActive(false);
    }

    /**
     * Called from runStartupTasks, and has an empty body.
     */
    private void startupHook() {
    }
}
