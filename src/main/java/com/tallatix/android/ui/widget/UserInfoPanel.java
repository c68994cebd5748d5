/*
 * Drives a screen's user-profile panel. It looks up and wires the panel's views, first shows
 * profile data read from disk, then refreshes it through five independent network calls and
 * redraws the header, membership block, item rows and badges from the replies. Badge flags live in
 * preferences, so flags set here or by clicks survive restarts and are shared with any other code
 * that reads the same keys. Refreshes are throttled by scheduleRefresh, which posts one shared
 * runnable on the root view, while a separate Handler refetches the profile when a membership runs
 * out. Each tap on a wired view lands in onClick, which dispatches by view id, and
 * UserInfoPanelListener carries changes back to the host.
 */
package com.tallatix.android.ui.widget;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.Constants;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.config.TDAdvertPlatformSwitch;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.UserExtraInfoModel;
import com.tallatix.android.model.json.UserInfoFourthModel;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.model.json.UserInfoThirdModel;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.AdvertConfigApi;
import com.tallatix.android.network.api.ApiService;
import com.tallatix.android.network.api.UserSpaceApi;
import com.tallatix.android.ui.theme.button.TDButton;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.BrowserLauncher;
import com.tallatix.android.ui.view.setting.TDSettingActivity;
import com.tallatix.android.ui.view.user.RankActivity;
import com.tallatix.android.ui.view.user.ReadLikeActivity;
import com.tallatix.android.ui.view.user.ReadingHistoryActivity;
import com.tallatix.android.ui.view.user.RechargeMainActivity;
import com.tallatix.android.ui.view.user.TaskActivity;
import com.tallatix.android.ui.view.user.UserSpaceActivity;
import com.tallatix.android.ui.view.user.VideoTaskActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Two kinds of pending work exist: refresh posts on the root view, cleared by cancelRefresh, and
 * the membership expiry timer, cleared by releaseHandler. Stopping all of it takes both calls.
 */
public class UserInfoPanel implements View.OnClickListener {

    private static final String dayModeText = "日间";
    private static final String nightModeText = "夜间";
    /**
     * Throttle window in milliseconds for scheduleRefresh. Within it, unforced calls are dropped
     * and forced, non-immediate calls wait 1000 ms.
     */
    private static final int refreshIntervalMs = 60 * 1000;

    private BaseActivity activity;
    private UserInfoPanelListener listener;

    // Root and common views
    private View userInfoRoot;
    private ImageView statusBarSpace;

    // Header and top area views
    private View avatarBackground;
    private ImageView memberFlag;
    private CircleImageView avatarView;
    private ImageView enterSpaceIcon;
    private TextView userNameView;
    private TextView loginButton;
    private TextView levelView;
    private ImageView memberMarkIcon;
    private ImageView headerBackground;
    private ConstraintLayout memberLayout;
    private TextView memberStatusView;
    private TextView memberMarkView;
    private TDButton freeGetMemberButton;
    private TextView noticeView;

    // Feature item views
    private View itemMyAccount;
    private TextView accountButton;
    private TextView accountSubtitle;

    private View itemMyMember;
    private TextView memberSubtitle;
    private TextView memberButton;

    private View itemTicket;
    private TextView ticketSubtitle;
    private TextView ticketButton;

    private View itemTask;
    private ImageView taskBadge;

    private View itemVideoTask;
    private ImageView videoTaskBadge;

    private View itemScoreShop;

    private View itemMessage;
    private ImageView messageBadge;

    private View itemReadingHistory;

    private View itemGene;

    private View itemGame;
    private ImageView gameBadge;

    private View itemPopular;
    private ImageView popularBadge;
    private TextView popularValue;

    // Settings related views
    private View settingBadge;

    private TextView dayNightText;
    private ImageView dayNightIcon;

    /**
     * Null until the disk cache load or the first profile reply sets it. applyUserInfo and onClick
     * both read this field, not only a passed model.
     */
    private UserInfoModel userInfo;
    /**
     * Kept so that checkGrowUpDialog can compare it with the next reply.
     */
    private UserExtraInfoModel userExtraInfo;

    private ViewOptions viewOptions;

    /**
     * The unread time from the last fourth reply. onClick stores it as the seen stamp when the
     * message row is opened.
     */
    private long lastUnreadMessageTime;
    private String noticeUrl;
    private boolean refreshRequested;
    /**
     * The time of the last scheduling, not of the last run. It starts at 0.
     */
    private long lastRefreshTime;
    /**
     * Created on the first reply with an active membership and reset to null by releaseHandler.
     */
    private Handler handler;

    /**
     * A single shared instance, so that cancelRefresh can remove every pending post of it from
     * userInfoRoot.
     */
    private Runnable refreshRunnable = () -> {
        refreshAll();
    };

    /**
     * Order matters here. bindViews fills the fields that setupItems and setupBadges write to, and
     * setupBadges calls the listener unconditionally, so the listener must not be null.
     * loadLocalCache starts an asynchronous disk read, and refreshNow(true) posts the network
     * refresh. The disk result only fills fields that are still null, so a fast network reply is
     * not replaced by older cached data.
     */
    public UserInfoPanel(UserInfoPanelListener listener, BaseActivity activity, View root) {
        this.activity = activity;
        this.listener = listener;
        bindViews(root);
        setupItems();
        setupBadges();
        loadLocalCache();
        refreshNow(true);
    }

    /**
     * Starts all five requests back to back without waiting. Each reply is applied on its own when
     * it arrives, so their order is not fixed, and each subscription runs separately from the
     * others.
     */
    private void refreshAll() {
        fetchUserInfo();
        fetchUserExtraInfo();
        fetchThirdInfo();
        fetchFourthInfo();
        fetchAdvertConfig();
    }

