/*
 * Runs the home screen for its container activity. It switches five bottom tabs by hiding and
 * showing tagged fragments, and runs one-time work after an app version change. It also fetches
 * pop-up messages and preset books, and reports books queued for deletion. The constructor's
 * activity must be both a FragmentActivity and a HomeHost, which is told about tab changes and the
 * first preset book. Pop-up dialogs and interstitial ads go into one ActionQueue; each action's
 * finish callback calls popNext on it. The pop-up throttle state lives in preferences and is
 * shared by checkPopMessage and loadPopMessages.
 */
package com.tallatix.android.ui.view.homepage.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Predicate;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.bookshelf.BookshelfDbHelper;
import com.tallatix.android.common.database.ormlite.cache.PopMessageDao;
import com.tallatix.android.common.database.ormlite.cache.PreDeleteBookDao;
import com.tallatix.android.common.database.ormlite.table.PopMessageModel;
import com.tallatix.android.common.database.ormlite.table.PreDeleteBookModel;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.BackgroundTask;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CacheCleaner;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DateUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.actionqueue.Action;
import com.tallatix.android.component.actionqueue.ActionQueue;
import com.tallatix.android.component.actionqueue.action.InterstitialAdAction;
import com.tallatix.android.component.actionqueue.action.PopMessageDialog;
import com.tallatix.android.component.ad.sdk.view.TDHomeInterstitialAdvertView;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.json.PopMassageListModel;
import com.tallatix.android.model.json.result.PresetResult;
import com.tallatix.android.model.json.result.TaskTagResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BookshelfSyncApi;
import com.tallatix.android.network.api.PresetBooksApi;
import com.tallatix.android.network.api.TableScreenApi;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.base.LazyFragmentContract;
import com.tallatix.android.ui.view.homepage.tab.BookshelfFragment;
import com.tallatix.android.ui.view.homepage.tab.BookstoreFragment;
import com.tallatix.android.ui.view.homepage.tab.MainCategoryTabFragment;
import com.tallatix.android.ui.view.homepage.tab.MainRankingTabFragment;
import com.tallatix.android.ui.view.homepage.tab.MemberTabFragment;
import com.tallatix.android.ui.view.homepage.tab.RankingTabFragment;
import com.tallatix.android.ui.widget.UserInfoPanel;

import java.util.List;

/**
 * Implements the finish listener so that registerPushListener can attach this presenter to every
 * queued action.
 */
public class HomePresenter implements Action.OnActionFinishListener {

    /**
     * Upper bound for retryCount in loadPresetBooks. The first call makes the count 1, and
     * failures reschedule while it is below 3, so three failed requests in a row stop the retries.
     */
    private static final int MAX_RETRY = 3;

    private FragmentActivity activity;
    private int retryCount = 0;
    /**
     * Filled by registerPushListener and advanced in onActionFinish.
     */
    private ActionQueue eventDispatcher = new ActionQueue();
    /**
     * Created lazily inside syncPreDeleteBooks; the upload's success callback uses the same
     * instance.
     */
    private PreDeleteBookDao preDeleteBookManager;
    /**
     * Replaced on each showInterstitialAd call; updateInterstitialAd wraps it in
     * interstitialAdHolder when it goes into the queue.
     */
    private TDHomeInterstitialAdvertView interstitialAdView;
    private InterstitialAdAction interstitialAdHolder;
    /**
     * Built once at construction from the plug-in directory; clearTtsCaches deletes these three
     * files after an upgrade.
     */
    private String ttsTextPath = StoragePaths.getReadPlugDir() + "bd_etts_text.dat";
    private String ttsMaleSpeechPath = StoragePaths.getReadPlugDir() + "bd_etts_speech_male.dat";
    private String ttsFemaleSpeechPath = StoragePaths.getReadPlugDir() + "bd_etts_speech_female.dat";

    /**
     * Refreshed when the old-user check in checkVersionUpgrade answers true, so it must be set by
     * then.
     */
    private UserInfoPanel homeCallback;
    private PopMessageDao popMessageDao;
    private HomeHost hostListener;

    /**
     * Both casts throw ClassCastException unless the activity is a FragmentActivity that also
     * implements HomeHost.
     */
    public HomePresenter(Activity activity, UserInfoPanel userInfoPanel) {
        this.activity = (FragmentActivity) activity;
        hostListener = (HomeHost) activity;
        homeCallback = userInfoPanel;
        popMessageDao = new PopMessageDao();
    }

