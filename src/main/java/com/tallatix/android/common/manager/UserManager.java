/*
 * Reads and writes the user's account, login flag, membership state and the ad settings sent by
 * the server. Most values live in two SharedPreferences files, user_data and user_vip_state. The
 * login flag and switch-user marker go through PreferenceUtils, and the splash switch goes through
 * SP. Instances hold only parse caches for the account and the interval list, each tied to the raw
 * JSON it came from, so every instance sees the latest stored values. refreshUserInfo carries
 * server data into the login and membership setters. Many public methods are aliases that delegate
 * to a single getter or setter.
 */
package com.tallatix.android.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.api.UserSpaceApi;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户数据管理：账号与会话、登录状态、会员状态、广告配置。
 * 状态都保存在 SharedPreferences 中，重启后仍在，新建的实例读到的也是同一份。
 * 会员状态单独存于 "user_vip_state" 文件，阅读页、书籍详情页监听其中的 "user_vip_state" 键。
 * 服务器未告知之前，用户既不是会员也未登录。
 */
public class UserManager {

    private static final String TAG = "UserManager";

    /**
     * Holds the account and ad settings; membership values are kept apart in PREFS_VIP.
     */
    private static final String PREFS_USER = "user_data";
    private static final String PREFS_VIP = "user_vip_state";

    // 账号
    private static final String KEY_USER_INFO = "user_info";
    // 登录状态，H5 接口等处直接读取默认配置中的该键
    private static final String KEY_LOGIN_STATE = "isLoginState";
    // 切换账号时写入新值，广告模块据此重新获取 token
    private static final String KEY_SWITCH_USER = "switchUserAndRefreshAdvertToken";
    // 会员（PREFS_VIP）
    private static final String KEY_VIP_STATE = "user_vip_state";
    private static final String KEY_MEMBER_END_TIME = "member_end_time";
    private static final String KEY_IS_EXPERIENCED = "is_experienced";
    private static final String KEY_DISCOUNT = "discount";
    private static final String KEY_FREE_MEMBER_HOURS = "free_member_hours";
    private static final String KEY_FREE_MEMBER_STATE = "free_member_state_";
    // 广告配置
    private static final String KEY_AD_INTERVALS = "ad_intervals";
    private static final String KEY_NOT_AD_TIME = "ad_not_ad_time";
    private static final String KEY_SHOW_TIME = "ad_show_time";
    private static final String KEY_READER_STYLE = "ad_reader_style";
    private static final String KEY_CSJ_OR_GDT = "ad_is_csj_or_gdt";
    private static final String KEY_READER_VIDEO_SHOW = "ad_reader_video_is_show";
    private static final String KEY_SCREEN_WIDGETS = "ad_screen_remain_widgets";
    private static final String KEY_CHAPTER_WIDGETS = "ad_chapter_remain_widgets";
    private static final String KEY_INSERT_WIDGETS = "ad_insert_remain_widgets";
    private static final String KEY_THIRD_AD_SWITCH = "ad_third_switch";
    private static final String KEY_PAGE_AD_FREQ = "ad_reader_page_freq";
    private static final String KEY_PAGE_AD_STYLE = "ad_reader_page_style";
    private static final String KEY_PAGE_AD_SOURCE = "ad_reader_page_source";
    private static final String KEY_PAGE_AD_TIME = "ad_reader_page_time";
    private static final String KEY_CHAPTER_AD_FREQ = "ad_reader_chapter_freq";
    private static final String KEY_CHAPTER_AD_SOURCE = "ad_reader_chapter_source";
    private static final String KEY_SPECIFY_USER = "ad_specify_user";
    private static final String KEY_BOOK_DETAILS_SWITCH = "ad_book_details_switch";
    private static final String KEY_READER_SWITCH = "ad_reader_switch";
    private static final String KEY_INCENTIVE_VIDEO_INFO = "ad_incentive_video_info";
    private static final String KEY_INCENTIVE_VIDEO_INFO2 = "ad_incentive_video_info2";
    private static final String KEY_GAME_CENTER_SWITCH = "game_center_switch";
    private static final String KEY_FREE_DOWNLOAD_SWITCH = "free_download_switch";
    private static final String KEY_RED_PACKET_LIMIT = "red_packet_limit";
    // 启动页广告开关，LoadingActivity 通过 SP 读取
    private static final String KEY_SPLASH_AD_SWITCH = "splash_ad_switch";