    /**
     * Must run before any other method here, because all of them write to the fields it assigns.
     * The lookups through an item root are needed because every item row reuses the same child
     * ids, and findViewById on the root would return only the first match.
     */
    public void bindViews(View root) {
        ImageView checkInView = root.findViewById(R.id.check_in);
        userInfoRoot = root.findViewById(R.id.user_info_root);
        statusBarSpace = root.findViewById(R.id.status_bar_space);
        avatarBackground = root.findViewById(R.id.user_avatar_bg);
        memberFlag = root.findViewById(R.id.user_info_member_flag);
        avatarView = root.findViewById(R.id.user_avatar);
        enterSpaceIcon = root.findViewById(R.id.enter_user_space);
        userNameView = root.findViewById(R.id.user_name);
        loginButton = root.findViewById(R.id.login_button);
        levelView = root.findViewById(R.id.textViewLevel);
        memberMarkIcon = root.findViewById(R.id.member_mark_icon);
        headerBackground = root.findViewById(R.id.header_background);
        memberLayout = root.findViewById(R.id.member_layout);
        memberStatusView = root.findViewById(R.id.member_status);
        memberMarkView = root.findViewById(R.id.member_mark);
        freeGetMemberButton = root.findViewById(R.id.free_get_member);
        noticeView = root.findViewById(R.id.notice);

        itemMyAccount = root.findViewById(R.id.item_my_account);
        accountButton = itemMyAccount.findViewById(R.id.textViewButton);
        accountSubtitle = itemMyAccount.findViewById(R.id.textViewSubTitle);
        // The account row and the task row are hidden here, and no method in this class makes them
        // visible again. Their child views are still bound and updated.
        itemMyAccount.setVisibility(View.GONE);

        itemMyMember = root.findViewById(R.id.item_my_member);
        memberSubtitle = itemMyMember.findViewById(R.id.textViewSubTitle);
        memberButton = itemMyMember.findViewById(R.id.textViewButton);

        itemTicket = root.findViewById(R.id.item_ticket);
        ticketSubtitle = itemTicket.findViewById(R.id.textViewSubTitle);
        ticketButton = itemTicket.findViewById(R.id.textViewButton);

        itemTask = root.findViewById(R.id.item_task);
        taskBadge = itemTask.findViewById(R.id.badge);
        itemTask.setVisibility(View.GONE);

        itemVideoTask = root.findViewById(R.id.item_vedio_task);
        videoTaskBadge = itemVideoTask.findViewById(R.id.badge);

        itemScoreShop = root.findViewById(R.id.item_score_web_shop);

        itemMessage = root.findViewById(R.id.item_message);
        messageBadge = itemMessage.findViewById(R.id.red_badge);

        itemReadingHistory = root.findViewById(R.id.item_reading_history);

        itemGene = root.findViewById(R.id.item_gene);

        itemGame = root.findViewById(R.id.item_game);
        gameBadge = itemGame.findViewById(R.id.badge);

        itemPopular = root.findViewById(R.id.item_popular);
        popularBadge = itemPopular.findViewById(R.id.badge);
        popularValue = itemPopular.findViewById(R.id.textViewButton);

        settingBadge = root.findViewById(R.id.setting_badge);
        dayNightText = root.findViewById(R.id.text_day_night);
        dayNightIcon = root.findViewById(R.id.icon_day_night);

        // The icon and label show the mode a tap would switch to. In night mode the day icon and
        // day label appear, and the other way round. onClick keeps the same pairing after each
        // toggle.
        boolean isNightMode = PreferenceUtils.isNightMode();
        dayNightIcon.setImageResource(isNightMode ? R.drawable.icon_day : R.drawable.icon_night);
        dayNightText.setText(isNightMode ? dayModeText : nightModeText);

        // Every view registered below routes into onClick, which tells them apart by id.
        // accountButton and memberButton share the id textViewButton, so onClick separates them by
        // their parent.
        checkInView.setOnClickListener(this);
        enterSpaceIcon.setOnClickListener(this);
        levelView.setOnClickListener(this);
        itemScoreShop.setOnClickListener(this);
        itemTask.setOnClickListener(this);
        itemVideoTask.setOnClickListener(this);
        itemReadingHistory.setOnClickListener(this);
        itemMyAccount.setOnClickListener(this);
        itemMyMember.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        itemMessage.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        memberButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        itemGene.setOnClickListener(this);
        itemGame.setOnClickListener(this);
        itemTicket.setOnClickListener(this);
        itemPopular.setOnClickListener(this);
        root.findViewById(R.id.icon_settting).setOnClickListener(this);
        root.findViewById(R.id.setting_text).setOnClickListener(this);
        root.findViewById(R.id.icon_welfare_exchange).setOnClickListener(this);
        root.findViewById(R.id.text_welfare_exchange).setOnClickListener(this);
        dayNightIcon.setOnClickListener(this);
        dayNightText.setOnClickListener(this);
        freeGetMemberButton.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
    }

    /**
     * Fills each row's icon, title, subtitle and action button through bindItem. The member and
     * ticket subtitles and the account button and subtitle are later overwritten by applyUserInfo.
     */
    private void setupItems() {
        bindItem(itemMyAccount, R.drawable.user_info_myaccount, R.string.user_info_my_account,
                activity.getString(R.string.user_info_my_account_sub), R.string.user_info_my_account_charge,
                R.drawable.user_info_my_account_button_bg, Color.parseColor("#FA4856"));
        bindItem(itemMyMember, R.drawable.user_info_mymember, R.string.user_info_my_Member, "",
                R.string.user_info_my_member_see, R.drawable.user_info_my_member_button_bg, Color.parseColor("#563300"));
        // A -1 action resource hides the button, and the two arguments after it then go unused.
        bindItem(itemPopular, R.drawable.user_info_popular, R.string.user_info_popular,
                "", -1, -1, -1);
        bindItem(itemTicket, R.drawable.user_info_vote, R.string.user_info_ticket,
                "会员可额外获得3张", -1, -1, -1);
        bindItem(itemTask, R.drawable.user_info_task, R.string.user_info_task, null,
                -1, -1, -1);
        bindItem(itemScoreShop, R.drawable.user_info_score, R.string.user_info_score, null,
                -1, -1, -1);
        bindItem(itemMessage, R.drawable.user_info_message, R.string.user_info_message, null,
                -1, -1, -1);
        // The video task row reuses the task icon and title but, unlike itemTask, keeps an action
        // label.
        bindItem(itemVideoTask, R.drawable.user_info_task, R.string.user_info_task, null,
                R.string.user_info_task_get_member, R.drawable.pop_message_background, Color.parseColor("#999999"));
        bindItem(itemReadingHistory, R.drawable.user_info_reading_history, R.string.user_info_reading_history,
                null, -1, -1, -1);
        bindItem(itemGene, R.drawable.user_info_my_gene, R.string.user_info_my_gene, null,
                -1, -1, -1);
        bindItem(itemGame, R.drawable.user_info_my_game, R.string.user_info_my_game, null,
                -1, -1, -1);
    }