    /**
     * The home screen creates its user panel after the presenter, and hands it on here.
     */
    public void setHomeCallback(UserInfoPanel userInfoPanel) {
        homeCallback = userInfoPanel;
    }


    //通过hide和show切换tab，不使用replace
    public void showTab(int itemId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment bookshelfFragment = fragmentManager.findFragmentByTag("tag_bookshelf");
        Fragment bookstoreFragment = fragmentManager.findFragmentByTag("tag_bookstore");
        Fragment rankingTabFragment = fragmentManager.findFragmentByTag("tag_ranking");
        Fragment categoryFragment = fragmentManager.findFragmentByTag("tag_category");

        Fragment memberTabFragment = fragmentManager.findFragmentByTag("tag_member");

        if (bookshelfFragment != null) {
            transaction.hide(bookshelfFragment);
        }

        if (bookstoreFragment != null) {
            transaction.hide(bookstoreFragment);
        }

        if (rankingTabFragment != null) {
            transaction.hide(rankingTabFragment);
        }

        if (categoryFragment != null) {
            transaction.hide(categoryFragment);
        }

        if (memberTabFragment != null) {
            transaction.hide(memberTabFragment);
        }

        // Menu ids map to positions that are not in menu order: tab 3 is position 4 (ranking), tab
        // 4 is 2 (category) and tab 5 is 3 (member). These positions are the ones getTabTag,
        // createFragment and the host use.
        switch (itemId) {
            case R.id.main_tab_1:
                showOrAddFragment(transaction, bookshelfFragment, "tag_bookshelf", 0);
                break;
            case R.id.main_tab_2:
                showOrAddFragment(transaction, bookstoreFragment, "tag_bookstore", 1);
                break;
            case R.id.main_tab_3:
                showOrAddFragment(transaction, rankingTabFragment, "tag_ranking", 4);
                break;
            case R.id.main_tab_4:
                showOrAddFragment(transaction, categoryFragment, "tag_category", 2);
                break;
            case R.id.main_tab_5:
                showOrAddFragment(transaction, memberTabFragment, "tag_member", 3);

        }
    }

    /**
     * Adds the new fragment under its tag so that later findFragmentByTag lookups in showTab and
     * getFragmentByTab find it. The host hears about the position before the commit.
     * commitNowAllowingStateLoss applies the transaction at once and does not throw if the
     * activity's state is already saved.
     */
    private void showOrAddFragment(FragmentTransaction transaction, Fragment fragment, String tag, int position) {
        if (fragment == null) {
            transaction.add(R.id.fragment_root, createFragment(position), tag);
        } else {
            transaction.show(fragment);
        }
        hostListener.onTabSelected(position);
        transaction.commitNowAllowingStateLoss();
    }

    private Fragment createFragment(int position) {
        switch (position) {
            case 4:
                // The flag is read only when the ranking fragment is first created. After that,
                // showTab reuses the fragment stored under "tag_ranking", so changing the flag has
                // no effect until a fresh fragment is created.
                return SP.INSTANCE.getBooleanValue("isNewRnking", true) ? new RankingTabFragment() : new MainRankingTabFragment();
            case 1:
                return new BookstoreFragment();
            case 2:
                return new MainCategoryTabFragment();
            case 3:
                return new MemberTabFragment();
            default:
                return new BookshelfFragment();
        }
    }

    /**
     * Returns null for a tab that has not been shown yet, because its fragment is only added on
     * first selection.
     */
    public Fragment getFragmentByTab(int position) {
        return activity.getSupportFragmentManager().findFragmentByTag(getTabTag(position));
    }