    /**
     * Only this stored value means member; 0 and any other status do not.
     */
    private static final int MEMBER = 1;
    // 广告来源未下发
    private static final int SOURCE_UNKNOWN = -1;
    /**
     * Seconds used when the stored banner refresh time is unset or not positive.
     */
    private static final int DEFAULT_BANNER_INTERVAL = 45;
    /**
     * Returned as text when no free-of-ads time was saved.
     */
    private static final String DEFAULT_NOT_AD_TIME = "20";

    /**
     * Type tokens keep the element type for Gson, which a plain List.class would lose to erasure.
     */
    private static final Type INTERVAL_LIST_TYPE = new TypeToken<List<AdvertConfigInfo.AdvertInterval>>() {
    }.getType();
    private static final Type WIDGET_LIST_TYPE = new TypeToken<List<AdvertConfigInfo.RemainWidget>>() {
    }.getType();

    private final Gson mGson = new Gson();

    // 解析结果按原始 json 缓存
    private String mUserJson;
    /**
     * Parsed account, valid while the stored JSON equals mUserJson; read and replaced only inside
     * synchronized methods.
     */
    private UserInfo mUserInfo;
    /**
     * Same scheme for the interval list; setInterval nulls mIntervals to force a reparse.
     */
    private String mIntervalsJson;
    private List<AdvertConfigInfo.AdvertInterval> mIntervals;

    /**
     * Each instance has its own caches, but every read checks them against the stored JSON, so
     * instances do not drift apart.
     */
    public UserManager() {
    }

    private static Context getContext() {
        return ApplicationData.globalContext != null ? ApplicationData.globalContext : ApplicationData.instance;
    }

    /**
     * Looked up on each call; Android hands back the same preferences object for a given file
     * name.
     */
    private SharedPreferences getUserPrefs() {
        return getContext().getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
    }

    private SharedPreferences getVipPrefs() {
        return getContext().getSharedPreferences(PREFS_VIP, Context.MODE_PRIVATE);
    }

    /**
     * 启动时在后台线程调用：读出保存的账号和会员状态
     */
    public void prepare() {
        // Reading here parses the account JSON into the cache and loads both preference files off
        // the main thread.
        UserInfo user = getUserInfo();
        Logger.info(TAG, "prepare user: " + user.getUsername() + ", login: " + isLogin() + ", member: " + isMember());
    }

    // ---------------- 账号 ----------------