    /**
     * Restores badge visibility from preferences during construction. Only the task, setting and
     * message badges count toward the host's summary badge; the game, video task and popular
     * badges are left out. The check reads visibility after the update calls, so it must come
     * after them.
     */
    private void setupBadges() {
        updateTaskBadge();
        updateSettingBadge();
        updateMessageBadge();
        updateGameBadge();
        updateVideoTaskBadge();

        boolean hasAnyBadge = taskBadge.getVisibility() == View.VISIBLE
                || settingBadge.getVisibility() == View.VISIBLE
                || messageBadge.getVisibility() == View.VISIBLE;
        listener.setBadgeVisibility(hasAnyBadge ? View.VISIBLE : View.GONE);
    }

    /**
     * The key defaults to true, so the badge shows until the game row is tapped once; onClick then
     * writes false.
     */
    public void updateGameBadge(){
        boolean isShowGameBadge = PreferenceUtils.getBoolean("isShowGameBadge", true);
        if (isShowGameBadge) {
            gameBadge.setVisibility(View.VISIBLE);
        } else {
            gameBadge.setVisibility(View.GONE);
        }

    }

    /**
     * Same pattern as the game badge: the image is always the new-item drawable, and it shows
     * until the video task row is first tapped.
     */
    private void updateVideoTaskBadge(){
        videoTaskBadge.setImageResource(R.drawable.task_new);
        boolean isShowTaskbadge = PreferenceUtils.getBoolean("isShowTaskVideoBadge", true);
        videoTaskBadge.setVisibility(isShowTaskbadge ? View.VISIBLE : View.GONE);
    }