    /**
     * Positions 0 to 4 cover every tag from getTabTag. Each found fragment is cast to
     * LazyFragmentContract, so each tab fragment class must implement it; tabs not yet added are
     * skipped.
     */
    public void refreshFragments() {
        FragmentManager manager = activity.getSupportFragmentManager();
        for (int i = 0; i < 5; i++) {
            LazyFragmentContract fragment = (LazyFragmentContract) manager.findFragmentByTag(getTabTag(i));
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    /**
     * The stored position defaults to 1 (bookstore). A stored 0 also sets the bookshelf flag, and
     * the flag then keeps returning 0. Example: "themainposition" 2 with the flag unset gives 2. A
     * stored 0 gives 0 and sets the flag, so a later value of 2 still gives 0.
     */
    public int getMainTabPosition() {
        int position;
        if (PreferenceUtils.getInt("themainposition", 1) == 0 || SP.INSTANCE.getBooleanValue("setting_is_enter_bookshelf")) {
            position = 0;
            SP.INSTANCE.setValue("setting_is_enter_bookshelf", true);

        } else {
            position = PreferenceUtils.getInt("themainposition", 1);
        }
        return position;
    }


    /**
     * 检查APP是否升级，即是否覆盖安装,并判定身份为新老用户
     */
    public void checkVersionUpgrade() {
        String lastVersionName = PreferenceUtils.getString("versionName");
        // 若lastVersionName为空，则取另一个版本号：
        if (TextUtils.isEmpty(lastVersionName)) {
            lastVersionName = PreferenceUtils.getString("APPVersionName");
        }

        String versionName = AppExitUtils.getVersionName();

        // The old-user branch runs only when some earlier version was stored and differs from the
        // running one. A first install, with nothing stored, goes to the new-user branch.
        if (!versionName.equals(lastVersionName) && !TextUtils.isEmpty(lastVersionName)) {

            System.out.println("TD老用户");

            // Example: "3.8.6" gives "8." here and "8" below, and that is compared with 4 as a
            // number.
            String currenVersion = lastVersionName.substring(lastVersionName.indexOf(".") + 1, lastVersionName.length() - 1);
            String secondVersion = currenVersion.substring(0, currenVersion.indexOf("."));

            // The guide flag is set only when the minor number of the previous version is below 4.
            if (Integer.parseInt(secondVersion) < 4) {
                PreferenceUtils.putBoolean("isShowBookBarGuideKey", true);
            }
            PreferenceUtils.putBoolean("is_show_open_push_dialog", true);
            PreferenceUtils.putValue(PreferenceUtils.getUserKey("oldUser"), true);
            // A false result opens login only if the stored login flag was set when the check began
            // (the home screen's checkUser may clear it before this answer comes); true refreshes
            // the user panel.
            final boolean wasLogin = PreferenceUtils.getBoolean("isLoginState", false);
            new BuyBookHelper().checkOldUser(activity, new LogoutCallback() {
                @Override
                public void onComplete(Object o) {
                    if (!(Boolean) o) {
                        if (wasLogin) {
                            Intent it = new Intent(activity, LoginActivity.class);
                            activity.startActivity(it);
                            activity.overridePendingTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left);
                        }
                    } else {
                        homeCallback.refresh();
                    }
                }
            });

            // The new version is stored and committed before the migration and cleanup below run.
            PreferenceUtils.putString("versionName", versionName);
            PreferenceUtils.commit();
            migrateWeekTime();

            //只对3.8.6之前的版本清理目录
            try {
                // Example: "3.8.5" splits into 3, 8, 5, which compares numerically below 3.8.6,
                // so the font directory is deleted. A malformed version only skips the cleanup.
                String[] versionNameLists = lastVersionName.replace(".", "@").split("@");
                int major = Integer.parseInt(versionNameLists[0]);
                int minor = Integer.parseInt(versionNameLists[1]);
                int num = Integer.parseInt(versionNameLists[2]);
                if (major < 3 || (major == 3 && (minor < 8 || (minor == 8 && num < 6)))) {
                    CacheUtil.delete(StoragePaths.getFontDir());
                }
            } catch (Exception e) {
            }

            //清除TTS文件
            clearTtsCaches();

        } else {
            System.out.println("TD新用户");

            if (!ApplicationData.application.getUserManager().isLogin()) {
                new BuyBookHelper().checkNewUser((Activity) activity, (LogoutCallback) null);
            }
        }
        // A first launch stores the current version, so the next launch has something to compare
        // against.
        if (TextUtils.isEmpty(lastVersionName)) {
            PreferenceUtils.putString("versionName", versionName);
        }
    }

    /**
     * Each TTS file is deleted only if it exists, and then CacheCleaner clears the general cache.
     */
    private void clearTtsCaches() {
        if (CacheUtil.exists(ttsTextPath)) {
            CacheUtil.delete(ttsTextPath);
        }
        if (CacheUtil.exists(ttsMaleSpeechPath)) {
            CacheUtil.delete(ttsMaleSpeechPath);
        }
        if (CacheUtil.exists(ttsFemaleSpeechPath)) {
            CacheUtil.delete(ttsFemaleSpeechPath);
        }
        CacheCleaner.clearCache();
    }

    /**
     * Moves the weekly reading-time key to a new key set to the current week start. An empty
     * per-user value returns early. An exception during the check is swallowed, and the migration
     * then still runs.
     */
    private void migrateWeekTime() {
        try {
            if (TextUtils.isEmpty(PreferenceUtils.getString(PreferenceUtils.getUserKey("totalTimeWeek"), ""))) {
                return;//没有值退出
            }
        } catch (Exception e) {
        }
        PreferenceUtils.putValue(PreferenceUtils.getUserKey("totalTimeWeekNew"), CommonUtils.getWeekStart());
        PreferenceUtils.remove("totalTimeWeek");
    }

    /**
     * Runs only for a user with a non-empty username. On success, server messages are merged with
     * their local show counters and saved. Position-1 messages are queued as dialogs, and
     * position-0 images are preloaded. Stored messages for any position the server left out are
     * then deleted.
     */
    public void loadPopMessages(long timeStamp, int showTimes) {
        String userId = ApplicationData.application.getUserManager().getUserInfo().getUsername();
        if (!TextUtils.isEmpty(userId)) {
            ApiClient.getInstance().create(TableScreenApi.class).getTableScreens().compose(RxSchedulers.applySchedulers())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber(activity) {
                @Override
                protected void onSuccess(Object newMessage) {
                    handleResult((PopMassageListModel) newMessage);
                }

                protected void handleResult(PopMassageListModel newMessage) {
                    // 本地存储时间戳
                    PreferenceUtils.putLong("pop_message_last_update_time_stamp", timeStamp);
                    List<PopMessageModel> messageList = newMessage.getTableScreens();
                    if (messageList != null && !messageList.isEmpty()) {

                        for (PopMessageModel item : messageList) {
                            PopMessageModel existedMsg = popMessageDao.queryByUniqueId(item.getUniqueId(userId));
                            boolean isNewMsg = existedMsg == null;
                            // Keeps the local counters across refreshes. Example: a message
                            // already stored with 2 local shows is saved again with 2, while an
                            // unseen one starts at 0 with a last-show date of 0.
                            int localShowTimes = isNewMsg ? 0 : existedMsg.getLocalShownTimes();

                            item.setLocalShownTimes(localShowTimes);
                            item.setLocalLatestShowDate(isNewMsg ? 0 : existedMsg.getLocalLatestShowDate());
                            popMessageDao.saveMessage(item, userId);
                            // Only positions 1 and 0 get extra handling; messages at any other
                            // position are just saved.
                            if (item.getShowPosition() == 1) {
                                registerPushListener(new PopMessageDialog(activity, item));
                            } else if (item.getShowPosition() == 0) {
                                // 预加载图片
                                com.bumptech.glide.Glide.with(activity).load(item.getPictureUrl()).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                    }
                                });
                            }
                        }
                    }
                    // 后台删除服务端已不再下发的位置的本地消息
                    Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                        if (!newMessage.containsPosition(1)) {
                            popMessageDao.deleteByPositionAndUser(1, userId);
                        }
                        if (!newMessage.containsPosition(0)) {
                            popMessageDao.deleteByPositionAndUser(0, userId);
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Sets the hourly counter back to showTimes. With showTimes 1, the value 2
                    // written by checkPopMessage becomes 1.
                    PreferenceUtils.putInt("pop_message_show_times_for_hour", showTimes);
                }
            });
        }
    }

    /**
     * Loads an ad only when CommonUtils.isPopupAllowed(1) permits. The load result comes back
     * through updateInterstitialAd.
     */
    public void showInterstitialAd() {
        if (CommonUtils.isPopupAllowed(1)) {
            interstitialAdView = new TDHomeInterstitialAdvertView(activity, success -> updateInterstitialAd(success));
            interstitialAdView.loadAdvert();
        }
    }

    /**
     * A false result with a loaded view queues the view as an InterstitialAdAction. Any other
     * result finishes the holder queued earlier, if there is one.
     */
    private void updateInterstitialAd(boolean success) {
        if (!success && interstitialAdView != null) {
            interstitialAdHolder = new InterstitialAdAction(activity, interstitialAdView);
            registerPushListener(interstitialAdHolder);
        } else if (interstitialAdHolder != null) {
            interstitialAdHolder.finish();
        }
    }

    /**
     * Limits server requests to two within an hour of the last successful update. After that, the
     * stored position-1 message is queued instead. Example: last update 30 minutes ago with
     * counter 0 writes 1 and requests with showTimes 0. Counter 2 sends no request. A stored
     * timestamp of 0 always falls in the over-an-hour branch.
     */
    public void checkPopMessage() {
        long lastTimeStamp = PreferenceUtils.getLong("pop_message_last_update_time_stamp", 0L);
        int showTimes = PreferenceUtils.getInt("pop_message_show_times_for_hour", 0);
        long curTimeStamp = System.currentTimeMillis();
        if (CommonUtils.isPopupAllowed(1)) {
            if (curTimeStamp - lastTimeStamp < 60 * 60 * 1000) {
                // 一小时内最多请求两次
                if (showTimes < 2) {
                    PreferenceUtils.putInt("pop_message_show_times_for_hour", showTimes + 1);
                    loadPopMessages(curTimeStamp, showTimes);
                }
                else {
                    String userId = ApplicationData.application.getUserManager().getUserInfo().getUsername();
                    PopMessageModel popMessageModel = popMessageDao.queryByPositionAndUser(1, userId);
                    if (popMessageModel != null) {
                        registerPushListener(new PopMessageDialog(activity, popMessageModel));
                    }
                }
            } else {
                // After more than an hour the counter restarts at 1. The old counter is still
                // passed on, so a failed request writes that old value back.
                PreferenceUtils.putInt("pop_message_show_times_for_hour", 1);
                loadPopMessages(curTimeStamp, showTimes);
            }
        }
    }

    /**
     * Uploads the IDs of the oldest pre-deleted books at most once per report window. The window
     * opens only when DateUtils.isSameDay reports a different day and more than 4 hours have
     * passed. Example: last report at 22:00 and now 01:00 is a new day but only 3 hours, so
     * nothing is sent; at 03:00 it proceeds.
     */
    public void syncPreDeleteBooks() {
        long leastTimeStamp = PreferenceUtils.getLong("least_report_timestamp", 0L);
        long curTimeStamp = System.currentTimeMillis();
        boolean theDayIsAfterDay = DateUtils.isSameDay(leastTimeStamp, curTimeStamp);
        Observable.just(curTimeStamp)
                .filter((Predicate<Long>) aLong -> !theDayIsAfterDay && curTimeStamp - leastTimeStamp > 4 * 60 * 60 * 1000)
                .flatMap((io.reactivex.functions.Function<Long, ObservableSource<List<PreDeleteBookModel>>>) l -> {
                    if (preDeleteBookManager == null) {
                        preDeleteBookManager = new PreDeleteBookDao();
                    }
                    return preDeleteBookManager.observeOldest();
                })
                .flatMap((io.reactivex.functions.Function<List<PreDeleteBookModel>, ObservableSource<PreDeleteBookModel>>) Observable::fromIterable)
                // 拼接成以逗号分隔的书籍id
                .reduce("", (ids, book) -> ids + book.getBookId() + ",")
                .filter((Predicate<String>) s -> !TextUtils.isEmpty(s))
                .map((io.reactivex.functions.Function<String, String>) s -> s.substring(0, s.length() - 1))
                .flatMapObservable(s -> ApiClient.getInstance().create(BookshelfSyncApi.class).uploadBookshelf(s).compose(RxSchedulers.applySchedulers()))
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object data) {
                        onTaskTagResult((TaskTagResult) data);
                    }

                    // Both the local cleanup and the new timestamp happen only after a successful
                    // upload. A failed upload leaves the books and the window as they were for the
                    // next call.
                    protected void onTaskTagResult(TaskTagResult data) {
                        preDeleteBookManager.deleteOldest();
                        PreferenceUtils.putLong("least_report_timestamp", curTimeStamp);
                    }
                });
    }

    /**
     * Returns true when the master push switch is off, or when all four category switches
     * (bookshelf updates, activities, check-in, coupon due) are off. Otherwise it returns false.
     */
    public boolean isPushEnabled() {
        boolean isOpenPush = PreferenceUtils.getBoolean("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT);
        boolean isOpenReport = PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey", PreferenceUtils.PUSH_BOOKSHELF_UPDATE_DEFAULT);
        boolean isOpenActivity = PreferenceUtils.getBoolean("isPushActivityOnKey", PreferenceUtils.PUSH_ACTIVITY_DEFAULT);
        boolean isOpenLogin = PreferenceUtils.getBoolean("isPushCheckInOnKey", PreferenceUtils.PUSH_CHECKIN_DEFAULT);
        boolean isOpenQuan = PreferenceUtils.getBoolean("isPushTaQuanDueOnKey", PreferenceUtils.PUSH_TAQUAN_DUE_DEFAULT);
        return !isOpenPush || (!isOpenReport && !isOpenActivity && !isOpenLogin && !isOpenQuan);
    }

    /**
     * The finish listener is attached before the action is added, so that finishing any queued
     * action calls onActionFinish.
     */
    public void registerPushListener(Action action) {
        action.setActionFinishListener(this);
        eventDispatcher.add(action);//将弹窗action放进事件队列
    }

    public int getEventCount() {
        return eventDispatcher.size();
    }

    @Override
    public void onActionFinish() {
        eventDispatcher.popNext();
    }

    /**
     * Sends the stored reading preference (default 0). On success the bookshelf is marked as
     * initialised even when the list is empty. A non-empty list makes its first book the operation
     * book, passes that book to the host and saves every book. Failures retry after 300000 ms (5
     * minutes) until retryCount reaches MAX_RETRY.
     */
    public void loadPresetBooks() {
        retryCount++;
        ApiClient.getInstance().create(PresetBooksApi.class).getPresetBooks(PreferenceUtils.getInt("isReadingPreference", 0))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    public void onError(Throwable e, String result, int code, Object data) {
                        handleError(e, result, code, (PresetResult) data);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        handlePresetResult((PresetResult) data);
                    }

                    protected void handlePresetResult(PresetResult data) {
                        PreferenceUtils.putBoolean("isInitBookShelf", true);
                        if (data.getBooksInfo() != null && data.getBooksInfo().size() > 0) {
                            SP.INSTANCE.setValue("operation_book_id", (Object) data.getBooksInfo().get(0).getBookId());
                            hostListener.onOperationBookLoaded(data.getBooksInfo().get(0).getBookId());
                            saveBooksToDb(data.getBooksInfo());
                        }
                    }

                    public void handleError(Throwable throwable, String result, int code, PresetResult data) {
                        super.onError(throwable, result, code, data);
                        if (retryCount < MAX_RETRY) {
                            // 5分钟后重试
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadPresetBooks();
                                }
                            }, 300000L);
                        }
                    }
                });
    }

    /**
     * Saves in the background, then reloads the bookshelf presenter on completion. Both branches
     * return true, so a null or empty list skips only the save and still triggers the reload.
     */
    public void saveBooksToDb(List<BookInfo> bookInfoList) {
        new BackgroundTask(activity) {
            @Override
            public void onPostExecute(Object result) {
                onResult((Boolean) result);
            }

            @Override
            public Object doInBackground() throws Exception {
                if (bookInfoList != null && bookInfoList.size() > 0) {
                    BookshelfDbHelper.saveBooks(bookInfoList);
                } else {
                    return true;
                }
                return true;
            }

            public void onResult(Boolean success) {
                // A bookshelf tab not yet added reads the saved books when it is first shown.
                BookshelfFragment mainBookshelfFragment = (BookshelfFragment) getFragmentByTab(0);
                if (mainBookshelfFragment != null) {
                    mainBookshelfFragment.getPresenter().loadShelf();
                }
            }
        }.execute();
    }


    /**
     * Matches the mapping in createFragment, and any position outside 1 to 4 falls back to the
     * bookshelf. Example: 7 gives "tag_bookshelf".
     */
    public String getTabTag(int position) {
        String tag;
        switch (position) {
            case 4:
                tag = "tag_ranking";
                break;
            case 1:
                tag = "tag_bookstore";
                break;
            case 2:
                tag = "tag_category";
                break;
            case 3:
                tag = "tag_member";
                break;
            default:
                tag = "tag_bookshelf";
        }
        return tag;
    }
}