    /**
     * 保存的账号；没有时返回空账号（用户名为空即视为未登记）
     */
    public synchronized UserInfo getUserInfo() {
        String json = getUserPrefs().getString(KEY_USER_INFO, null);
        // Reparses when nothing is cached or the stored JSON differs from what was parsed, which
        // also picks up writes made through another instance.
        if (mUserInfo == null || !TextUtils.equals(json, mUserJson)) {
            UserInfo user = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    user = mGson.fromJson(json, UserInfo.class);
                } catch (Exception e) {
                    Logger.error(TAG, "Parse user info error: " + e.getMessage());
                }
            }
            // Missing, empty or unparsable JSON yields an empty UserInfo, so the result is never
            // null. The cached object itself is returned, so changes made to it are seen by later
            // callers until the stored JSON changes.
            mUserInfo = user != null ? user : new UserInfo();
            mUserJson = json;
        }
        return mUserInfo;
    }

    public UserInfo getUser() {
        return getUserInfo();
    }

    /**
     * 保存账号。换了账号时清掉上一个账号的会员状态，并通知广告模块刷新 token
     */
    public synchronized void saveUserInfo(UserInfo user) {
        if (user == null) {
            return;
        }
        // The old name and session must be read before the write below, or getUserInfo would
        // already return the new account.
        String oldName = getUserInfo().getUsername();
        String oldSession = getUserInfo().getSessionId();
        String json = mGson.toJson(user);
        getUserPrefs().edit().putString(KEY_USER_INFO, json).apply();
        // The cache is set straight to the new object and its JSON, so the next getUserInfo does
        // not reparse.
        mUserInfo = user;
        mUserJson = json;
        // A different username, including a first save after none, counts as a switch; the same
        // name with a new session does not.
        boolean userChanged = !TextUtils.equals(oldName, user.getUsername());
        if (userChanged) {
            // Only the state, end time and trial flag are reset; discount and free hours keep
            // their values until set again.
            getVipPrefs().edit()
                    .putInt(KEY_VIP_STATE, 0)
                    .putLong(KEY_MEMBER_END_TIME, 0L)
                    .putInt(KEY_IS_EXPERIENCED, 0)
                    .apply();
        }
        // A change of user or of session alone writes a fresh random UUID, so every such change
        // stores a value different from the last one.
        if (userChanged || !TextUtils.equals(oldSession, user.getSessionId())) {
            PreferenceUtils.putString(KEY_SWITCH_USER, UUID.randomUUID().toString());
        }
    }

    public String getUserName() {
        String userName = getUserInfo().getUsername();
        return userName == null ? "" : userName;
    }

    public String getSessionId() {
        String sessionId = getUserInfo().getSessionId();
        return sessionId == null ? "" : sessionId;
    }

    /**
     * 阅读页使用的用户凭证：会话 id，没有时为 "0"
     */
    public String getUserToken() {
        String sessionId = getSessionId();
        return TextUtils.isEmpty(sessionId) ? "0" : sessionId;
    }

    /**
     * 读取用户数据中的字符串；global 为 false 时读当前账号名下的值。没有时返回空串
     */
    public String getString(String key, boolean global) {
        // Per-account keys get the username appended: key "theme" for user "u1" reads "theme_u1",
        // and with no user it reads "theme_".
        String realKey = global ? key : key + "_" + getUserName();
        String value = getUserPrefs().getString(realKey, "");
        return value == null ? "" : value;
    }

    /**
     * 从服务器重新获取用户信息并更新登录、会员状态
     */
    public void refreshUserInfo() {
        // The request runs on the IO scheduler and its result is delivered on the Android main
        // thread.
        ApiClient.getInstance().create(UserSpaceApi.class)
                .getUserSpaceFirst()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<UserInfoModel>() {
                    @Override
                    protected void onSuccess(UserInfoModel data) {
                        if (data == null) {
                            return;
                        }
                        applyUserInfo(data);
                        // Besides being applied, the whole model is stored through CacheUtil and a
                        // string event is posted on EventBus.
                        CacheUtil.saveObject(data, StoragePaths.dataDir, "user_info_tag");
                        EventBus.getDefault().post("event_update_refresh_pensoncenter");
                    }

                    @Override
                    public void onError(Throwable e, String message, int code) {
                        Logger.error(TAG, "Refresh user info error, code: " + code + ", msg: " + message);
                    }
                });
    }

    private void applyUserInfo(UserInfoModel userInfo) {
        // Each setter opens and applies its own editor, so the six values are written as separate
        // changes, and a listener on the VIP file can be called once for each change.
        setIsExperienced(userInfo.getIsExperienced());
        setIsMember(userInfo.getIsMember());
        setDiscount(userInfo.getDiscount());
        setFreeMemberHours(userInfo.getFreeMemberHours());
        setExpireTime(userInfo.getExpireTime());
        setLogin(userInfo.isLogin());
    }

    // ---------------- 登录 ----------------

    public boolean isLogin() {
        // Unset reads as false, so a fresh install counts as logged out.
        return PreferenceUtils.getBoolean(KEY_LOGIN_STATE, false);
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public void setLogin(boolean login) {
        PreferenceUtils.putBoolean(KEY_LOGIN_STATE, login);
    }

    public void setLoginState(boolean login) {
        setLogin(login);
    }

    // ---------------- 会员 ----------------

    /**
     * 服务器下发的会员标志为 1 才是会员（不在这里判断到期，到期由 getMemberEndTime 比较后刷新）
     */
    public boolean isMember() {
        // Unset reads as 0; any value other than 1, such as an expired status, counts as
        // non-member.
        return getVipPrefs().getInt(KEY_VIP_STATE, 0) == MEMBER;
    }

    public boolean isVip() {
        return isMember();
    }

    public boolean isVipUser() {
        return isMember();
    }

    public boolean isNotVip() {
        return !isMember();
    }

    /**
     * 会员免费书对当前用户是否免费
     */
    public boolean isMemberFreeBook() {
        return isMember();
    }

    /**
     * 上下翻页仅对会员开放
     */
    public boolean isVerticalFlipEnabled() {
        return isMember();
    }

    /**
     * 0 非会员，1 会员，其他值为过期等状态
     */
    public void setIsMember(int isMember) {
        // Stores the raw server value; only isMember interprets it.
        getVipPrefs().edit().putInt(KEY_VIP_STATE, isMember).apply();
    }

    public void setMemberStatus(int status) {
        setIsMember(status);
    }

    public long getMemberEndTime() {
        return getVipPrefs().getLong(KEY_MEMBER_END_TIME, 0L);
    }

    public void setExpireTime(long expireTime) {
        getVipPrefs().edit().putLong(KEY_MEMBER_END_TIME, expireTime).apply();
    }

    public void setIsExperienced(int isExperienced) {
        getVipPrefs().edit().putInt(KEY_IS_EXPERIENCED, isExperienced).apply();
    }

    public void setDiscount(float discount) {
        getVipPrefs().edit().putFloat(KEY_DISCOUNT, discount).apply();
    }

    /**
     * 新用户可领取的免费会员时长，用于领取提示文案
     */
    public void setFreeMemberHours(String freeMemberHours) {
        getVipPrefs().edit().putString(KEY_FREE_MEMBER_HOURS, freeMemberHours).apply();
    }

    public String getMemberReceiveValue() {
        // Empty when no hours were sent; storing null removes the key, which also reads as empty.
        String hours = getVipPrefs().getString(KEY_FREE_MEMBER_HOURS, "");
        return hours == null ? "" : hours;
    }

    public String getNewUserRemain() {
        return getMemberReceiveValue();
    }

    public String getNewUserRemainValue() {
        return getMemberReceiveValue();
    }

    /**
     * 免费会员领取状态，按账号保存；1 为已领取
     */
    public int getFreeMemberState() {
        // The key is the prefix plus the username, so each account has its own flag; with no
        // username, all such cases share the bare prefix key.
        return getVipPrefs().getInt(KEY_FREE_MEMBER_STATE + getUserName(), 0);
    }

    public void setFreeMemberState(int state) {
        getVipPrefs().edit().putInt(KEY_FREE_MEMBER_STATE + getUserName(), state).apply();
    }

    // ---------------- 广告配置（/ci/user/adControl） ----------------

    /**
     * 插页广告间隔，未下发时用默认间隔
     */
    public synchronized List<AdvertConfigInfo.AdvertInterval> getAdvertIntervals() {
        // Same cache check as getUserInfo: reparse only when nothing is cached or the stored JSON
        // changed.
        String json = getUserPrefs().getString(KEY_AD_INTERVALS, null);
        if (mIntervals == null || !TextUtils.equals(json, mIntervalsJson)) {
            List<AdvertConfigInfo.AdvertInterval> intervals = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    intervals = mGson.fromJson(json, INTERVAL_LIST_TYPE);
                } catch (Exception e) {
                    Logger.error(TAG, "Parse advert intervals error: " + e.getMessage());
                }
            }
            // A missing, unparsable or empty list falls back to AdvertConfigInfo's default
            // intervals.
            mIntervals = intervals != null && !intervals.isEmpty()
                    ? intervals : AdvertConfigInfo.AdvertInterval.getDefaultInterval();
            mIntervalsJson = json;
        }
        return mIntervals;
    }

    public List<AdvertConfigInfo.AdvertInterval> getInsertInterval() {
        return getAdvertIntervals();
    }

    public synchronized void setInterval(List<AdvertConfigInfo.AdvertInterval> intervals) {
        SharedPreferences.Editor editor = getUserPrefs().edit();
        // Null or empty removes the key, so the getter reverts to the defaults.
        if (intervals == null || intervals.isEmpty()) {
            editor.remove(KEY_AD_INTERVALS);
        } else {
            editor.putString(KEY_AD_INTERVALS, mGson.toJson(intervals, INTERVAL_LIST_TYPE));
        }
        editor.apply();
        // Clearing the cache forces the next getter call to reparse, even if the new JSON equals
        // the old.
        mIntervals = null;
    }

    /**
     * 点击广告后的免广告时长
     */
    public void setNotAdTime(String notAdTime) {
        putString(KEY_NOT_AD_TIME, notAdTime);
    }

    public String getLimitTimeFreeCacheTime() {
        // An unset key gives the default "20".
        String value = getUserPrefs().getString(KEY_NOT_AD_TIME, DEFAULT_NOT_AD_TIME);
        return value == null ? "" : value;
    }

    public void setShowTime(String showTime) {
        putString(KEY_SHOW_TIME, showTime);
    }

    public void setReaderStyle(int readerStyle) {
        putInt(KEY_READER_STYLE, readerStyle);
    }

    /**
     * 1 固定用广点通，0 由算法决定（用穿山甲）
     */
    public void setIsCsjOrGdt(int isCsjOrGdt) {
        putInt(KEY_CSJ_OR_GDT, isCsjOrGdt);
    }

    public boolean isCsjAdvertEnabled() {
        // Only a stored 1 disables it; unset (0) or any other value leaves it enabled.
        return getUserPrefs().getInt(KEY_CSJ_OR_GDT, 0) != 1;
    }

    /**
     * 阅读页视频图标是否显示，1 显示
     */
    public void setReaderVideoIsShow(int readerVideoIsShow) {
        putInt(KEY_READER_VIDEO_SHOW, readerVideoIsShow);
    }

    public int getVisibilityFlag() {
        return getUserPrefs().getInt(KEY_READER_VIDEO_SHOW, 0);
    }

    public void setScreenRemainWidgets(List<AdvertConfigInfo.RemainWidget> widgets) {
        putWidgets(KEY_SCREEN_WIDGETS, widgets);
    }

    public void setChapterRemainWidgets(List<AdvertConfigInfo.RemainWidget> widgets) {
        putWidgets(KEY_CHAPTER_WIDGETS, widgets);
    }

    public void setInsertRemainWidgets(List<AdvertConfigInfo.RemainWidget> widgets) {
        putWidgets(KEY_INSERT_WIDGETS, widgets);
    }

    /**
     * 翻页广告上“看视频/开通会员”的轮换
     */
    public List<AdvertConfigInfo.RemainWidget> getRemainWidgets() {
        // Null from readWidgets, meaning unset or unparsable, falls back to the defaults of a new
        // AdvertConfigInfo; an explicitly stored empty list is returned as is.
        List<AdvertConfigInfo.RemainWidget> widgets = readWidgets(KEY_SCREEN_WIDGETS);
        return widgets != null ? widgets : new AdvertConfigInfo().getScreenRemainWidgets();
    }

    public List<AdvertConfigInfo.RemainWidget> getChapterRemainWidgets() {
        List<AdvertConfigInfo.RemainWidget> widgets = readWidgets(KEY_CHAPTER_WIDGETS);
        return widgets != null ? widgets : new AdvertConfigInfo().getChapterRemainWidgets();
    }

    public List<AdvertConfigInfo.RemainWidget> getInsertRemainWidgets() {
        List<AdvertConfigInfo.RemainWidget> widgets = readWidgets(KEY_INSERT_WIDGETS);
        return widgets != null ? widgets : new AdvertConfigInfo().getInsertRemainWidgets();
    }

    public List<AdvertConfigInfo.RemainWidget> getScreenVideoVip() {
        return getRemainWidgets();
    }

    public List<AdvertConfigInfo.RemainWidget> getChapterVideoVip() {
        return getChapterRemainWidgets();
    }

    public List<AdvertConfigInfo.RemainWidget> getInsertVideoVip() {
        return getInsertRemainWidgets();
    }

    private void putWidgets(String key, List<AdvertConfigInfo.RemainWidget> widgets) {
        SharedPreferences.Editor editor = getUserPrefs().edit();
        // Only null removes the key; an empty list is stored as [] and read back as an empty list.
        if (widgets == null) {
            editor.remove(key);
        } else {
            editor.putString(key, mGson.toJson(widgets, WIDGET_LIST_TYPE));
        }
        editor.apply();
    }

    private List<AdvertConfigInfo.RemainWidget> readWidgets(String key) {
        String json = getUserPrefs().getString(key, null);
        // Unset or empty text is treated as missing, which lets the getters use their defaults.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, WIDGET_LIST_TYPE);
        } catch (Exception e) {
            Logger.error(TAG, "Parse remain widgets error: " + e.getMessage());
            return null;
        }
    }

    // ---------------- 广告开关（用户空间第三部分） ----------------

    /**
     * 广告总开关，服务器打开后才展示阅读页广告
     */
    public void setThirdAdSwitch(boolean thirdAdSwitch) {
        getUserPrefs().edit().putBoolean(KEY_THIRD_AD_SWITCH, thirdAdSwitch).apply();
    }

    public boolean isAdvertOpen() {
        // Off until the server turns it on.
        return getUserPrefs().getBoolean(KEY_THIRD_AD_SWITCH, false);
    }

    /**
     * 翻页广告频率（页/个）
     */
    public void setReaderPageAdFreq(int freq) {
        putInt(KEY_PAGE_AD_FREQ, freq);
    }

    public int getScreenInterval() {
        return getUserPrefs().getInt(KEY_PAGE_AD_FREQ, 0);
    }

    /**
     * 阅读页广告样式：1 翻页+翻章广告，其他为底部 Banner+插页广告
     */
    public void setReaderPageAdStyle(int style) {
        putInt(KEY_PAGE_AD_STYLE, style);
    }

    public boolean isChapterAdvertMode() {
        return getUserPrefs().getInt(KEY_PAGE_AD_STYLE, 0) == 1;
    }

    public boolean isPageMode() {
        return isChapterAdvertMode();
    }

    /**
     * 翻页广告来源：0 关闭，大于 0 为投放平台
     */
    public void setReaderPageAdSource(int source) {
        putInt(KEY_PAGE_AD_SOURCE, source);
    }

    public boolean isScreenAdvertClosed() {
        // An unset source reads as SOURCE_UNKNOWN (-1), which is neither closed (== 0) nor open (>
        // 0); callers have to handle that third case themselves.
        return getUserPrefs().getInt(KEY_PAGE_AD_SOURCE, SOURCE_UNKNOWN) == 0;
    }

    public boolean isScreenAdvertOpen() {
        return getUserPrefs().getInt(KEY_PAGE_AD_SOURCE, SOURCE_UNKNOWN) > 0;
    }

    public boolean isScreenAdEnabled() {
        return isScreenAdvertOpen();
    }

    /**
     * 底部 Banner 刷新间隔（秒）
     */
    public void setReaderPageAdTime(int seconds) {
        putInt(KEY_PAGE_AD_TIME, seconds);
    }

    public int getBannerInterval() {
        int seconds = getUserPrefs().getInt(KEY_PAGE_AD_TIME, 0);
        // Non-positive or unset values fall back to 45: stored 30 gives 30, stored 0 gives 45.
        return seconds > 0 ? seconds : DEFAULT_BANNER_INTERVAL;
    }

    public String getBannerAdInterval() {
        return String.valueOf(getBannerInterval());
    }

    /**
     * 翻章广告频率（章/个）
     */
    public void setReaderChapterAdFreq(int freq) {
        putInt(KEY_CHAPTER_AD_FREQ, freq);
    }

    public int getChapterAdvertInterval() {
        return getUserPrefs().getInt(KEY_CHAPTER_AD_FREQ, 0);
    }

    public int getChapterInterval() {
        return getChapterAdvertInterval();
    }

    /**
     * 翻章广告来源：0 关闭，大于 0 为投放平台
     */
    public void setReaderChapterAdSource(int source) {
        putInt(KEY_CHAPTER_AD_SOURCE, source);
    }

    public boolean isChapterAdvertClosed() {
        // Same three-way reading as the page source: -1 unset, 0 closed, above 0 open.
        return getUserPrefs().getInt(KEY_CHAPTER_AD_SOURCE, SOURCE_UNKNOWN) == 0;
    }

    public boolean isChapterAdvertOpen() {
        return getUserPrefs().getInt(KEY_CHAPTER_AD_SOURCE, SOURCE_UNKNOWN) > 0;
    }

    public void setSpecifyUser(boolean specifyUser) {
        getUserPrefs().edit().putBoolean(KEY_SPECIFY_USER, specifyUser).apply();
    }

    /**
     * 启动页广告开关，0 关闭
     */
    public void setStartSwitch(int startSwitch) {
        // Stored through SP rather than the user_data file, and no getter here reads it back.
        SP.INSTANCE.setValue(KEY_SPLASH_AD_SWITCH, startSwitch);
    }

    /**
     * 书籍详情页广告开关，1 打开
     */
    public void setBookDetailsSwitch(int bookDetailsSwitch) {
        putInt(KEY_BOOK_DETAILS_SWITCH, bookDetailsSwitch);
    }

    public boolean isBookInfoAdvertOpen() {
        // Only 1 opens it; unset reads as 0.
        return getUserPrefs().getInt(KEY_BOOK_DETAILS_SWITCH, 0) == 1;
    }

    public boolean isBookInfoAdEnabled() {
        return isBookInfoAdvertOpen();
    }

    public boolean getSettingsManager() {
        return isBookInfoAdvertOpen();
    }

    /**
     * 阅读页广告开关，1 打开
     */
    public void setReaderSwitch(int readerSwitch) {
        putInt(KEY_READER_SWITCH, readerSwitch);
    }

    public boolean isReaderAdvertOpen() {
        return getUserPrefs().getInt(KEY_READER_SWITCH, 0) == 1;
    }

    public boolean isReaderAdEnabled() {
        // Both the master switch and the reader switch must be on.
        return isAdvertOpen() && isReaderAdvertOpen();
    }

    public void setIncentiveVedioAdvertInfo(String info) {
        putString(KEY_INCENTIVE_VIDEO_INFO, info);
    }

    public void setIncentiveVedioAdvertInfo2(String info) {
        putString(KEY_INCENTIVE_VIDEO_INFO2, info);
    }

    /**
     * 游戏中心入口开关，1 显示
     */
    public void setGameCenterSwitch(int gameCenterSwitch) {
        putInt(KEY_GAME_CENTER_SWITCH, gameCenterSwitch);
    }

    public int getGameCenterSwitch() {
        return getUserPrefs().getInt(KEY_GAME_CENTER_SWITCH, 0);
    }

    public int getGameEntrance() {
        return getGameCenterSwitch();
    }

    public int getGameOpenState() {
        return getGameCenterSwitch();
    }

    public void setFreeDownLoadSwitch(int freeDownLoadSwitch) {
        putInt(KEY_FREE_DOWNLOAD_SWITCH, freeDownLoadSwitch);
    }

    /**
     * 阅读红包个数上限，-1 表示未下发
     */
    public int getRedPacketLimit() {
        return getUserPrefs().getInt(KEY_RED_PACKET_LIMIT, -1);
    }

    /**
     * Each call applies its own one-key edit; with apply the value is visible to readers of the
     * same file at once, while the disk write happens in the background.
     */
    private void putInt(String key, int value) {
        getUserPrefs().edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        getUserPrefs().edit().putString(key, value).apply();
    }
}