    private void updateTaskBadge() {
        // When no versionName is stored, the new-item flag is forced to false and showTaskBadge is
        // not called, so the badge keeps its current visibility unless the red-dot check below
        // shows it.
        String versionName = PreferenceUtils.getString("versionName");
        if (!TextUtils.isEmpty(versionName)) {
            boolean isShowBadge = PreferenceUtils.getBoolean("user_info_task_new_badge", true);
            showTaskBadge(isShowBadge, R.drawable.task_new);
        } else {
            PreferenceUtils.putBoolean("user_info_task_new_badge", false);
        }

        // A missing timestamp reads as -1, one millisecond before the epoch, which falls in a year
        // earlier than now. The first run therefore always passes the date test.
        long lastShowBadge = PreferenceUtils.getLong("user_info_task_dot_badge", -1);
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastShowBadge);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(now);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Show the red dot at most once per calendar day
        if (now > lastShowBadge && (currentYear > lastYear || currentDay > lastDay)
                && taskBadge.getVisibility() == View.GONE) {
            showTaskBadge(true, R.drawable.red_dot);
            // Storing the current time is what limits the dot to once per day.
            PreferenceUtils.putLong("user_info_task_dot_badge", now);
        }
    }

    /**
     * Sets the image even when hiding, so the next show uses whatever drawable was given last.
     */
    public void showTaskBadge(boolean visible, @DrawableRes int drawableRes){
        taskBadge.setImageResource(drawableRes);
        taskBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only ever turns the badge on; onClick hides it when settings are opened. The flag is also
     * copied into SP under a second key.
     */
    private void updateSettingBadge() {
        if (PreferenceUtils.getBoolean("isShowNewVersionBadge", false)) {
            SP.INSTANCE.setValue("IS_SHOW_SETTING_NEW_VERSION_ICON", true);
            settingBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the setting badge, this only shows the badge. applyMessageStatus and onClick hide it
     * with INVISIBLE, which keeps its space in the layout.
     */
    private void updateMessageBadge() {
        messageBadge.setImageResource(R.drawable.red_dot);
        if (PreferenceUtils.getBoolean("isShowMessageBadge", false)) {
            messageBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Driven by the new-income flag on every applyUserInfo, so a later reply can hide the badge
     * again after a click.
     */
    private void updatePopularBadge(boolean show){
        popularBadge.setImageResource(R.drawable.red_dot);
        if (show) {
            popularBadge.setVisibility(View.VISIBLE);
        } else {
            popularBadge.setVisibility(View.GONE);
        }
    }


    /**
     * Forced but not immediate. Within 60 s of the last scheduling it runs after 1000 ms;
     * otherwise it runs at once.
     */
    public void requestRefresh() {
        scheduleRefresh(true, false);
    }

    /**
     * Works because every post uses the one refreshRunnable on userInfoRoot. The membership expiry
     * timer lives on another Handler and is not touched here.
     */
    public void cancelRefresh() {
        userInfoRoot.removeCallbacks(refreshRunnable);
    }

    /**
     * Same as refreshNow(true): it posts with no delay, whatever the throttle says.
     */
    public void refresh() {
        refreshNow(true);
    }

    /**
     * Both cache files are read on an IO thread. The fields are assigned on the main thread, and
     * only while no response has set them yet. Views are updated there too. A missing cache is replaced by an empty model, so
     * later reads of these fields need not check for null.
     */
    private void loadLocalCache() {
        Observable.create(emitter -> {
            // Both reads go into one emission, so the main-thread handler sees them together and
            // decides each field separately.
            Object[] cached = new Object[2];
            cached[0] = CacheUtil.readObject(StoragePaths.dataDir, "user_info_tag", UserInfoModel.class);
            cached[1] = CacheUtil.readObject(StoragePaths.dataDir, "user_extra_info_tag", UserExtraInfoModel.class);
            emitter.onNext(cached);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    Object[] cached = (Object[]) value;
                    // A fetchUserInfo reply may already have set the field; in that case the
                    // cached copy is dropped.
                    if (userInfo == null) {
                        // On a miss, an empty model is stored but not applied, so the views keep
                        // their layout defaults until a reply arrives.
                        if (cached[0] == null) {
                            userInfo = new UserInfoModel();
                        } else {
                            userInfo = (UserInfoModel) cached[0];
                            applyUserInfo(userInfo);
                        }
                    }
                    if (userExtraInfo == null) {
                        if (cached[1] == null) {
                            userExtraInfo = new UserExtraInfoModel();
                        } else {
                            userExtraInfo = (UserExtraInfoModel) cached[1];
                            applyUserExtraInfo(userExtraInfo);
                        }
                    }
                });
    }

    /**
     * Static, so it works without a panel instance. It writes null under the same two tags that
     * loadLocalCache reads and the fetch handlers write.
     */
    public static void clearCachedUserInfo() {
        CacheUtil.saveObject(null, StoragePaths.dataDir, "user_info_tag");
        CacheUtil.saveObject(null, StoragePaths.dataDir, "user_extra_info_tag");
    }

    /**
     * With force false, the 60 s throttle applies and a call within it is dropped. immediate is
     * always true on this path.
     */
    public void refreshNow(boolean force) {
        scheduleRefresh(force, true);
    }

    /**
     * lastRefreshTime starts at 0, so the first call never counts as recent. Example: a call 30000
     * ms after the last one. Unforced, it is dropped. Forced with immediate false, it runs
     * after 1000 ms. Forced with immediate true, it runs at once. Posts are not merged, and
     * the time recorded is when the refresh was scheduled, not when it ran.
     */
    public void scheduleRefresh(boolean force, boolean immediate) {
        long now = System.currentTimeMillis();
        if (!force && now - lastRefreshTime < refreshIntervalMs) {
            return;
        }
        // An unforced call that passed the check above has waited at least 60 s, so its delay is
        // always 0. Only a forced, non-immediate call can get the 1000 ms delay.
        long delayMillis = !immediate && now - lastRefreshTime < refreshIntervalMs ? 1000 : 0;
        userInfoRoot.postDelayed(refreshRunnable, delayMillis);
        lastRefreshTime = now;
    }

    /**
     * The ComponentManager refresh at the end runs right after subscribing, so it is not ordered
     * after this reply.
     */
    private void fetchUserInfo() {
        ApiClient.getInstance().create(UserSpaceApi.class)
                .getUserSpaceFirst()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleUserInfo((UserInfoModel) o);
                    }

                    protected void handleUserInfo(UserInfoModel data) {
                        // The field is set before applyUserInfo because that method reads
                        // this.userInfo for the member button label and the avatar placeholder.
                        // The reply also arms the expiry timer and is cached for the next start.
                        userInfo = data;
                        scheduleMemberExpiry(data);
                        applyUserInfo(data);
                        CacheUtil.saveObject(data, StoragePaths.dataDir, "user_info_tag");
                        // When that setting flag is set, the stored tab index is left alone;
                        // otherwise the server's index replaces it.
                        if (!SP.INSTANCE.getBooleanValue("setting_is_enter_bookshelf")) {
                            PreferenceUtils.putInt("themainposition", data.getTabIndex());
                        }
                    }
                });
        ComponentManager.getInstance().refresh();
    }

    private void fetchUserExtraInfo() {
        ApiClient.getInstance().create(UserSpaceApi.class)
                .getUserSpaceSecond()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleUserExtraInfo((UserExtraInfoModel) o);
                    }

                    protected void handleUserExtraInfo(UserExtraInfoModel data) {
                        // Runs before the field is replaced, since it compares the previous model
                        // with the new one.
                        checkGrowUpDialog(data);
                        userExtraInfo = data;
                        applyUserExtraInfo(data);
                        CacheUtil.saveObject(data, StoragePaths.dataDir, "user_extra_info_tag");
                    }
                });
    }

    /**
     * The third reply carries the notice and many switches. It is not cached to disk, so the
     * notice and its URL stay unset until the first reply.
     */
    private void fetchThirdInfo() {
        ApiClient.getInstance().create(UserSpaceApi.class)
                .getUserSpaceThird()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleThirdInfo((UserInfoThirdModel) o);
                    }

                    protected void handleThirdInfo(UserInfoThirdModel data) {
                        applyThirdInfo(data);
                    }
                });
    }

    /**
     * The fourth reply only drives the message badge.
     */
    private void fetchFourthInfo() {
        ApiClient.getInstance().create(UserSpaceApi.class)
                .getUserSpaceFourth()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleFourthInfo((UserInfoFourthModel) o);
                    }

                    protected void handleFourthInfo(UserInfoFourthModel data) {
                        applyMessageStatus(data);
                    }
                });
    }

    // Reloads the user info once the membership has expired
    private void scheduleMemberExpiry(UserInfoModel data) {
        if (data == null) {
            return;
        }
        // Only an active membership, value 1, arms the timer.
        if (data.getIsMember() != 1) {
            return;
        }
        // Both times come from the same reply, so the device clock does not affect the delay.
        // Example: expire 900000 and current 300000 give a refetch after 600000 ms. An expiry
        // already in the past returns before the removal below, so an earlier timer stays armed.
        long remainingMs = data.getExpireTime() - data.getCurrentTime();
        if (remainingMs < 0) {
            return;
        }
        // new Handler() binds to the Looper of the calling thread, here the one running the reply
        // handler.
        if (handler == null) {
            handler = new Handler();
        }
        // Clears any earlier timer, so repeated replies leave a single pending refetch.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::refreshAfterExpiry, remainingMs);
    }

    /**
     * Refetches only the first profile call. Its reply runs scheduleMemberExpiry again, which
     * stops arming once the member flag is no longer 1.
     */
    private void refreshAfterExpiry() {
        fetchUserInfo();
    }

    /**
     * Pushes the profile into the shared UserManager first, then redraws the header, member block,
     * rows and avatar. Member value 1 is treated as active and 0 as none; other values fall into
     * the expired branches. Callers must set this.userInfo first, since parts of the method read
     * the field.
     */
    private void applyUserInfo(UserInfoModel userInfo) {
        if (userInfo == null) {
            return;
        }

        UserManager userManager = ApplicationData.instance.getDataManager();
        userManager.setIsExperienced(userInfo.getIsExperienced());
        userManager.setIsMember(userInfo.getIsMember());
        userManager.setDiscount((float) userInfo.getDiscount());
        userManager.setFreeMemberHours(userInfo.getFreeMemberHours());
        EventBus.getDefault().post("event_bind_login_refresh");
        userManager.setExpireTime(userInfo.getExpireTime());

        boolean isLogin = userInfo.isLogin();
        userManager.setLogin(isLogin);
        String firstRechargeMsg = userInfo.getFirstRechargeMsg();


        enterSpaceIcon.setImageResource(userInfo.getIsMember() == 1 ? R.drawable.icon_enter_member : R.drawable.icon_enter);
        userNameView.setVisibility(View.VISIBLE);
        userNameView.setTextColor(Color.parseColor(userInfo.getIsMember() == 1 ? "#382E37" : "#953A00"));
        // Logged-out users see the visitor nickname from the same reply.
        userNameView.setText(isLogin ? userInfo.getNickName() : userInfo.getVisitorNickName());
        loginButton.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        memberMarkIcon.setVisibility(userInfo.getIsMember() == 1 ? View.VISIBLE : View.GONE);
        memberFlag.setVisibility(userInfo.getIsMember() == 1 ? View.VISIBLE : View.GONE);

        // Reads the field, not the parameter. Any value other than 0 shows the renew label.
        memberButton.setText(this.userInfo.getIsMember() == 0
                ? R.string.user_info_my_member_see : R.string.user_info_my_member_renew);
        accountButton.setText(firstRechargeMsg);
        accountSubtitle.setText(userInfo.getTaDouAndTaQuan());

        // Three states: 0 hides the subtitle, 1 shows the end date, and any other value shows the
        // fixed expired text without changing visibility.
        if (userInfo.getIsMember() == 0) {
            memberSubtitle.setVisibility(View.GONE);
        } else if (userInfo.getIsMember() == 1) {
            memberSubtitle.setVisibility(View.VISIBLE);
            // The expire time is passed as a long, which SimpleDateFormat treats as epoch
            // milliseconds. The dashes of the yyyy-MM-dd pattern are then turned into dots.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String expireTime = sdf.format(userInfo.getExpireTime());
            memberSubtitle.setText(expireTime.replace("-", ".") + "到期");
        } else {
            memberSubtitle.setText("已过期");
        }

        levelView.setText(userInfo.getGrowUpLevString());
        ticketSubtitle.setText(userInfo.getUserVoteMessage());
        // The ticket and popular values are restyled on every call, not only the first.
        setTicketValue(userInfo.getUserHadVoteCount());
        setPopularValue(userInfo.getRemainPrestige());
        updatePopularBadge(userInfo.getHasNewPrestigeIncome());



        // The header, member layout and status icon and colours below all switch on the same
        // member flag, 1 against everything else.
        headerBackground.setBackgroundResource(
                userInfo.getIsMember() == 1
                        ? R.drawable.user_info_member_header_bg
                        : R.drawable.user_info_header_bg);

        memberLayout.setBackgroundResource(
                userInfo.getIsMember() == 1
                        ? R.drawable.user_info_layout_member_bg
                        : R.drawable.user_info_layout_nonmember_bg);

        memberStatusView.setCompoundDrawablesWithIntrinsicBounds(
                userInfo.getIsMember() == 1
                        ? this.activity.getResources().getDrawable(R.drawable.user_layout_member_status)
                        : this.activity.getResources().getDrawable(R.drawable.user_layout_nonmember_status),
                null, null, null);

        memberStatusView.setTextColor(Color.parseColor(userInfo.getIsMember() == 1 ? "#FCC66F" : "#352A34"));
        memberMarkView.setTextColor(Color.parseColor(userInfo.getIsMember() == 1 ? "#99FCC66F" : "#99352A34"));

        // The conditions are checked in order, so the free-claim offer, isMemberShip 1, wins over
        // every member state. After it: no membership, or an expired one never purchased, gets the
        // open offer; an active one gets renew in member colours; an expired, purchased one gets
        // renew in non-member colours. Any other mix leaves the button and mark text as they were.
        if (userInfo.getIsMemberShip() == 1) {
            freeGetMemberButton.setText("免费领取");
            freeGetMemberButton.setTextColor(Color.parseColor("#FED899"));
            freeGetMemberButton.setBackground(
                    activity.getResources().getDrawable(R.drawable.user_layout_nonmember_but_bg));
            memberMarkView.setText(userInfo.getFreeMemberContent());
        } else if (userInfo.getIsMember() == 0 || (userInfo.getIsMember() == 2 && userInfo.getIsPurchased() == 0)) {
            freeGetMemberButton.setText("立即开通");
            freeGetMemberButton.setTextColor(Color.parseColor("#FED899"));
            freeGetMemberButton.setBackground(
                    activity.getResources().getDrawable(R.drawable.user_layout_nonmember_but_bg));
            memberMarkView.setText("开通会员享受6大特权");
        } else if (userInfo.getIsMember() == 1) {
            freeGetMemberButton.setText("去续费");
            freeGetMemberButton.setTextColor(Color.parseColor("#2F232D"));
            freeGetMemberButton.setBackground(
                    activity.getResources().getDrawable(R.drawable.user_layout_member_but_bg));
            memberMarkView.setText(userInfo.getExpiredDateStr());
        } else if (userInfo.getIsMember() == 2 && userInfo.getIsPurchased() == 1) {
            freeGetMemberButton.setText("去续费");
            freeGetMemberButton.setTextColor(Color.parseColor("#FED899"));
            freeGetMemberButton.setBackground(
                    activity.getResources().getDrawable(R.drawable.user_layout_nonmember_but_bg));
            memberMarkView.setText("已到期，续费后享受6大会员特权");
        }



        // The avatar is loaded with Glide only for logged-in users and only while the activity is
        // not finishing. The placeholder depends on the member flag of the field.
        int defaultAvatarRes = R.drawable.user_space_unlogin_icon;
        if (isLogin) {
            if (activity != null && !activity.isFinishing()) {
                Glide.with(activity)
                        .load(userInfo.getUserImage())
                        .placeholder(this.userInfo.getIsMember() == 1
                                ? R.drawable.user_space_login_icon
                                : defaultAvatarRes)
                        .dontAnimate()
                        .into(avatarView);
            }
        } else {
            avatarView.setImageResource(R.drawable.user_space_unlogin_icon);
        }
        // Both events go out on every apply, including an apply from the disk cache. Logged-out
        // users send the literal "image" in place of an image URL.
        EventBus.getDefault().post(new EventMessage(0x5001, isLogin ? userInfo.getUserImage() : "image"));
        EventBus.getDefault().post("event_read_get_member");
    }

    private void applyUserExtraInfo(UserExtraInfoModel extraInfo) {
        if (extraInfo == null) {
            return;
        }

        extraInfo.isLogin();
    }

    /**
     * Copies the ad timing and style settings into UserManager. A null manager or a null reply
     * leaves the old values.
     */
    private void fetchAdvertConfig() {
        ApiClient.getInstance().create(AdvertConfigApi.class)
                .getAdvertConfig()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(final Object o) {
                        handleAdvertConfig((AdvertConfigInfo) o);
                    }

                    protected void handleAdvertConfig(AdvertConfigInfo advertConfigInfo) {
                        UserManager userManager = ApplicationData.instance.getDataManager();
                        if (userManager == null || advertConfigInfo == null) {
                            return;
                        }

                        userManager.setInterval(advertConfigInfo.getInterval());
                        userManager.setNotAdTime(advertConfigInfo.getNotAdTime());
                        userManager.setShowTime(advertConfigInfo.getShowTime());
                        userManager.setReaderStyle(advertConfigInfo.getReaderStyle());
                        userManager.setIsCsjOrGdt(advertConfigInfo.getIsCsjOrGdt());
                        userManager.setReaderVideoIsShow(advertConfigInfo.getReaderVideoIsShow());
                        userManager.setScreenRemainWidgets(advertConfigInfo.getScreenRemainWidgets());
                        userManager.setChapterRemainWidgets(advertConfigInfo.getChapterRemainWidgets());
                        userManager.setInsertRemainWidgets(advertConfigInfo.getInsertRemainWidgets());
                        // An empty or missing platform switch list keeps the previous switches.
                        if (!CommonUtils.isEmpty(advertConfigInfo.getPlatformSwitchList())) {
                            TDAdvertPlatformSwitch.updatePlatfromSwitch(advertConfigInfo.getPlatformSwitchList());
                        }
                    }
                });
    }

    /**
     * Compares the stored model with the new reply before the field is replaced. It acts only when
     * both are logged in, have the same user id, the level rose and the server flag is 1. It
     * returns early while the field is still null, for instance when the reply arrives before the
     * cache load.
     */
    private void checkGrowUpDialog(UserExtraInfoModel data) {
        if (data == null || userExtraInfo == null) {
            return;
        }
        // Example: stored level 3, new level 4, same user, flag 1, so the listener receives "4".
        // The same level or a different user id sends nothing.
        if (userExtraInfo.isLogin() && data.isLogin() && userExtraInfo.getUserId() == data.getUserId()
                && userExtraInfo.getGrowUpLev() < data.getGrowUpLev() &&
                data.getShowGrowDialog() == 1) {
            listener.setPopularValue("" + data.getGrowUpLev());
        }
    }

    /**
     * Keeps the notice URL for onClick and writes two flags to SP. The notice row is shown only
     * when the reply asks for it, but its text is set either way.
     */
    private void applyThirdInfo(UserInfoThirdModel data) {
        if (data == null) {
            return;
        }
        SP.INSTANCE.setValue("isNewRnking", data.isNewUserZhuishu());
        noticeUrl = data.getNoticeUrl();
        noticeView.setVisibility(data.isShowNotice() ? View.VISIBLE : View.GONE);
        noticeView.setText(data.getNotice());
        SP.INSTANCE.setValue("switch_report", data.getReportSwitch());
        applyAdvertSwitches(data);
    }

    /**
     * UserManager may be null here; the game row update still runs and makes its own null checks.
     */
    private void applyAdvertSwitches(UserInfoThirdModel data) {
        UserManager userManager = ApplicationData.instance.getDataManager();
        if (userManager != null) {
            userManager.setThirdAdSwitch(data.isThirdAdSwitch());
            userManager.setReaderPageAdFreq(data.getReaderPageAdFreq());
            userManager.setReaderPageAdStyle(data.getReaderPageAdStyle());
            userManager.setReaderPageAdSource(data.getReaderPageAdSource());
            userManager.setReaderPageAdTime(data.getReaderPageAdTime());
            userManager.setReaderChapterAdFreq(data.getReaderChapterAdFreq());
            userManager.setReaderChapterAdSource(data.getReaderChapterAdSource());
            userManager.setSpecifyUser(data.isSpecifyUser());
            userManager.setStartSwitch(data.getStartSwitch());
            userManager.setBookDetailsSwitch(data.getBookDetailsSwitch());
            userManager.setReaderSwitch(data.getReaderSwitch());
            userManager.setIncentiveVedioAdvertInfo(data.getIncentiveVedioAdvertInfo());
            userManager.setIncentiveVedioAdvertInfo2(data.getIncentiveVedioAdvertInfo2());
            userManager.setGameCenterSwitch(data.getGameCenterSwitch());
            userManager.setFreeDownLoadSwitch(data.getFreeDownLoadSwitch());
        }
        updateGameCenterVisibility();
    }

    /**
     * Example: server time 5000 and stored stamp 4000 show the badge. After the message row is
     * tapped the stamp becomes 5000, so the same server value then hides it. A server value of 0
     * always hides it. The stored flag keeps updateMessageBadge consistent on the next start.
     */
    private void applyMessageStatus(UserInfoFourthModel data) {
        if (data == null) {
            return;
        }
        lastUnreadMessageTime = data.getLastUnreadMessageTime();
        long latestStamp = PreferenceUtils.getLong("latestMessageStamp", 0);
        if (lastUnreadMessageTime != 0 && lastUnreadMessageTime > latestStamp) {
            PreferenceUtils.putBoolean("isShowMessageBadge", true);
            messageBadge.setVisibility(View.VISIBLE);
            // The host's summary badge is only turned on from here, never off.
            if (!listener.isMessageBadgeShown()) {
                listener.setBadgeVisibility(View.VISIBLE);
            }
        } else {
            PreferenceUtils.putBoolean("isShowMessageBadge", false);
            messageBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forces visibility and style every time before setting the text, so the row looks the same
     * whichever reply set it.
     */
    private void setPopularValue(String value){
        popularValue.setVisibility(View.VISIBLE);
        popularValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        popularValue.setTextColor(activity.getResources().getColor(R.color.vote_view_userinfo_num));
        popularValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        popularValue.setText(value);
    }

    private void setTicketValue(String value){
        ticketButton.setVisibility(View.VISIBLE);
        ticketButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ticketButton.setTextColor(activity.getResources().getColor(R.color.vote_view_userinfo_num));
        SpannableString spannableString = new SpannableString(value);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FA4856"));
        // The colour span covers the whole string.
        spannableString.setSpan(colorSpan, 0, spannableString.length(), 0);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(2.0f);
        // The size span ends one character short, so the last character keeps normal size.
        // Example: a four-character value draws its first three characters at double size and the
        // last at normal size, all in the same colour.
        spannableString.setSpan(relativeSizeSpan, 0, spannableString.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ticketButton.setText(spannableString);
    }

    /**
     * Reads the gameCenterSwitch stored by applyAdvertSwitches; only the value 1 shows the game
     * row.
     */
    private void updateGameCenterVisibility() {
        if (itemGame == null || ApplicationData.instance == null
                || ApplicationData.instance.getDataManager() == null) {
            return;
        }
        boolean show = ApplicationData.instance.getDataManager().getGameCenterSwitch() == 1;
        itemGame.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty string before any profile is set.
     */
    public String getUserImage() {
        if (userInfo != null) {
            return userInfo.getUserImage();
        }
        return "";
    }

    /**
     * Looks up the four children by ids shared across rows. Passing a null subtitle shows nothing,
     * the same as an empty string.
     */
    private void bindItem(View itemView, int iconRes, int titleRes, String subtitle,
                          int actionRes, int actionBgRes, int actionColor) {
        ImageView icon = itemView.findViewById(R.id.imageViewIcon);
        TextView title = itemView.findViewById(R.id.textViewTitle);
        TextView sub = itemView.findViewById(R.id.textViewSubTitle);
        TextView button = itemView.findViewById(R.id.textViewButton);

        icon.setImageResource(iconRes);
        title.setText(titleRes);
        sub.setText(subtitle);
        // -1 means no action: the button is hidden, and actionBgRes and actionColor are ignored.
        if (-1 == actionRes) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(actionRes);
            button.setBackgroundResource(actionBgRes);
            button.setTextColor(actionColor);
        }
    }

    /**
     * Several ids share one case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_game:
                EventTracker.logEvent("gameCenter_personalCenter");
                // The badge is cleared and the cleared state is stored before the page opens, so
                // it stays hidden on later starts.
                if(gameBadge.getVisibility() == View.VISIBLE){
                    gameBadge.setVisibility(View.GONE);
                    PreferenceUtils.putBoolean("isShowGameBadge", false);
                }
                activity.openBrowser(Constants.GAME_CENTER_URL, 192);
                break;
            case R.id.check_in:
                EventTracker.logEvent("Personalcenter_signin");
                // Posts a refresh event before opening the check-in route. The route gets from=1
                // and a custom enter animation.
                EventBus.getDefault().post("event_update_refresh_pensoncenter");
                ARouter.getInstance()
                        .build("/activity/predilection_check_in")
                        .withInt("from", 1)
                        .withTransition(R.anim.anim_checkin_activity_show_uselayout,
                                android.R.anim.fade_out)
                        .navigation(activity);
                break;
            // The avatar, the name and the arrow all open the user space screen.
            case R.id.enter_user_space:
            case R.id.user_avatar:
            case R.id.user_name:
                EventTracker.logEvent("Personalcenter_Myspace");
                activity.startActivity(new Intent(activity, UserSpaceActivity.class));
                break;
            case R.id.item_task:
                EventTracker.logEvent("personalCenter_task");
                activity.startActivity(new Intent(activity, TaskActivity.class));
                break;
            case R.id.item_vedio_task:
                EventTracker.logEvent("personalCenter_task");
                EventTracker.reportEvent("Personalcenter_task");
                // Logs to both trackers above, then clears the video task badge and stores its
                // cleared state.
                if(videoTaskBadge.getVisibility() == View.VISIBLE){
                    videoTaskBadge.setVisibility(View.GONE);
                    PreferenceUtils.putBoolean("isShowTaskVideoBadge", false);
                }
                activity.startActivity(new Intent(activity, VideoTaskActivity.class));
                break;
            case R.id.item_score_web_shop:
                EventTracker.logEvent("Personalcenter_Exchange");
                ActionDispatcher.handleRouterUrl("/activity/credits", activity);
                break;
            case R.id.item_reading_history:
                EventTracker.logEvent("Personalcenter_readingHistory");
                Intent intent = new Intent(activity, ReadingHistoryActivity.class);
                activity.startActivity(intent);
                break;
            // Welfare exchange uses the same credits route as the score shop row but logs a
            // different event.
            case R.id.icon_welfare_exchange:
            case R.id.text_welfare_exchange:
                EventTracker.logEvent("Exchange_CdKey");
                ActionDispatcher.handleRouterUrl("/activity/credits", activity);
                break;
            case R.id.item_gene:
                activity.startActivity(new Intent(activity, ReadLikeActivity.class));
                break;
            case R.id.icon_day_night:
            case R.id.text_day_night:
                // The mode is read before toggling, and every later step uses its inverse as the
                // new mode.
                boolean oldNightModeIsOpen = PreferenceUtils.isNightMode();
                // Created on the first toggle and reused on later taps.
                if(viewOptions == null){
                    viewOptions = new ViewOptions();
                }
                if (!oldNightModeIsOpen) {
                    // Only switching night mode on writes the task flag, under a user-scoped key.
                    PreferenceUtils.putValue(PreferenceUtils.getUserKey("task_night_mode"), true);
                }
                EventTracker.logEvent(oldNightModeIsOpen ? "Personalcenter_nightoff" : "Personalcenter_nighton");
                activity.toggleDayNight();
                // Saved after the activity toggle. The reader colour profile is then set to the
                // matching light or dark name.
                PreferenceUtils.saveNightMode(!oldNightModeIsOpen);
                viewOptions.ColorProfileName.setValue(oldNightModeIsOpen ? "defaultLight" : "defaultDark");
                // Keeps the bindViews pairing: after switching to night, the day icon and day
                // label show.
                dayNightIcon.setImageResource(oldNightModeIsOpen ? R.drawable.icon_night : R.drawable.icon_day);
                dayNightText.setText(oldNightModeIsOpen ? nightModeText : dayModeText);

                break;
            case R.id.item_popular:
                // userInfo is read without a null check, so this branch expects the cache load or
                // a reply to have set it.
                activity.openBrowser(userInfo.getUserPrestigeUrl());
                popularBadge.setVisibility(View.GONE);
                break;
            case R.id.icon_settting:
            case R.id.setting_text:
                EventTracker.logEvent("Personalcenter_setting");
                // Opening settings accepts the pending update notice. The latest version is stored
                // as ignored, so onEvent will not raise the badge again for that same version.
                boolean badgeVisible = settingBadge.getVisibility() == View.VISIBLE;
                if (badgeVisible) {
                    String latestVerstion = PreferenceUtils.getString("latestVersion");
                    PreferenceUtils.putBoolean("isShowNewVersionBadge", false);
                    PreferenceUtils.putString("ignoreVersion", latestVerstion);
                    settingBadge.setVisibility(View.INVISIBLE);
                }
                activity.startActivity(new Intent(activity, TDSettingActivity.class));
                break;
           case R.id.item_my_member:
               // Appends the reading preference, isMain=false and the current time as query
               // parameters; the time makes each URL differ.
               openUrl(userInfo.getMemberCenterUrl()+"?readLike="+ ReadingPreferenceManager.getInstance().getReadLike()
                       + "&isMain=false&timestamp=" + System.currentTimeMillis());
                break;
            case R.id.item_my_account:
                EventTracker.logEvent("Personalcenter_account");
                // Nothing opens when the account URL is missing.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getAccountUrl())) {
                    openUrl(userInfo.getAccountUrl());
                }
                break;
            case R.id.textViewButton:
                // Among the registered views, only accountButton and memberButton use this id.
                // getParent must be the row itself, so the account button has to stay a direct
                // child of itemMyAccount.
                if (view.getParent() == itemMyAccount) {
                    EventTracker.logEvent("Personalcenter_recharge");
                    activity.startActivity(new Intent(activity, RechargeMainActivity.class));
                } else {
                    // Non-members get the generic members page; any other member value logs an
                    // event and opens the URL from the reply.
                    if (userInfo.getIsMember() == 0) {
                        openUrl(UrlPaths.getUserMembersUrl());
                    } else {
                        EventTracker.reportEvent("Personalcenter_kaiTongVIP");
                        openUrl(userInfo.getMemberOpenUrl());
                    }
                }
                break;
            case R.id.login_button:
                EventTracker.logEvent("Personalcenter_login");
                activity.startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.textViewLevel:
                EventTracker.logEvent("Personalcenter_Lv");
                Intent intent2 = new Intent(activity, RankActivity.class);
                activity.startActivity(intent2);
                break;
            case R.id.item_message: {
                EventTracker.logEvent("Personalcenter_message");

                // The badge is cleared only when a message URL exists and is opened.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getMessageUrl())) {
                    openUrl(userInfo.getMessageUrl());
                    if (messageBadge.getVisibility() == View.VISIBLE) {
                        messageBadge.setVisibility(View.INVISIBLE);
                        // Saving the server time makes applyMessageStatus hide the badge until a
                        // newer unread time arrives. A time of 0 is not saved.
                        if (lastUnreadMessageTime > 0) {
                            PreferenceUtils.putLong("latestMessageStamp", lastUnreadMessageTime);
                        }
                        PreferenceUtils.putBoolean("isShowMessageBadge", false);
                    }
                }
                break;
            }

            case R.id.notice:
                if (!TextUtils.isEmpty(noticeUrl)) {
                    EventTracker.logEvent("Personalcenter_announcement");
                    // BrowserLauncher gets the first chance at the URL. Only when it returns false
                    // is the URL formatted and opened in the browser. The callback does nothing.
                    if (!BrowserLauncher.handleUrl(activity, noticeUrl, new CallBackInterface() {
                        @Override
                        public Object callBack(Object o) {
                            return null;
                        }
                    })) {
                        openUrl(CommonUtils.formatUrl(noticeUrl));
                    }
                }
                break;

            case R.id.free_get_member:

                // Logged-out users go to the login tip route. For logged-in users, a free-claim
                // offer calls the claim API, a non-member without the offer opens the member page,
                // and members in state 1 or 2 log an event and open the same page.
                if (userInfo.isLogin()) {
                    if (userInfo.getIsMemberShip() == 1) {
                        ApiClient.getInstance().create(ApiService.class)
                                .getFreeMember()
                                .compose(RxSchedulers.applySchedulers())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ApiSubscriber<Object>(activity) {
                                    @Override
                                    public void onSuccess(Object o, String msg) {
                                        super.onSuccess(o, msg);
                                        // Every activity is refreshed only when the message equals
                                        // the fixed success text; the message is shown as a toast
                                        // either way.
                                        if (TextUtils.equals(msg, "领取成功")) {
                                            ActivityStack.getInstance().refreshAll();
                                        }
                                        CommonUtils.showToast(msg, false);
                                    }

                                    // Left empty; the work is done in the two-argument override
                                    // above.
                                    @Override
                                    protected void onSuccess(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e, String msg, int code, Object body) {
                                        super.onError(e, msg, code, body);

                                        // Code 211 sends the user to the login tip route and code
                                        // 101 shows the server message. Other codes get only the
                                        // base handling.
                                        if (code == 211) {
                                            ActionDispatcher.handleRouterUrl("/activity/login_tip", activity);
                                        } else if (code == 101) {
                                            CommonUtils.showToast(msg, false);
                                        }
                                    }
                                });
                    } else if (userInfo.getIsMemberShip() == 0 && userInfo.getIsMember() == 0) {
                        openUrl(userInfo.getMemberOpenUrl());
                    } else if (userInfo.getIsMember() == 1 || userInfo.getIsMember() == 2) {
                        EventTracker.reportEvent("Personalcenter_kaiTongVIP");
                        openUrl(userInfo.getMemberOpenUrl());
                    }
                } else {
                    ActionDispatcher.handleRouterUrl("/activity/login_tip", activity);
                }
                break;
            case R.id.member_layout:
                openUrl(UrlPaths.getMainUserMembersUrl());
                break;
            case R.id.item_ticket:
                EventTracker.logEvent("yinPiao_personalCenter");
                // Opens a fixed relative path, not a URL from the reply.
                this.activity.openBrowser("/android/userVotePage/");
                break;
        }
    }

    /**
     * Lets the host redraw the day/night control for a given mode without touching preferences or
     * the activity.
     */
    public void updateDayNightMode(boolean isNightMode) {
        dayNightIcon.setImageResource(isNightMode ? R.drawable.icon_night : R.drawable.icon_day);
        dayNightText.setText(isNightMode ? nightModeText : dayModeText);
    }

    private void openUrl(String url) {
        activity.openBrowser(url);
    }

    /**
     * Left and right padding follow the inset, top takes the status bar height, and bottom is
     * forced to 0.
     */
    public void applyPadding(Rect padding) {
        statusBarSpace.setPadding(padding.left, padding.top, padding.right, 0);
    }

    /**
     * Delivered on the main thread. Only id 0x3001 is handled, and its message is treated as the
     * latest version name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event.getId() == 0x3001) {
            // When nothing has been ignored yet, the installed version name is the default, so the
            // badge is raised only when the reported version differs from it.
            String ignore = PreferenceUtils.getStringOrDefault("ignoreVersion", AppExitUtils.getVersionName());
            String latest = event.getMsg();
            if (!ignore.equals(latest)) {
                PreferenceUtils.putBoolean("isShowNewVersionBadge", true);
                updateSettingBadge();
            }
            // Stored on every such event, so that opening settings can later mark it as ignored.
            PreferenceUtils.putString("latestVersion", latest);
        }
    }

    /**
     * Stops the membership expiry timer. The next reply with an active membership creates a new
     * Handler.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Callbacks to the host. setPopularValue receives the new level from checkGrowUpDialog,
     * setBadgeVisibility drives a summary badge, and isMessageBadgeShown lets applyMessageStatus
     * skip a redundant call.
     */
    public interface UserInfoPanelListener {
        void setPopularValue(String value);
        void setBadgeVisibility(int visibility);
        boolean isMessageBadgeShown();
    }

}
