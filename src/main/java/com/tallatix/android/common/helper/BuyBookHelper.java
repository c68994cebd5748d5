/*
 * Collects account, chapter, bookshelf, version update, reward and upload requests behind one
 * helper. Each public method builds an Observable from a service made by ApiClient, composes
 * RxSchedulers.applySchedulers() or its own schedulers, and subscribes a RawCallback or a
 * Callback: both add their Disposable to this instance and to the page, close the loading dialog,
 * and Callback splits the BaseResponse into code, message and data, clearing the login first on
 * 152 unless told not to. Chapter reading runs loadChapter, then toChapterResult, which writes
 * readable text to disk and the chapter table, then deliverChapter into BookActivity, with
 * subscribeAndReload and cacheFollowing starting further loads. Static state shared across
 * instances is the visitor registration lock with its waiting list, the upload client and Gson.
 */
package com.tallatix.android.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.ChapterDao;
import com.tallatix.android.common.database.ormlite.cache.PreDeleteBookDao;
import com.tallatix.android.common.download.DownloadHelper;
import com.tallatix.android.common.exception.ErrorCodeException;
import com.tallatix.android.common.helper.task.ErrorReport;
import com.tallatix.android.common.manager.DownloadStatus;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DeviceUtil;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.FileUriUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookDirectoryInfo;
import com.tallatix.android.model.BookDirectoryList;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChapterCanRead;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.GetTextInfo;
import com.tallatix.android.model.NetworkInfo;
import com.tallatix.android.model.PushBookUpdateInfo;
import com.tallatix.android.model.RegisterLoginInfo;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.model.TextResponseInfo;
import com.tallatix.android.model.UpdateInfo;
import com.tallatix.android.model.UpdateWarnInfo;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.json.FileUploadBean;
import com.tallatix.android.model.json.RankGrowthReward;
import com.tallatix.android.model.json.TaskGet;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.model.json.result.DirectoryData;
import com.tallatix.android.model.json.result.DirectoryResultInfo;
import com.tallatix.android.model.json.result.RankGrowthResultInfo;
import com.tallatix.android.model.json.result.TaskTagResult;
import com.tallatix.android.network.ActivityDisposables;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.api.ApiService;
import com.tallatix.android.network.api.BookInfoApi;
import com.tallatix.android.network.api.BookshelfSyncApi;
import com.tallatix.android.network.api.ChapterSubscribeApi;
import com.tallatix.android.network.api.DirectoryService;
import com.tallatix.android.network.api.LoginApi;
import com.tallatix.android.network.api.TaskApi;
import com.tallatix.android.network.api.UserSpaceApi;
import com.tallatix.android.network.api.WholeBookBuyApi;
import com.tallatix.android.network.header.UserAgentProvider;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.browser.BrowserUtils;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.reader.helper.DirectoryLoader;
import com.tallatix.android.ui.view.search.loading.LoadingDialog;
import com.tallatix.android.ui.view.user.RechargeMainActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 应用的通用请求帮助类：账号（游客、登录、登出、会话检查）、章节的获取/购买/缓存、整本购买、
 * 书架（加入、更新检查、同步）、版本更新、任务奖励与文件上传。
 * 每次使用新建一个实例；cancel() 取消该实例发起的全部请求，取消后不再回调。
 * 章节正文只在服务器允许阅读时保存：100 可读，125 会员章节仅对会员保存，其他状态不保存正文。
 */
public class BuyBookHelper {

    private static final String TAG = "BuyBookHelper";

    // 服务器返回码
    private static final int CODE_SUCCESS = BaseResponse.CODE_SUCCESS;
    /**
     * Readable only for members: toChapterResult saves text under this code when isMember() is
     * true and sets member free type 1 on the chapter.
     */
    private static final int CODE_MEMBER_CHAPTER = 125;
    /**
     * Not yet bought: isNotBought tests for it, requestChapter and buyChapter may subscribe and
     * reload, and toChapterResult retypes a type 0 chapter to 2.
     */
    private static final int CODE_NOT_BOUGHT = 149;
    /** 已是最后一章，阅读页打开书籍终点页 */
    private static final int CODE_BOOK_END = 121;
    /**
     * Session lost: Callback clears the login before onResponse unless it was built with
     * handleSessionLost false; checkOldUser and checkUser handle it themselves.
     */
    private static final int CODE_SESSION_LOST = 152;
    /** 请求没有到达服务器（断网、超时、解析失败） */
    private static final int CODE_NETWORK_ERROR = -1;
    /** 交给阅读页的“网络异常”状态 */
    private static final int STATUS_OFFLINE = 104;

    /** 单章订阅 */
    private static final String SUBSCRIBE_TYPE_CHAPTER = "1";
    /**
     * Sent to addTask as the response format for task rewards.
     */
    private static final String TASK_RESPONSE_TYPE = "json";

    private static final String MSG_NETWORK_ERROR = "网络异常，请检查网络后重试";
    private static final String KEY_UPLOAD_BOOK_UPDATE = "uploadBookUpdateInfo";
    private static final String KEY_AUTO_DOWNLOAD = "isautodownload";
    /**
     * Holds the date string of the last automatic check, compared with CommonUtils.getTodayDate()
     * in checkOnStart.
     */
    private static final String KEY_UPDATE_CHECK_DATE = "last_update_check_date";
    /**
     * checkUpdate sets this true when a newer version with a download URL exists and false when
     * the app is up to date; error answers and failed requests leave it as it was.
     */
    private static final String KEY_SETTING_NEW_VERSION = "IS_SHOW_SETTING_NEW_VERSION_ICON";

    /**
     * Events are posted as plain strings, so subscribers must match these exact values.
     */
    private static final String EVENT_REFRESH_PERSON_CENTER = "event_update_refresh_pensoncenter";
    private static final String EVENT_RESET_USER_INFO = "event_reset_user_info_data";
    private static final String EVENT_LOGIN_UPLOAD_READ_LIKE = "event_register_success_upload_readingprefandage";
    private static final String EVENT_BOOKSHELF_REFRESH = "event_main_bookshelfview_refresh";
    private static final String EVENT_REFRESH_DIRECTORY = "event_refresh_mydir";
    private static final String EVENT_BOOK_ORDER_RELOAD = "event_book_order_reload";

    /**
     * Shared by the directory cache, chapter JSON parsing and growth reward parsing.
     */
    private static final Gson GSON = new Gson();

    /**
     * Used only by postFile, which posts to a full URL with its own timeouts: 15 s to connect, 60
     * s to write the body, 30 s to read.
     */
    private static final OkHttpClient sUploadClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    // 游客账号注册：同一时间只注册一次，其间的调用方一起等结果
    private static final Object sVisitorLock = new Object();
    /**
     * True while a visitor registration is in flight; read and written only under sVisitorLock
     * together with sVisitorCallbacks.
     */
    private static boolean sRegisteringVisitor;
    /**
     * Callers waiting on the current registration; finishVisitor empties it and answers each with
     * the same success flag.
     */
    private static final List<LogoutCallback> sVisitorCallbacks = new ArrayList<>();

    /**
     * Every subscriber of this instance adds its Disposable here, so cancel() can stop them all.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public BuyBookHelper() {
    }

    /**
     * 取消本实例发起的全部请求
     */
    public void cancel() {
        // clear() disposes every registered request and keeps the container usable, so the same
        // instance can start new requests afterwards.
        mDisposables.clear();
    }

    // ================================================================ 账号

    /**
     * 账号密码登录，结果为 RegisterLoginInfo（100 成功，167/168 等为服务器提示）
     *
     * @param showMask "true" 时，若会从已绑定的游客账号切走，服务器先返回 171 让用户确认
     */
    public void loginWithPassword(Activity activity, String userName, String password, String showMask,
                                  final LogoutCallback callback) {
        // Like the other login variants it only builds the request; login() shows the dialog,
        // saves the account on 100 and wraps the answer in a RegisterLoginInfo.
        Observable<BaseResponse<UserInfo>> request = api(LoginApi.class).loginWithPassword(userName, password, showMask);
        login(activity, request, loginInfo -> deliver(callback, loginInfo));
    }

    /**
     * 手机验证码登录，结果为 RegisterLoginInfo（100 成功，164 验证码错误）
     */
    public void loginWithCode(Activity activity, String phone, String code, String nickName, String type, String showMask,
                              final LogoutCallback callback) {
        Observable<BaseResponse<UserInfo>> request = api(LoginApi.class).loginWithCode(phone, code, nickName, type, showMask);
        login(activity, request, loginInfo -> deliver(callback, loginInfo));
    }

    /**
     * 运营商一键登录：以网关 token 换取手机号账号，结果为 RegisterLoginInfo
     */
    public void fastLogin(Activity activity, String phoneNumber, String token, String userName, String showMask,
                          final LogoutCallback callback) {
        Observable<BaseResponse<UserInfo>> request = api(LoginApi.class).fastLogin(phoneNumber, token, userName, showMask);
        login(activity, request, loginInfo -> deliver(callback, loginInfo));
    }

    /**
     * 第三方（QQ、微信、微博）登录或绑定，结果为 RegisterLoginInfo
     *
     * @param type 绑定时为 "bind"
     */
    public void thirdPartyLogin(Activity activity, String platform, String openId, String accessToken, String nickname,
                                String avatarUrl, boolean showMask, final CallBackInterface callback, String type) {
        // showMask goes to the server as the text "true" or "false".
        Observable<BaseResponse<UserInfo>> request = api(LoginApi.class)
                .thirdPartyLogin(platform, openId, accessToken, nickname, avatarUrl, type, String.valueOf(showMask));
        login(activity, request, loginInfo -> {
            deliver(callback, loginInfo);
        });
    }

    /**
     * 发送短信验证码。回调参数为 ResponseInfo（100 已发送，163 今日次数已用完），请求失败时为 null
     */
    public void sendVerifyCode(final CallBackInterface callback, Activity activity, String phone, String userName,
                               String type, boolean showMask) {
        // Built with Callback(activity), so a 152 answer clears the login before the ResponseInfo
        // is passed on; whatever code the server sends reaches the caller.
        api(LoginApi.class).sendVerifyCode(phone, userName, type, String.valueOf(showMask))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<Object>(activity) {
                    @Override
                    void onResponse(int code, String message, Object data) {
                        deliver(callback, responseInfo(code, message));
                    }

                    @Override
                    void onFailure(Throwable e) {
                        deliver(callback, null);
                    }
                });
    }

    /**
     * 登出：通知服务器后清除本机的登录状态、会话与会员状态，回调参数为 Boolean.TRUE。
     * 会话失效（152）时也由这里清理
     */
    public void logout(Activity activity, final LogoutCallback callback) {
        // With no session there is nothing to tell the server, so local state is cleared at once.
        if (TextUtils.isEmpty(getDataManager().getSessionId())) {
            clearLogin();
            deliver(callback, Boolean.TRUE);
            return;
        }
        // No page is attached, so closing the screen does not cancel the request;
        // handleSessionLost is false because both outcomes below clear the login anyway.
        api(LoginApi.class).logout()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<Object>(null, false) {
                    @Override
                    void onResponse(int code, String message, Object data) {
                        // Local state is cleared and TRUE delivered whatever code the server
                        // returns, and likewise when the request fails, so a logout completes
                        // locally in every case.
                        clearLogin();
                        deliver(callback, Boolean.TRUE);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        clearLogin();
                        deliver(callback, Boolean.TRUE);
                    }
                });
    }

    /**
     * 保证本机有会话：没有时注册一个游客账号。回调参数为 Boolean，有会话时为 true
     */
    public void execute(Activity activity, LogoutCallback callback) {
        // Any stored session id counts as enough; it is not checked with the server here.
        if (!TextUtils.isEmpty(getDataManager().getSessionId())) {
            deliver(callback, Boolean.TRUE);
            return;
        }
        // Only the first caller starts a request; later callers are queued and return at once, and
        // all hear the outcome through finishVisitor. Example: three calls during one registration
        // send one request and get three callbacks with the same Boolean.
        synchronized (sVisitorLock) {
            sVisitorCallbacks.add(callback);
            if (sRegisteringVisitor) {
                return;
            }
            sRegisteringVisitor = true;
        }
        final String serialNumber = DeviceUtil.getDeviceId();
        // handleSessionLost is false, so a 152 answer here is treated as a plain failure and does
        // not run clearLogin.
        api(LoginApi.class).registerVisitor(serialNumber)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<UserInfo>(null, false) {
                    @Override
                    void onResponse(int code, String message, UserInfo user) {
                        // Success needs code 100, a user and a non-empty session id; a 100 without
                        // a session counts as a failure.
                        boolean success = code == CODE_SUCCESS && user != null && !TextUtils.isEmpty(user.getSessionId());
                        if (success) {
                            // The device serial is what clearLogin later reads to tell a visitor
                            // account apart; no password is kept.
                            user.setSerialNumber(serialNumber);
                            user.setPassword(null);
                            getDataManager().saveUserInfo(user);
                            // Visitor sessions are stored as not logged in, so isLogin() stays
                            // false for them.
                            getDataManager().setLogin(false);
                            BrowserUtils.syncCookies();
                        } else {
                            Logger.error(TAG, "Register visitor failed, code: " + code + ", msg: " + message);
                        }
                        // Called on both outcomes so the waiting list is emptied and the in-flight
                        // flag reset.
                        finishVisitor(success);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        // A failed request also releases the waiters, each getting false.
                        finishVisitor(false);
                    }
                });
    }

    /**
     * 未登录的新用户：保证有游客会话（同 execute）
     */
    public void checkNewUser(Activity activity, LogoutCallback callback) {
        // Same path as execute, including joining a registration already in flight.
        execute(activity, callback);
    }

    /**
     * 升级后的老用户：向服务器核对保存的会话。回调参数为 Boolean：
     * false 表示本机显示已登录但会话已失效（随后清除登录状态），其余为 true（网络失败时保持原状态）
     */
    public void checkOldUser(Activity activity, final LogoutCallback callback) {
        if (TextUtils.isEmpty(getDataManager().getSessionId())) {
            // No session: true unless the device still claims to be logged in; for example
            // isLogin() true with an empty session id gives false.
            deliver(callback, !getDataManager().isLogin());
            return;
        }
        // Captured before the request so the answer compares the earlier state with what the
        // server now reports.
        final boolean wasLogin = getDataManager().isLogin();
        api(UserSpaceApi.class).getUserSpaceFirst()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<UserInfoModel>(activity, false) {
                    @Override
                    void onResponse(int code, String message, UserInfoModel data) {
                        // This subscriber was built with handleSessionLost false, so the login is
                        // cleared here once, after the caller has been told.
                        if (code == CODE_SESSION_LOST) {
                            deliver(callback, Boolean.FALSE);
                            clearLogin();
                        } else if (code == CODE_SUCCESS && data != null) {
                            // False only when the device was logged in and the server says it no
                            // longer is: wasLogin true with isLogin() false gives false, any other
                            // pair gives true. applyUserInfo then stores the server's state.
                            deliver(callback, !(wasLogin && !data.isLogin()));
                            applyUserInfo(data);
                        } else {
                            // Other codes leave local state as it was.
                            deliver(callback, Boolean.TRUE);
                        }
                    }

                    @Override
                    void onFailure(Throwable e) {
                        // A failed request also answers true and changes nothing.
                        deliver(callback, Boolean.TRUE);
                    }
                });
    }

    /**
     * 刷新用户的登录与会员状态；会话已失效时清除登录状态，showTip 时提示重新登录
     */
    public void checkUser(Activity activity, final boolean showTip) {
        if (TextUtils.isEmpty(getDataManager().getSessionId())) {
            // No session means nothing to check; no request is made.
            return;
        }
        final boolean wasLogin = getDataManager().isLogin();
        api(UserSpaceApi.class).getUserSpaceFirst()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<UserInfoModel>(activity, false) {
                    @Override
                    void onResponse(int code, String message, UserInfoModel data) {
                        // lost becomes true after a 152 or when the server reports not logged in;
                        // other codes and failures leave it false.
                        boolean lost = false;
                        if (code == CODE_SESSION_LOST) {
                            clearLogin();
                            lost = true;
                        } else if (code == CODE_SUCCESS && data != null) {
                            applyUserInfo(data);
                            lost = !data.isLogin();
                        }
                        // The toast needs all three: a loss, an earlier logged-in state and
                        // showTip, so a visitor session (never marked logged in) gets no toast.
                        if (lost && wasLogin && showTip) {
                            CommonUtils.showToast("登录已失效，请重新登录", false);
                        }
                    }

                    // Network failures are ignored and state stays as it was.
                    @Override
                    void onFailure(Throwable e) {
                    }
                });
    }

    /**
     * 已登录时直接回调；否则打开登录页，登录页关闭时已登录才回调
     */
    public void checkLogin(Activity activity, final LoginCallback callback) {
        if (getDataManager().isLogin()) {
            if (callback != null) {
                // Runs at once on the caller's thread, with the stored user.
                callback.onSuccess(getDataManager().getUserInfo());
            }
            return;
        }
        // Without a live page no login screen can be opened, and the callback is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The continuation is stored in ApplicationData.callbacks under a fresh key that
        // LoginActivity receives as "callbackkey"; when it runs, its argument is ignored and login
        // state is read again.
        long key = CommonUtils.getCallbackKey();
        ApplicationData.instance.callbacks.put(key, result -> {
            if (callback != null && getDataManager().isLogin()) {
                callback.onSuccess(getDataManager().getUserInfo());
            }
            return null;
        });
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("callbackkey", key);
        activity.startActivity(intent);
    }

    // ================================================================ 启动、版本更新、推送设置

    /**
     * 首页启动时的检查：每天一次自动检查新版本
     */
    public void checkOnStart(Activity activity) {
        String today = CommonUtils.getTodayDate();
        // A missing stored date also differs from today and triggers a check; the date is stored
        // before the request, so a failed check is not retried the same day.
        if (!today.equals(PreferenceUtils.getString(KEY_UPDATE_CHECK_DATE))) {
            PreferenceUtils.putString(KEY_UPDATE_CHECK_DATE, today);
            checkUpdate(activity, true, null);
        }
    }

    /**
     * 检查新版本。回调参数：有新版本时为状态 100 的 UpdateInfo（并提示更新），
     * 服务器报错或请求失败时为带状态和提示的 UpdateInfo，已是最新版本时为 null。
     *
     * @param isAuto 自动检查：开了“WiFi 下自动下载”且在 WiFi 下时直接下载，不弹窗
     */
    public void checkUpdate(final Activity activity, final boolean isAuto, final CallBackInterface callback) {
        final String currentVersion = AppExitUtils.getVersionName();
        api(ApiService.class).checkVersion(currentVersion, ApplicationData.channel)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<JsonElement>(activity) {
                    @Override
                    void onResponse(int code, String message, JsonElement data) {
                        // Any non-100 code goes to the caller with the server's message and
                        // changes nothing else.
                        if (code != CODE_SUCCESS) {
                            deliverUpdate(callback, code, message);
                            return;
                        }
                        String versionName = getString(data, "versionName");
                        String downloadUrl = getString(data, "downloadUrl");
                        // No update when the URL is missing or the server version is not greater.
                        // Example: server "4.9.1" against current "4.10.0" compares 9 with 10,
                        // gives -1, and the caller gets null.
                        if (TextUtils.isEmpty(downloadUrl) || compareVersion(versionName, currentVersion) <= 0) {
                            SP.INSTANCE.setValue(KEY_SETTING_NEW_VERSION, false);
                            deliver(callback, null);
                            return;
                        }
                        SP.INSTANCE.setValue(KEY_SETTING_NEW_VERSION, true);
                        // The caller hears about the update before the download or dialog starts.
                        deliverUpdate(callback, CODE_SUCCESS, message);
                        // All three must hold for a silent download: an automatic check, the
                        // auto-download preference (default false) and a Wi-Fi connection;
                        // otherwise the dialog asks.
                        if (isAuto && PreferenceUtils.getBoolean(KEY_AUTO_DOWNLOAD, false) && isWifi()) {
                            downloadUpdate(versionName, downloadUrl);
                        } else {
                            showUpdateDialog(activity, versionName, getString(data, "description"), downloadUrl);
                        }
                    }

                    @Override
                    void onFailure(Throwable e) {
                        // The caller gets -1 with the network message; the badge flag is left
                        // alone.
                        deliverUpdate(callback, CODE_NETWORK_ERROR, MSG_NETWORK_ERROR);
                    }
                });
    }

    /**
     * 离开推送设置页时把推送开关与书架更新提醒时段告诉服务器
     */
    public void onActivityExit(Activity activity) {
        String updateTime;
        // The first enabled slot wins, checked 8–10 then 12–14; when neither is on, "18_20" is
        // sent as the fallback without reading its own preference.
        if (PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey_8_10", PreferenceUtils.PUSH_BOOKSHELF_UPDATE_8_10_DEFAULT)) {
            updateTime = "8_10";
        } else if (PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey_12_14", PreferenceUtils.PUSH_BOOKSHELF_UPDATE_12_14_DEFAULT)) {
            updateTime = "12_14";
        } else {
            updateTime = "18_20";
        }
        // 页面正在关闭，请求不随页面取消
        api(ApiService.class).savePushSetting(
                flag("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT),
                flag("isPushBookShelfUpdateOnKey", PreferenceUtils.PUSH_BOOKSHELF_UPDATE_DEFAULT),
                flag("isPushActivityOnKey", PreferenceUtils.PUSH_ACTIVITY_DEFAULT),
                flag("isPushCheckInOnKey", PreferenceUtils.PUSH_CHECKIN_DEFAULT),
                flag("isPushTaQuanDueOnKey", PreferenceUtils.PUSH_TAQUAN_DUE_DEFAULT),
                updateTime)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<Object>(null) {
                    @Override
                    void onResponse(int code, String message, Object data) {
                        // Only non-100 codes are logged; the answer is not passed anywhere.
                        if (code != CODE_SUCCESS) {
                            Logger.error(TAG, "Save push setting failed, code: " + code + ", msg: " + message);
                        }
                    }

                    @Override
                    void onFailure(Throwable e) {
                    }
                });
    }

    // ================================================================ 书架

    /**
     * 把书架上的书（不含本地导入书）告诉服务器，成功后偏好 uploadBookUpdateInfo 记为 success，否则为 fail
     */
    public void uploadBookUpdateInfo(Activity activity) {
        // The id list is built inside fromCallable, so the database read happens at subscription
        // time on the thread the composed schedulers subscribe on; an empty shelf still sends an
        // empty list.
        Observable.fromCallable(BuyBookHelper::getShelfBookIds)
                .flatMap(ids -> api(BookshelfSyncApi.class).uploadBookshelf(ids))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<TaskTagResult>(null) {
                    @Override
                    void onResponse(int code, String message, TaskTagResult data) {
                        // Only code 100 records "success"; any other code, like a failed request,
                        // records "fail".
                        PreferenceUtils.putString(KEY_UPLOAD_BOOK_UPDATE, code == CODE_SUCCESS ? "success" : "fail");
                    }

                    @Override
                    void onFailure(Throwable e) {
                        PreferenceUtils.putString(KEY_UPLOAD_BOOK_UPDATE, "fail");
                    }
                });
    }

    /**
     * 检查书架上的书是否有新章节（服务器章节数多于本地记录）。结果写入 ApplicationData 的 UpdateWarnInfo，
     * 离线时用的每本书的更新标记存在以书籍 id 为键的偏好中。
     * 有更新时 onUpdated 收到更新的本数（Integer），没有更新时 onNone 收到 0，请求失败时 onNone 收到 null
     */
    public void checkBookShelfUpdate(Activity activity, final CallBackInterface onUpdated, final CallBackInterface onNone) {
        // Filled inside the fromCallable below and read in onResponse, where it links each update
        // to the local book it is compared against.
        final Map<String, BookInfo> shelf = new HashMap<>();
        Observable.fromCallable(() -> {
            StringBuilder ids = new StringBuilder();
            for (BookInfo book : new BookDao().getBooks()) {
                // Imported books and books without an id are left out of both the request and the
                // map.
                if (book.isNativeBook() || TextUtils.isEmpty(book.getBookId())) {
                    continue;
                }
                shelf.put(book.getBookId(), book);
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(book.getBookId());
            }
            return ids.toString();
        })
                .flatMap(ids -> api(BookshelfSyncApi.class).getBookUpdates(ids))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<List<PushBookUpdateInfo>>(activity) {
                    @Override
                    void onResponse(int code, String message, List<PushBookUpdateInfo> data) {
                        if (code != CODE_SUCCESS) {
                            if (onNone != null) {
                                onNone.callBack(null);
                            }
                            return;
                        }
                        // The shared UpdateWarnInfo is reused when present and emptied first, so
                        // books from an earlier check do not linger.
                        UpdateWarnInfo warnInfo = ApplicationData.getUpdateWarnInfo();
                        if (warnInfo == null) {
                            warnInfo = new UpdateWarnInfo();
                        }
                        warnInfo.clear();
                        int count = 0;
                        if (data != null) {
                            for (PushBookUpdateInfo update : data) {
                                // Null entries and ids not on the shelf are skipped.
                                BookInfo book = update == null ? null : shelf.get(update.getBookId());
                                if (book == null) {
                                    continue;
                                }
                                // Example: server total 120 against local 118 gives true; equal or
                                // smaller gives false, and that false is also written, clearing an
                                // earlier flag.
                                boolean updated = update.getChapterTotalSize() > book.getChapterTotalSize();
                                warnInfo.isUpdateList.put(book.getBookId(), updated);
                                // The book id itself is the preference key, so the offline flag is
                                // one boolean per book.
                                PreferenceUtils.putBoolean(book.getBookId(), updated);
                                if (updated) {
                                    warnInfo.updateBookInfo.add(book);
                                    count++;
                                }
                            }
                        }
                        // Zero updates go to onNone as 0, which callers can tell apart from the
                        // null of a failed request.
                        if (count > 0) {
                            if (onUpdated != null) {
                                onUpdated.callBack(count);
                            }
                        } else if (onNone != null) {
                            onNone.callBack(0);
                        }
                    }

                    @Override
                    void onFailure(Throwable e) {
                        if (onNone != null) {
                            onNone.callBack(null);
                        }
                    }
                });
    }

    /**
     * 把书加入书架：向服务器取书籍信息后存入书架并同步。回调参数为存入的 BookInfo，失败时为 null
     *
     * @param showToast 提示加入结果
     */
    public void addToBookshelf(Activity activity, final String bookId, final boolean showToast, final CallBackInterface callback) {
        if (TextUtils.isEmpty(bookId)) {
            // An empty id answers null without a request.
            deliver(callback, null);
            return;
        }
        api(DirectoryService.class).getDirectory(bookId)
                .map(response -> {
                    // 入库在 io 线程完成
                    DirectoryData data = response.getData();
                    if (response.isSuccess() && data != null && data.getBookInfo() != null) {
                        // 已在书架上的书保留阅读进度等本地信息
                        BookDao bookDao = new BookDao();
                        // An existing shelf entry is the base so its local fields survive
                        // mergeBook; otherwise a blank BookInfo is used.
                        BookInfo existing = bookDao.getBook(bookId);
                        BookInfo book = mergeBook(existing != null ? existing : new BookInfo(), data.getBookInfo());
                        // Set explicitly so the saved row carries the requested id even when the
                        // base had one and mergeBook kept it.
                        book.setBookId(bookId);
                        // The directory length wins when it exceeds the reported total: 120 listed
                        // chapters with a total of 118 stores 120.
                        if (data.getChapters() != null && data.getChapters().size() > book.getChapterTotalSize()) {
                            book.setChapterTotalSize(data.getChapters().size());
                        }
                        // Replaces the server book in the response, so onResponse hands out the
                        // merged copy that was saved.
                        data.setBookInfo(book);
                        List<BookInfo> books = new ArrayList<>();
                        books.add(book);
                        bookDao.saveBooks(books, false);
                        // Drops any row for this book from the pre-delete table once it is saved
                        // back to the shelf.
                        new PreDeleteBookDao().deleteByBookId(bookId);
                    }
                    return response;
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<DirectoryData>(activity) {
                    @Override
                    void onResponse(int code, String message, DirectoryData data) {
                        if (code == CODE_SUCCESS && data != null && data.getBookInfo() != null) {
                            if (showToast) {
                                CommonUtils.showToast("已加入书架", false);
                            }
                            EventBus.getDefault().post(EVENT_BOOKSHELF_REFRESH);
                            // A separate helper instance, so cancel() on this one does not stop
                            // the shelf upload.
                            new BuyBookHelper().uploadBookUpdateInfo(null);
                            deliver(callback, data.getBookInfo());
                        } else {
                            if (showToast) {
                                // Shows the server's message when there is one, otherwise a
                                // generic failure text.
                                CommonUtils.showToast(TextUtils.isEmpty(message) ? "加入书架失败，请重试" : message, false);
                            }
                            deliver(callback, null);
                        }
                    }

                    @Override
                    void onFailure(Throwable e) {
                        if (showToast) {
                            CommonUtils.showToast(MSG_NETWORK_ERROR, false);
                        }
                        deliver(callback, null);
                    }
                });
    }

    /**
     * 本地导入书（txt/epub 文件路径或 Uri）。openReader 时打开阅读（不在书架上的先加入书架）；
     * 否则只把它加入书架。回调参数为书架上的 BookInfo，文件不存在时为 null（在工作线程回调）
     */
    public void openLocalBook(final Activity activity, final String localUrl, boolean openReader, final CallBackInterface callback) {
        if (TextUtils.isEmpty(localUrl)) {
            deliver(callback, null);
            return;
        }
        // This branch hands everything to DialogHelper and returns without calling back.
        if (openReader) {
            DialogHelper.openLocalBook(activity, localUrl);
            return;
        }
        ApplicationData.instance.getThreadPool().execute(() -> {
            // Paths starting with "/" are used as files; anything else is parsed as a Uri and
            // resolved by FileUriUtils, which may give null and leads to a null callback.
            File file = localUrl.startsWith("/") ? new File(localUrl) : FileUriUtils.getFileFromUri(Uri.parse(localUrl));
            BookInfo book = null;
            if (file != null && file.isFile()) {
                // Looked up by file path, so importing the same file again reuses the existing
                // shelf entry instead of adding a second one.
                book = new BookDao().queryByPath(file.getPath());
                if (book == null) {
                    book = ShelfManager.createBookInfo(file);
                    ShelfManager.getInstance().addBook(book);
                    EventBus.getDefault().post(EVENT_BOOKSHELF_REFRESH);
                }
            }
            // Called on the pool thread, not the main thread.
            deliver(callback, book);
        });
    }

    // ================================================================ 书籍信息与目录

    /**
     * 取书的目录，存成阅读页读取的目录缓存（书籍目录下的 md5("directorys") 文件）。
     * 回调参数为 BookDirectoryList，失败时为 null
     *
     * @param showLoading  请求期间显示加载框
     * @param updateReader 同时把目录交给阅读页
     * @param loader       阅读页的目录加载器：它读的就是这里写的缓存文件
     */
    public void requestDirectory(final Activity activity, boolean showLoading, final String bookId, final boolean updateReader,
                                 final CallBackInterface callback, DirectoryLoader loader) {
        if (TextUtils.isEmpty(bookId)) {
            // An empty id returns without a callback.
            return;
        }
        // The dialog is cancellable; cancelling it disposes the request through RawCallback, and
        // no callback follows.
        final LoadingDialog dialog = showLoading ? showLoadingDialog(activity, "正在获取目录...", true) : null;
        // 本地导入的书，目录由书籍文件读出（与正文同一份章节），不问服务器
        Observable.fromCallable(() -> {
            BookInfo book = new BookDao().getBook(bookId);
            // An empty string stands for "ask the server", because fromCallable may not emit null.
            return book != null && book.isNativeBook() ? book.getBookPath() : "";
        })
                .flatMap(path -> !path.isEmpty() ? Observable.fromCallable(() -> localDirectory(bookId, path))
                        : api(DirectoryService.class).getDirectory(bookId).map(response -> {
                    BookDirectoryList list = null;
                    if (response.isSuccess() && response.getData() != null) {
                        list = toDirectoryList(response.getData());
                        // The cache file is written before the subscriber runs, so it is in place
                        // when the reader gets the list or the directory event is posted.
                        saveDirectory(bookId, list);
                    }
                    // Both branches yield {response, list} so one subscriber handles them; the
                    // local branch puts null in the response slot. A non-success answer leaves the
                    // list null.
                    return new Object[]{response, list};
                }))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new RawCallback<Object[]>(activity, dialog) {
                    @Override
                    void onResult(Object[] result) {
                        // RawCallback is used here, so a 152 in the directory answer does not
                        // clear the login.
                        BookDirectoryList list = (BookDirectoryList) result[1];
                        if (list != null) {
                            // Handed to the reader only when the caller asked and the page is a
                            // live BookActivity.
                            if (updateReader && activity instanceof BookActivity && !activity.isFinishing()) {
                                ((BookActivity) activity).setDirectoryList(list);
                            }
                            // The event is posted only when a list was built, and callers then get
                            // that same list.
                            EventBus.getDefault().post(EVENT_REFRESH_DIRECTORY);
                        }
                        deliver(callback, list);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        deliver(callback, null);
                    }
                });
    }

    /**
     * 取书籍的最新信息（连载状态、章节数、服务器时间）。回调参数为 BookInfo，失败时为 null
     */
    public void requestBookInfo(Activity activity, final BookInfo bookInfo, ChapterInfo chapterInfo, final CallBackInterface callback) {
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId())) {
            deliver(callback, null);
            return;
        }
        if (bookInfo.isNativeBook()) {
            // 本地导入的书：章节数由书籍文件读出，不问服务器
            Observable.fromCallable(() -> {
                BookInfo book = new BookInfo(bookInfo);
                // Counts chapters with the reader plugins from the book file, the same count
                // localChapter checks against.
                book.setChapterTotalSize(PluginCollection.Instance(ApplicationData.instance)
                        .readChapters(ZLFile.createFileByPath(book.getBookPath())).size());
                return book;
            })
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new RawCallback<BookInfo>(activity, null) {
                        @Override
                        void onResult(BookInfo book) {
                            deliver(callback, book);
                        }

                        @Override
                        void onFailure(Throwable e) {
                            deliver(callback, null);
                        }
                    });
            return;
        }
        // The directory answer carries the book info, the chapter list and the server time
        // together.
        api(DirectoryService.class).getDirectory(bookInfo.getBookId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<DirectoryData>(activity) {
                    @Override
                    void onResponse(int code, String message, DirectoryData data) {
                        if (code != CODE_SUCCESS || data == null || data.getBookInfo() == null) {
                            deliver(callback, null);
                            return;
                        }
                        // mergeBook keeps local fields of the caller's book; the directory length
                        // can then raise the total as in addToBookshelf.
                        BookInfo book = mergeBook(bookInfo, data.getBookInfo());
                        if (data.getChapters() != null && data.getChapters().size() > book.getChapterTotalSize()) {
                            book.setChapterTotalSize(data.getChapters().size());
                        }
                        // A server date of 0 or less leaves the time that mergeBook set.
                        if (data.getSystemDate() > 0) {
                            book.setCurrentTime(data.getSystemDate());
                        }
                        deliver(callback, book);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        deliver(callback, null);
                    }
                });
    }

    // ================================================================ 章节

    /**
     * 向服务器取章节并交给阅读页（BookActivity.handleChapterResponse）。可读的章节先存到本地。
     * autoBuy（本书设置了自动购买）时，未购买的章节在余额足够时直接订阅后再取；
     * 否则未购买的章节交给阅读页显示订购页。请求失败时阅读页收到 104（网络异常）。
     *
     * @param isShowToast 显示加载框，并让阅读页显示章节头部
     * @param composeDir  打开后恢复保存的阅读位置
     */
    public void requestChapter(final BookActivity activity, final BookInfo bookInfo, final ChapterInfo chapterInfo,
                               final boolean autoExitOnCancel, final boolean isShowToast, final boolean composeDir,
                               final boolean autoBuy) {
        if (activity == null || bookInfo == null || chapterInfo == null || TextUtils.isEmpty(bookInfo.getBookId())) {
            Logger.error(TAG, "Request chapter without book.");
            return;
        }
        // Computed before loading, from the chapter the reader shows at this moment.
        final boolean isNextChapter = isNextChapter(activity, chapterInfo);
        if (isShowToast) {
            CommonUtils.showLoading(activity, "正在打开...");
        }
        loadChapter(activity, bookInfo, chapterInfo, result -> {
            // Auto-buy applies only to a 149 answer whose chapter does not need a recharge. If
            // subscribing fails, the original 149 answer is delivered so the reader shows the
            // order page; otherwise the reloaded answer is.
            if (autoBuy && isNotBought(result) && !needRecharge(result.getChapterInfo())) {
                subscribeAndReload(activity, result, () -> deliverChapter(activity, result, isShowToast, composeDir, isNextChapter),
                        reloaded -> deliverChapter(activity, reloaded, isShowToast, composeDir, isNextChapter));
            } else {
                deliverChapter(activity, result, isShowToast, composeDir, isNextChapter);
            }
        });
    }

    /**
     * 用户确认后购买并打开章节：已可读的直接打开；未购买的余额足够时订阅后打开，
     * 余额不足时显示订购页并提示充值（取消充值且 autoExitOnCancel 时退出阅读）。
     * 打开后在后台缓存其后 cacheNum 章中已可读的章节（不会为缓存而购买）
     */
    public void buyChapter(final BookActivity activity, final BookInfo bookInfo, final ChapterInfo chapterInfo,
                           final boolean autoExitOnCancel, final boolean isNextChapter, final boolean composeDir,
                           final int cacheNum) {
        if (activity == null || bookInfo == null || chapterInfo == null || TextUtils.isEmpty(bookInfo.getBookId())) {
            Logger.error(TAG, "Buy chapter without book.");
            return;
        }
        CommonUtils.showLoading(activity, "正在购买...");
        loadChapter(activity, bookInfo, chapterInfo, result -> {
            // Any answer other than 149, including the end-of-book and 104 results, is delivered
            // as it is and caching of the following chapters is started.
            if (!isNotBought(result)) {
                deliverChapter(activity, result, true, composeDir, isNextChapter);
                cacheFollowing(activity, result.getBookInfo(), chapterInfo.getChapterNum(), cacheNum);
            } else if (needRecharge(result.getChapterInfo())) {
                deliverChapter(activity, result, true, composeDir, isNextChapter);
                // The order page is delivered first and stays under the recharge dialog.
                showRechargeDialog(activity, autoExitOnCancel);
            } else {
                subscribeAndReload(activity, result, () -> deliverChapter(activity, result, true, composeDir, isNextChapter),
                        reloaded -> {
                            deliverChapter(activity, reloaded, true, composeDir, isNextChapter);
                            // Caching starts after the requested number, using the reloaded book,
                            // whose totals come from the latest answer.
                            cacheFollowing(activity, reloaded.getBookInfo(), chapterInfo.getChapterNum(), cacheNum);
                        });
            }
        });
    }

    /**
     * 后台缓存一章（不购买）。回调参数：正文已存到本地时为带服务器时间的 BookInfo，否则为 null
     */
    public void downloadChapter(Activity activity, BookInfo bookInfo, ChapterInfo chapterInfo, final CallBackInterface callback) {
        if (bookInfo == null || chapterInfo == null || TextUtils.isEmpty(bookInfo.getBookId())) {
            // Missing inputs answer null without a request.
            deliver(callback, null);
            return;
        }
        loadChapter(activity, bookInfo, chapterInfo, result -> {
            // loadChapter has already written readable text; isSaved then checks status 100 or
            // 125, the readable flag and the file on disk. A 149 answer, for example, gives null.
            deliver(callback, isSaved(result) ? result.getBookInfo() : null);
        });
    }

    /**
     * 限免章节是否还能读。回调（在 handler 的线程）参数为服务器给出的 ChapterCanRead，请求失败时为 null
     */
    public void checkChapterFree(Activity activity, BookInfo bookInfo, final ChapterInfo chapterInfo, Handler handler,
                                 final CallBackInterface callback) {
        if (bookInfo == null || chapterInfo == null || callback == null) {
            // A null callback means nobody would hear the answer, so no request is made.
            return;
        }
        // Not composed with applySchedulers: the request is subscribed on io and observed on the
        // handler's looper, or the main thread when handler is null.
        api(BookInfoApi.class).checkChapterCanRead(bookInfo.getBookId(), chapterInfo.getChapterId(), chapterInfo.getChapterNum())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler(handler))
                .subscribe(new Callback<ChapterCanRead>(activity) {
                    @Override
                    void onResponse(int code, String message, ChapterCanRead data) {
                        if (code != CODE_SUCCESS || data == null) {
                            callback.callBack(null);
                            return;
                        }
                        // Fills in the requested chapter when the server sends none, so a
                        // successful answer carries a chapter.
                        if (data.getChapterInfo() == null) {
                            data.setChapterInfo(chapterInfo);
                        }
                        callback.callBack(data);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        callback.callBack(null);
                    }
                });
    }

    /**
     * 章节现在是否能读。回调（在 handler 的线程）参数为 ChapterCanRead：canRead 取服务器的答复，
     * chapterInfo 为本地保存的该章（没有时为服务器给出的章节）。请求失败时为 null
     *
     * @param showErrorToast 服务器报错时提示其信息
     */
    public void checkChapterCanRead(final BookInfo bookInfo, final int chapterNum, Handler handler, final boolean showErrorToast,
                                    final CallBackInterface callback) {
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookId()) || callback == null) {
            return;
        }
        final String bookId = bookInfo.getBookId();
        if (bookInfo.isNativeBook()) {
            // 本地导入的书每章都能读，不问服务器
            Observable.fromCallable(() -> {
                // Imported books answer canRead 1 without a request; a number with no stored row
                // gets a blank chapter holding just that number.
                ChapterInfo stored = new ChapterDao().getChapter(bookId, chapterNum);
                if (stored == null) {
                    stored = new ChapterInfo();
                    stored.setChapterNum(chapterNum);
                }
                return new ChapterCanRead(1, stored);
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(scheduler(handler))
                    .subscribe(new RawCallback<ChapterCanRead>(null, null) {
                        @Override
                        void onResult(ChapterCanRead result) {
                            callback.callBack(result);
                        }

                        @Override
                        void onFailure(Throwable e) {
                            callback.callBack(null);
                        }
                    });
            return;
        }
        // One-slot array so the lambda below can hand the stored chapter to onResponse.
        final ChapterInfo[] local = new ChapterInfo[1];
        Observable.fromCallable(() -> {
            ChapterInfo stored = new ChapterDao().getChapter(bookId, chapterNum);
            local[0] = stored;
            // Empty string stands for no id because fromCallable cannot emit null; it is turned
            // back into null for the request.
            return stored != null && stored.getChapterId() != null ? stored.getChapterId() : "";
        })
                .flatMap(chapterId -> api(BookInfoApi.class)
                        .checkChapterCanRead(bookId, TextUtils.isEmpty(chapterId) ? null : chapterId, chapterNum))
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler(handler))
                .subscribe(new Callback<ChapterCanRead>(null) {
                    @Override
                    void onResponse(int code, String message, ChapterCanRead data) {
                        if (code != CODE_SUCCESS || data == null) {
                            // Only non-100 codes show the server message; a 100 without data
                            // answers null silently.
                            if (showErrorToast && code != CODE_SUCCESS) {
                                CommonUtils.showToast(message, false);
                            }
                            callback.callBack(null);
                            return;
                        }
                        ChapterInfo chapter = local[0];
                        // The stored chapter is preferred; only when there is none is the server's
                        // (or a blank one) used, with the requested number forced onto it.
                        if (chapter == null) {
                            chapter = data.getChapterInfo() != null ? data.getChapterInfo() : new ChapterInfo();
                            chapter.setChapterNum(chapterNum);
                        }
                        callback.callBack(new ChapterCanRead(data.getCanRead(), chapter));
                    }

                    @Override
                    void onFailure(Throwable e) {
                        callback.callBack(null);
                    }
                });
    }

    // ================================================================ 整本购买

    /**
     * 用余额购买整本书。结果以 Message 发给 handler，obj 为 ResponseInfo（100 成功，141 订单有变需重新确认）
     */
    public void buyWholeBook(Activity activity, String bookId, final Handler handler) {
        // Not cancellable; closed by the subscriber on either outcome.
        final LoadingDialog dialog = showLoadingDialog(activity, "正在购买...", false);
        api(WholeBookBuyApi.class).buyWholeBook(bookId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<Object>(activity, dialog) {
                    @Override
                    void onResponse(int code, String message, Object data) {
                        if (code == CODE_SUCCESS) {
                            // On success the balance is refreshed and order views told to reload
                            // before the handler sees the result.
                            getDataManager().refreshUserInfo();
                            EventBus.getDefault().post(EVENT_BOOK_ORDER_RELOAD);
                        }
                        // Every server answer reaches the handler as a ResponseInfo; a null
                        // handler drops it.
                        send(handler, responseInfo(code, message));
                    }

                    @Override
                    void onFailure(Throwable e) {
                        // A failed request reaches the handler as -1 with the network message.
                        send(handler, responseInfo(CODE_NETWORK_ERROR, MSG_NETWORK_ERROR));
                    }
                });
    }

    // ================================================================ 任务奖励、文件上传

    /**
     * 领取成长任务奖励（RankGrowthReward 的任务 id）。成功时回调参数为 RankGrowthResultInfo（服务器未给奖励内容时为 null）。
     * 参数同 sendRequest
     */
    public void requestGrowthReward(CallBackInterface callback, RankGrowthReward reward, Activity activity, String loadingText,
                                    boolean cancelable, boolean showLoading, boolean showErrorToast, boolean refreshUserInfo,
                                    boolean callbackOnFailure) {
        // Forwards unchanged; the request type sends it down the growth reward branch of
        // sendRequest.
        sendRequest(callback, reward, activity, loadingText, cancelable, showLoading, showErrorToast, refreshUserInfo,
                callbackOnFailure);
    }

    /**
     * 发送一个请求对象：TaskGet（领取任务奖励，回调参数为写回 code、msg 与奖励的 TaskGet，服务器的任何答复都回调）、
     * RankGrowthReward（见 requestGrowthReward）、FileUploadBean（见 postFile）。
     *
     * @param cancelable        加载框可取消，取消即放弃请求
     * @param showLoading       请求期间显示加载框（文字为 loadingText）
     * @param showErrorToast    服务器报错时提示其信息
     * @param refreshUserInfo   成功后刷新用户信息（余额等）
     * @param callbackOnFailure 请求失败（或奖励领取失败）时以 null 回调
     */
    public void sendRequest(final CallBackInterface callback, Object request, Activity activity, String loadingText,
                            boolean cancelable, boolean showLoading, final boolean showErrorToast,
                            final boolean refreshUserInfo, final boolean callbackOnFailure) {
        // Uploads are routed first and take their own path, where refreshUserInfo and
        // callbackOnFailure have no effect.
        if (request instanceof FileUploadBean) {
            postFile(callback, (FileUploadBean) request, activity, loadingText, cancelable, showLoading, showErrorToast);
            return;
        }
        final LoadingDialog dialog = showLoading ? showLoadingDialog(activity, loadingText, cancelable) : null;
        if (request instanceof TaskGet) {
            final TaskGet task = (TaskGet) request;
            api(TaskApi.class).addTask(task.getTaskid(), TASK_RESPONSE_TYPE)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Callback<TaskGet>(activity, dialog) {
                        @Override
                        void onResponse(int code, String message, TaskGet data) {
                            // A TaskGet is delivered for every server answer, created empty when
                            // data is null, with the task id, code and message written onto it;
                            // callbackOnFailure matters only when the request fails.
                            TaskGet result = data != null ? data : new TaskGet();
                            result.setTaskid(task.getTaskid());
                            result.setCode(code);
                            result.setMsg(message);
                            if (code == CODE_SUCCESS) {
                                if (refreshUserInfo) {
                                    getDataManager().refreshUserInfo();
                                }
                            } else if (showErrorToast) {
                                CommonUtils.showToast(message, false);
                            }
                            deliver(callback, result);
                        }

                        @Override
                        void onFailure(Throwable e) {
                            if (callbackOnFailure) {
                                deliver(callback, null);
                            }
                        }
                    });
        } else if (request instanceof RankGrowthReward) {
            RankGrowthReward reward = (RankGrowthReward) request;
            // The task id goes out as a string; the other two parameters are sent as null.
            api(TaskApi.class).takeGrowthTask(String.valueOf(reward.getTask_id()), null, null)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Callback<Object>(activity, dialog) {
                        @Override
                        void onResponse(int code, String message, Object data) {
                            if (code == CODE_SUCCESS) {
                                if (refreshUserInfo) {
                                    getDataManager().refreshUserInfo();
                                }
                                // toGrowthResult re-parses the untyped data, so a success can
                                // still deliver null when data is missing or does not parse.
                                deliver(callback, toGrowthResult(data));
                                return;
                            }
                            if (showErrorToast) {
                                CommonUtils.showToast(message, false);
                            }
                            // A non-100 answer is reported only with callbackOnFailure, and then
                            // as null.
                            if (callbackOnFailure) {
                                deliver(callback, null);
                            }
                        }

                        @Override
                        void onFailure(Throwable e) {
                            if (callbackOnFailure) {
                                deliver(callback, null);
                            }
                        }
                    });
        } else {
            // Any other request type is rejected: the dialog shown above is closed and, if asked,
            // null is delivered.
            Logger.error(TAG, "Unsupported request: " + request);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (callbackOnFailure) {
                deliver(callback, null);
            }
        }
    }

    /**
     * 以 multipart（字段 file）把 FileUploadBean 的文件 POST 到它的地址（完整 URL）。
     * 回调参数为写回 HTTP 状态码（code）与状态文字（msg）的 FileUploadBean，请求失败时为 null
     */
    public void postFile(final CallBackInterface callback, final FileUploadBean bean, Activity activity, String loadingText,
                         boolean cancelable, boolean showLoading, final boolean showErrorToast) {
        // A missing bean, a missing or non-file path, or an empty URL answers null at once without
        // a dialog.
        if (bean == null || bean.getFile() == null || !bean.getFile().isFile() || TextUtils.isEmpty(bean.getUrl())) {
            deliver(callback, null);
            return;
        }
        final LoadingDialog dialog = showLoading ? showLoadingDialog(activity, loadingText, cancelable) : null;
        // The upload runs inside fromCallable, so it executes where the composed schedulers
        // subscribe, and an IOException from execute reaches onFailure.
        Observable.fromCallable(() -> {
            File file = bean.getFile();
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            Request request = new Request.Builder()
                    .url(bean.getUrl())
                    .header("User-Agent", UserAgentProvider.getUserAgent())
                    .post(body)
                    .build();
            // try-with-resources closes the response; the body is never read, only the status code
            // and message are kept.
            try (Response response = sUploadClient.newCall(request).execute()) {
                bean.setCode(response.code());
                bean.setMsg(response.message());
            }
            return bean;
        })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new RawCallback<FileUploadBean>(activity, dialog) {
                    @Override
                    void onResult(FileUploadBean result) {
                        // Any status outside 200–299 (413, say) counts as failure for the toast,
                        // but the bean is still delivered.
                        if (showErrorToast && (result.getCode() < 200 || result.getCode() >= 300)) {
                            CommonUtils.showToast("上传失败，请稍后重试", false);
                        }
                        deliver(callback, result);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        if (showErrorToast) {
                            CommonUtils.showToast(MSG_NETWORK_ERROR, false);
                        }
                        deliver(callback, null);
                    }
                });
    }

    // ================================================================ 内部：章节

    private interface ChapterResult {
        /**
         * Chapter results reach the caller here, including the 104 result built when the request
         * fails.
         */
        void onResult(TextResponseInfo result);
    }

    /**
     * 取一章并在 io 线程保存可读的正文，主线程回调结果（不会为 null；请求失败为 104）
     */
    private void loadChapter(Activity activity, final BookInfo bookInfo, final ChapterInfo chapterInfo, final ChapterResult result) {
        final String bookId = bookInfo.getBookId();
        // An empty chapter id is sent as null, leaving the number to identify the chapter.
        String chapterId = TextUtils.isEmpty(chapterInfo.getChapterId()) ? null : chapterInfo.getChapterId();
        // Imported books are read from their file, other books from the server; both paths end in
        // toChapterResult, which runs inside the stream before the subscriber sees the result.
        Observable<TextResponseInfo> chapter = bookInfo.isNativeBook()
                ? Observable.fromCallable(() -> localChapter(bookInfo, chapterInfo))
                : api(BookInfoApi.class).getChapter(bookId, chapterId, chapterInfo.getChapterNum())
                .map(response -> toChapterResult(response.getCode(), response.getMessage(),
                        response.getData() != null && response.getData().isJsonObject() ? response.getData().getAsJsonObject() : null,
                        bookInfo, chapterInfo));
        // RawCallback is used, so a 152 chapter answer does not clear the login here; the code
        // travels inside the result instead.
        chapter
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new RawCallback<TextResponseInfo>(activity, null) {
                    @Override
                    void onResult(TextResponseInfo info) {
                        result.onResult(info);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        // Any error, including one thrown while parsing or saving, becomes a 104
                        // result, so result.onResult is called on both paths.
                        result.onResult(offlineResult(bookInfo, chapterInfo, MSG_NETWORK_ERROR));
                    }
                });
    }

    /**
     * 解析章节答复；服务器允许阅读（100，或 125 且当前用户是会员）且带正文时写章节文件并记入章节表
     */
    private static TextResponseInfo toChapterResult(int code, String message, JsonObject data, BookInfo requestBook,
                                                    ChapterInfo requestChapter) {
        BookInfo book = requestBook;
        ChapterInfo chapter = null;
        String content = null;
        String bookEndInfo = null;
        if (data != null) {
            // Server book info is merged over the requested book; without it the requested book is
            // used unchanged.
            BookInfo serverBook = fromJson(data.get("bookInfo"), BookInfo.class);
            if (serverBook != null) {
                book = mergeBook(requestBook, serverBook);
            }
            chapter = fromJson(data.get("chapterInfo"), ChapterInfo.class);
            content = getString(data, "content");
            JsonElement end = data.get("bookEndInfo");
            // bookEndInfo is kept as text: a primitive as its string value, an object or array as
            // its JSON.
            if (end != null && !end.isJsonNull()) {
                bookEndInfo = end.isJsonPrimitive() ? end.getAsString() : end.toString();
            }
        }
        // Missing server fields are filled from the request: the whole chapter when absent, the
        // number when the server gives 0 or less, the id when empty.
        if (chapter == null) {
            chapter = new ChapterInfo(requestChapter);
        }
        if (chapter.getChapterNum() <= 0 && requestChapter.getChapterNum() > 0) {
            chapter.setChapterNum(requestChapter.getChapterNum());
        }
        if (TextUtils.isEmpty(chapter.getChapterId())) {
            chapter.setChapterId(requestChapter.getChapterId());
        }
        chapter.setBookID(book.getBookId());
        // Reader-side fields are taken from the request, not from the server.
        chapter.setChapterOffset(requestChapter.getChapterOffset());
        chapter.setFlipAdvert(requestChapter.isFlipAdvert());

        // Example: 125 for a non-member is not readable and falls to the else branch, which clears
        // the readable flag.
        boolean readable = code == CODE_SUCCESS
                || (code == CODE_MEMBER_CHAPTER && getDataManager().isMember());
        if (readable) {
            if (!TextUtils.isEmpty(content)) {
                // Type 0 with the readable flag marks the saved row as readable.
                chapter.setChapterType(0);
                chapter.setFlag(chapter.getFlag() | ChapterInfo.FLAG_CAN_READ);
                if (code == CODE_MEMBER_CHAPTER) {
                    // 会员章节到期后要重新向服务器确认
                    chapter.setMemberFreeType(1);
                }
                // Saving happens here, on the thread running the stream, before the subscriber; a
                // failed save turns the answer into a 104.
                if (!saveChapterText(book.getBookId(), chapter, content)) {
                    return offlineResult(book, chapter, "章节保存失败，请检查存储空间");
                }
            } else if (code == CODE_SUCCESS && chapter.getChapterNum() > 0) {
                return offlineResult(book, chapter, "章节内容获取失败，请重试");
            }
        } else {
            chapter.setFlag(chapter.getFlag() & ~ChapterInfo.FLAG_CAN_READ);
            // A 149 answer on a type 0 chapter is retyped to 2; other types are kept.
            if (code == CODE_NOT_BOUGHT && chapter.getChapterType() == 0) {
                chapter.setChapterType(2);
            }
        }
        TextResponseInfo result = new TextResponseInfo();
        // The server code becomes the status, so the reader switches on it.
        result.setResponseInfo(responseInfo(code, message));
        result.setBookInfo(book);
        result.setChapterInfo(chapter);
        result.setBookEndInfo(bookEndInfo);
        return result;
    }

    /**
     * 本地导入书籍（txt、epub）的一章，由文件读出，答复同服务器：0 为封面，最后一章之后为 121
     */
    private static TextResponseInfo localChapter(BookInfo bookInfo, ChapterInfo requestChapter) {
        List<String[]> chapters = PluginCollection.Instance(ApplicationData.instance)
                .readChapters(ZLFile.createFileByPath(bookInfo.getBookPath()));
        // A file that yields no chapters answers 104 with a read error.
        if (chapters.isEmpty()) {
            return offlineResult(bookInfo, requestChapter, "书籍文件无法读取");
        }
        // Negative numbers are treated as 0.
        int number = Math.max(0, requestChapter.getChapterNum());
        JsonObject data = new JsonObject();
        JsonObject book = new JsonObject();
        book.addProperty("chapterTotalSize", chapters.size());
        data.add("bookInfo", book);
        // Example: a file with 30 chapters answers 121 for chapter 31, while chapter 30 reads
        // index 29.
        if (number > chapters.size()) {
            return toChapterResult(CODE_BOOK_END, "已是最后一章", data, bookInfo, requestChapter);
        }
        JsonObject chapter = new JsonObject();
        // Ids take the form bookId_number, the same form localDirectory writes, so directory and
        // chapters match.
        chapter.addProperty("chapterId", bookInfo.getBookId() + "_" + number);
        chapter.addProperty("chapterNum", number);
        chapter.addProperty("chapterName", number == 0 ? bookInfo.getBookName() : chapters.get(number - 1)[0]);
        data.add("chapterInfo", chapter);
        // Chapter 0 gets a name but no content, which toChapterResult passes on without saving.
        if (number > 0) {
            data.addProperty("content", chapters.get(number - 1)[1]);
        }
        return toChapterResult(CODE_SUCCESS, "", data, bookInfo, requestChapter);
    }

    private static boolean saveChapterText(String bookId, ChapterInfo chapter, String content) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        // 先删旧文件和读取失败标记，再存章节记录，最后写文件：读者看到文件时，记录已在
        ChapterFileUtils.deleteChapter(bookId, chapter.getChapterNum());
        // A failed table save stops before any file is written.
        if (!new ChapterDao().saveChapter(bookId, chapter)) {
            return false;
        }
        try {
            // Written as UTF-8 into the book's folder, with the chapter number as file name.
            ChapterFileUtils.writeFile(content.getBytes(StandardCharsets.UTF_8), StoragePaths.getBooksDir() + bookId,
                    String.valueOf(chapter.getChapterNum()), false, false);
        } catch (ErrorCodeException e) {
            Logger.error(TAG, "Save chapter error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Status 104 with the given message; the reader treats it as a network error, and no end info
     * is set.
     */
    private static TextResponseInfo offlineResult(BookInfo book, ChapterInfo chapter, String message) {
        TextResponseInfo result = new TextResponseInfo();
        result.setResponseInfo(responseInfo(STATUS_OFFLINE, message));
        result.setBookInfo(book);
        result.setChapterInfo(chapter);
        return result;
    }

    private static boolean isSaved(TextResponseInfo result) {
        ChapterInfo chapter = result.getChapterInfo();
        // Needs all of: a response, a readable chapter, status 100 or 125, and the file on disk.
        return result.getResponseInfo() != null && chapter != null && chapter.isCanRead()
                && (result.getResponseInfo().getStatus() == CODE_SUCCESS || result.getResponseInfo().getStatus() == CODE_MEMBER_CHAPTER)
                && ChapterFileUtils.isChapterExists(result.getBookInfo().getBookId(), chapter.getChapterNum());
    }

    private static boolean isNotBought(TextResponseInfo result) {
        return result.getResponseInfo() != null && result.getResponseInfo().getStatus() == CODE_NOT_BOUGHT;
    }

    private static boolean needRecharge(ChapterInfo chapter) {
        // A missing chapter counts as needing a recharge, so no subscription is tried for it.
        return chapter == null || chapter.getNeedRecharge() == 1;
    }

    private interface Reloaded {
        void onReloaded(TextResponseInfo result);
    }

    /**
     * 订阅未购买的章节，成功后重新取该章；订阅失败时提示服务器信息并执行 onFailed
     */
    private void subscribeAndReload(final Activity activity, final TextResponseInfo notBought, final Runnable onFailed,
                                    final Reloaded onReloaded) {
        final BookInfo book = notBought.getBookInfo();
        final ChapterInfo chapter = notBought.getChapterInfo();
        // Without an id there is nothing to subscribe, so onFailed runs at once.
        if (TextUtils.isEmpty(chapter.getChapterId())) {
            onFailed.run();
            return;
        }
        // Subscribes this one chapter at the price carried by the not-bought answer.
        api(ChapterSubscribeApi.class).subscribeChapter(book.getBookId(), chapter.getChapterId(), SUBSCRIBE_TYPE_CHAPTER,
                String.valueOf(chapter.getPrice()), "1")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<Object>(activity) {
                    @Override
                    void onResponse(int code, String message, Object data) {
                        if (code != CODE_SUCCESS) {
                            CommonUtils.showToast(message, false);
                            onFailed.run();
                            return;
                        }
                        // The balance is refreshed before reloading; the reload goes through
                        // loadChapter again, so its answer can have any status.
                        getDataManager().refreshUserInfo();
                        loadChapter(activity, book, chapter, onReloaded::onReloaded);
                    }

                    @Override
                    void onFailure(Throwable e) {
                        CommonUtils.showToast(MSG_NETWORK_ERROR, false);
                        onFailed.run();
                    }
                });
    }

    private void deliverChapter(BookActivity activity, TextResponseInfo result, boolean isShowToast, boolean composeDir,
                                boolean isNextChapter) {
        // The loading indicator is hidden even when the page is finishing.
        CommonUtils.hideLoading();
        if (activity.isFinishing()) {
            return;
        }
        // Set immediately before the result is handed over.
        activity.setGetTextInfo(new GetTextInfo(composeDir, isNextChapter));
        activity.handleChapterResponse(result, isShowToast);
    }

    /**
     * 依次缓存 fromNum 之后 count 章中本地没有的章节，遇到不能缓存的就停
     */
    private void cacheFollowing(final Activity activity, final BookInfo book, final int fromNum, final int count) {
        if (book == null || count <= 0) {
            return;
        }
        // Skips chapters already on disk. Example: fromNum 10, count 5, total 12, chapter 11
        // present: next stops at 12, which is within last 15 and total 12, so chapter 12 is
        // fetched. A total of 0 or less means unknown and does not bound the scan.
        int next = fromNum + 1;
        int total = book.getChapterTotalSize();
        int last = fromNum + count;
        while (next <= last && (total <= 0 || next <= total) && ChapterFileUtils.isChapterExists(book.getBookId(), next)) {
            next++;
        }
        if (next > last || (total > 0 && next > total)) {
            return;
        }
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterNum(next);
        // Copied into a final local so the lambda can capture it.
        final int cached = next;
        downloadChapter(activity, book, chapter, result -> {
            if (result != null) {
                // Continues from the cached chapter with the remaining count, e.g. after 12 with
                // last 15 it asks for 3 more; a null result ends the chain.
                cacheFollowing(activity, (BookInfo) result, cached, last - cached);
            }
            return null;
        });
    }

    private void showRechargeDialog(final BookActivity activity, final boolean autoExitOnCancel) {
        if (activity.isFinishing()) {
            return;
        }
        DialogHelper.showConfirmDialog(activity, "很抱歉!您的余额不足,请先充值", "取消", "立即充值", confirmed -> {
            // Only Boolean true opens recharge; anything else is treated as cancel.
            if (confirmed != null && (Boolean) confirmed) {
                Intent intent = new Intent(activity, RechargeMainActivity.class);
                intent.putExtra("callbackkey", CommonUtils.getCallbackKey());
                activity.startActivity(intent);
            } else if (autoExitOnCancel) {
                activity.exitBook();
            }
            return null;
        });
    }

    private static boolean isNextChapter(BookActivity activity, ChapterInfo target) {
        try {
            // Any failure along the getter chain counts as moving forward. Example: current 8 with
            // target 8 or 9 gives true, target 7 gives false.
            int current = activity.getReaderPageManager().getCurrentPage().getChapterInfo().getChapterNum();
            return target.getChapterNum() >= current;
        } catch (Exception e) {
            // 还没有打开的章节
            return true;
        }
    }

    // ================================================================ 内部：账号

    private interface LoginResult {
        void onResult(RegisterLoginInfo loginInfo);
    }

    /**
     * 登录请求的共同处理：成功时保存账号（不保存密码）并置为登录状态，刷新会员信息。
     * 结果为 RegisterLoginInfo，请求失败时状态为 -1
     */
    private void login(Activity activity, Observable<BaseResponse<UserInfo>> request, final LoginResult result) {
        // Shown for every login and not cancellable.
        final LoadingDialog dialog = showLoadingDialog(activity, "正在登录...", false);
        // handleSessionLost is false, so a 152 here leaves the stored account alone.
        request.compose(RxSchedulers.applySchedulers())
                .subscribe(new Callback<UserInfo>(activity, dialog, false) {
                    @Override
                    void onResponse(int code, String message, UserInfo user) {
                        if (code == CODE_SUCCESS) {
                            // A 100 without a session id is reported as -1 with a retry message
                            // and nothing is saved.
                            if (user == null || TextUtils.isEmpty(user.getSessionId())) {
                                result.onResult(new RegisterLoginInfo(responseInfo(CODE_NETWORK_ERROR, "登录失败，请重试"), null));
                                return;
                            }
                            saveLogin(user);
                        }
                        // Other codes (171, 164 and the like) pass through unchanged with whatever
                        // user the server sent.
                        result.onResult(new RegisterLoginInfo(responseInfo(code, message), user));
                    }

                    @Override
                    void onFailure(Throwable e) {
                        result.onResult(new RegisterLoginInfo(responseInfo(CODE_NETWORK_ERROR, MSG_NETWORK_ERROR), null));
                    }
                });
    }

    private static void saveLogin(UserInfo user) {
        UserManager dataManager = getDataManager();
        // No password is kept on the device.
        user.setPassword(null);
        // 有设备序列号的是游客账号，正式账号没有
        user.setSerialNumber(null);
        dataManager.saveUserInfo(user);
        dataManager.setLogin(true);
        BrowserUtils.syncCookies();
        // refreshUserInfo runs after saveUserInfo and setLogin, so the new session is already
        // stored when it starts.
        dataManager.refreshUserInfo();
        EventBus.getDefault().post(EVENT_LOGIN_UPLOAD_READ_LIKE);
    }

    /**
     * 清除本机的登录状态、会话和会员状态；正式账号保留用户名供登录页预填
     */
    private static void clearLogin() {
        UserManager dataManager = getDataManager();
        UserInfo old = dataManager.getUserInfo();
        // Computed before anything is reset; it decides below whether events fire.
        boolean changed = dataManager.isLogin() || !TextUtils.isEmpty(old.getSessionId());
        UserInfo user = new UserInfo();
        // A stored serial number marks a visitor; only full accounts keep username and nickname,
        // so a visitor logout leaves a blank UserInfo.
        if (TextUtils.isEmpty(old.getSerialNumber())) {
            user.setUsername(old.getUsername());
            user.setNickname(old.getNickname());
        }
        dataManager.saveUserInfo(user);
        dataManager.setLogin(false);
        dataManager.setIsMember(0);
        dataManager.setExpireTime(0L);
        // Saving null replaces the cached UserInfoModel.
        CacheUtil.saveObject(null, StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG);
        // 已是登出状态时不再通知，避免刷新页面的请求再次触发 152 时反复登出
        if (changed) {
            BrowserUtils.syncCookies();
            EventBus.getDefault().post(EVENT_RESET_USER_INFO);
            EventBus.getDefault().post(EVENT_REFRESH_PERSON_CENTER);
        }
    }

    private static void applyUserInfo(UserInfoModel data) {
        UserManager dataManager = getDataManager();
        dataManager.setIsExperienced(data.getIsExperienced());
        dataManager.setIsMember(data.getIsMember());
        dataManager.setDiscount(data.getDiscount());
        dataManager.setFreeMemberHours(data.getFreeMemberHours());
        dataManager.setExpireTime(data.getExpireTime());
        // Login state comes from the server, which is how checkOldUser and checkUser notice a lost
        // login.
        dataManager.setLogin(data.isLogin());
        // The cache is written before the event, so screens that refresh from it see the new data.
        CacheUtil.saveObject(data, StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG);
        EventBus.getDefault().post(EVENT_REFRESH_PERSON_CENTER);
    }

    private static void finishVisitor(boolean success) {
        List<LogoutCallback> callbacks;
        synchronized (sVisitorLock) {
            // Snapshot and reset under the lock, callbacks run outside it with the flag already
            // false, so a callback that calls execute again starts a fresh registration.
            callbacks = new ArrayList<>(sVisitorCallbacks);
            sVisitorCallbacks.clear();
            sRegisteringVisitor = false;
        }
        for (LogoutCallback callback : callbacks) {
            // The same flag reaches every waiter, boxed as a Boolean.
            deliver(callback, success);
        }
    }

    private static void deliver(LogoutCallback callback, Object result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private static void deliver(CallBackInterface callback, Object result) {
        if (callback != null) {
            callback.callBack(result);
        }
    }

    // ================================================================ 内部：版本更新

    private static void deliverUpdate(CallBackInterface callback, int code, String message) {
        if (callback == null) {
            return;
        }
        // Only status and message are set, so the caller learns the code and text but not the
        // version.
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setResponseInfo(responseInfo(code, message));
        callback.callBack(updateInfo);
    }

    private void showUpdateDialog(Activity activity, final String versionName, String description, final String downloadUrl) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The description is appended on a new line only when present.
        String content = "发现新版本 " + versionName + (TextUtils.isEmpty(description) ? "" : "\n" + description);
        DialogHelper.showConfirmDialog(activity, content, "以后再说", "立即更新", confirmed -> {
            if (confirmed != null && (Boolean) confirmed) {
                downloadUpdate(versionName, downloadUrl);
            }
            return null;
        });
    }

    /**
     * 下载新版本安装包（同一时间只下载一个），完成后打开安装界面
     */
    private static void downloadUpdate(String versionName, String downloadUrl) {
        // DownloadStatus is a process-wide flag, so a second update download is refused until the
        // finally block resets it.
        if (DownloadStatus.isDownloading()) {
            CommonUtils.showToast("新版本正在下载中", false);
            return;
        }
        DownloadStatus.setDownloading(true);
        CommonUtils.showToast("开始下载新版本", false);
        final ErrorReport task = new ErrorReport();
        task.setUrl(downloadUrl);
        task.setSavePath(StoragePaths.getDownloadDir());
        // Example: version "4.10.0" saves as update_4.10.0.apk in the download folder.
        task.setFileName("update_" + versionName + ".apk");
        ApplicationData.instance.getThreadPool().execute(() -> {
            try {
                File apk = task.download();
                // install is posted to the main looper; a null or missing file makes it return
                // without a screen.
                new Handler(Looper.getMainLooper()).post(() -> DownloadHelper.getInstance().install(apk));
            } catch (Exception e) {
                // Any exception, not only I/O, gets the failure toast, and the flag is still
                // reset.
                Logger.error(TAG, "Download update error: " + e.getMessage());
                CommonUtils.showToast("新版本下载失败，请稍后重试", false);
            } finally {
                DownloadStatus.setDownloading(false);
            }
        });
    }

    /**
     * 按点分的数字比较版本号，如 4.10.0 比 4.9.1 新
     */
    private static int compareVersion(String a, String b) {
        // Null counts as no parts, which compares as zeros.
        String[] left = a == null ? new String[0] : a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        // Shorter versions are padded with zeros, so "4.10" equals "4.10.0"; 4.10.0 against 4.9.1
        // stops at 10 > 9 and returns 1.
        int length = Math.max(left.length, right.length);
        for (int i = 0; i < length; i++) {
            int l = i < left.length ? leadingNumber(left[i]) : 0;
            int r = i < right.length ? leadingNumber(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        // Only leading digits count: "3beta" gives 3, "beta" gives 0, and too many digits for an
        // int give 0 through the catch.
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        try {
            return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isWifi() {
        NetworkInfo info = CommonUtils.getNetworkInfo();
        // Needs a connected network of Wi-Fi type; no network info counts as not Wi-Fi.
        return info != null && info.isConnectToNetwork() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ================================================================ 内部：工具

    private static UserManager getDataManager() {
        return ApplicationData.instance.getDataManager();
    }

    private static <T> T api(Class<T> service) {
        // A service is created on every call; nothing is cached here.
        return ApiClient.getInstance().create(service);
    }

    private static ResponseInfo responseInfo(int status, String message) {
        ResponseInfo info = new ResponseInfo();
        info.setStatus(status);
        info.setMessage(message);
        return info;
    }

    private static int flag(String key, boolean defValue) {
        // Preferences go to the server as 1 or 0.
        return PreferenceUtils.getBoolean(key, defValue) ? 1 : 0;
    }

    /**
     * Comma-joined ids in DAO order, e.g. "12,34,56"; an empty string when no server book is on
     * the shelf.
     */
    private static String getShelfBookIds() {
        StringBuilder ids = new StringBuilder();
        for (BookInfo book : new BookDao().getBooks()) {
            if (book.isNativeBook() || TextUtils.isEmpty(book.getBookId())) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(book.getBookId());
        }
        return ids.toString();
    }

    private static BookDirectoryList toDirectoryList(DirectoryData data) {
        List<BookDirectoryInfo> items = new ArrayList<>();
        if (data.getChapters() != null) {
            for (DirectoryResultInfo chapter : data.getChapters()) {
                // Entries without a chapter number are dropped; the rest keep server order.
                if (chapter == null || chapter.getChapterNum() == null) {
                    continue;
                }
                BookDirectoryInfo item = new BookDirectoryInfo();
                item.setChapterID(chapter.getChapterId());
                item.setChapterNum(chapter.getChapterNum());
                item.setChapterName(chapter.getChapterName());
                items.add(item);
            }
        }
        BookDirectoryList list = new BookDirectoryList();
        list.setList(items);
        return list;
    }

    /**
     * 本地导入书籍的目录：章节 id 与 localChapter 相同；文件读不出章节时目录为 null
     */
    private static Object[] localDirectory(String bookId, String path) {
        List<String[]> chapters = PluginCollection.Instance(ApplicationData.instance).readChapters(ZLFile.createFileByPath(path));
        if (chapters.isEmpty()) {
            // Both slots null: the subscriber sees a null list, posts no event and calls back with
            // null.
            return new Object[]{null, null};
        }
        List<BookDirectoryInfo> items = new ArrayList<>();
        // Numbered from 1, so chapter i reads index i - 1, as in localChapter; chapter 0 is not
        // listed.
        for (int i = 1; i <= chapters.size(); i++) {
            BookDirectoryInfo item = new BookDirectoryInfo();
            item.setChapterID(bookId + "_" + i);
            item.setChapterNum(i);
            item.setChapterName(chapters.get(i - 1)[0]);
            items.add(item);
        }
        BookDirectoryList list = new BookDirectoryList();
        list.setList(items);
        // Written to the same cache file as server directories, so the reader loads imported books
        // the same way.
        saveDirectory(bookId, list);
        return new Object[]{null, list};
    }

    private static void saveDirectory(String bookId, BookDirectoryList list) {
        try {
            // Stored in the book's folder under md5("directorys"); write errors are logged and
            // otherwise ignored, so callers still receive the list.
            ChapterFileUtils.writeFile(GSON.toJson(list).getBytes(StandardCharsets.UTF_8), StoragePaths.getBooksDir() + bookId,
                    CacheKeyUtils.md5("directorys"), false, false);
        } catch (ErrorCodeException e) {
            Logger.error(TAG, "Save directory error: " + e.getMessage());
        }
    }

    /**
     * 以本地的书为底，用服务器给出的信息更新；阅读进度、本地路径等本地字段保持不变
     */
    private static BookInfo mergeBook(BookInfo local, BookInfo server) {
        // Builds a new BookInfo from local, then overrides fields from server as below.
        BookInfo book = new BookInfo(local);
        if (TextUtils.isEmpty(book.getBookId())) {
            // The server id only fills a blank id.
            book.setBookId(server.getBookId());
        }
        // Text fields change only when the server sends a non-empty value and numbers only when
        // above 0, so a partial answer keeps known values: a server chapterTotalSize of 0 leaves a
        // local 118.
        if (!TextUtils.isEmpty(server.getBookName())) {
            book.setBookName(server.getBookName());
        }
        if (!TextUtils.isEmpty(server.getBookAuthor())) {
            book.setBookAuthor(server.getBookAuthor());
        }
        if (!TextUtils.isEmpty(server.getBookCoverPicUrl())) {
            book.setBookCoverPicUrl(server.getBookCoverPicUrl());
        }
        if (!TextUtils.isEmpty(server.getBookCoverPageUrl())) {
            book.setBookCoverPageUrl(server.getBookCoverPageUrl());
        }
        if (!TextUtils.isEmpty(server.getClassify())) {
            book.setClassify(server.getClassify());
        }
        if (!TextUtils.isEmpty(server.getUpdataChaperTime())) {
            book.setUpdataChaperTime(server.getUpdataChaperTime());
        }
        if (server.getBookTotalSize() > 0) {
            book.setBookTotalSize(server.getBookTotalSize());
        }
        if (server.getChapterTotalSize() > 0) {
            book.setChapterTotalSize(server.getChapterTotalSize());
        }
        if (server.getCurrentTime() > 0) {
            book.setCurrentTime(server.getCurrentTime());
        }
        // These five are copied unconditionally, so the server's values, defaults included,
        // replace local ones.
        book.setSerial(server.isSerial());
        book.setCanRead(server.getCanRead());
        book.setBookType(server.getBookType());
        book.setBookFreeType(server.getBookFreeType());
        book.setFreeBook(server.isFreeBook());
        return book;
    }

    private static RankGrowthResultInfo toGrowthResult(Object data) {
        if (data == null) {
            return null;
        }
        try {
            // Round-trips through a JSON tree to turn untyped data into RankGrowthResultInfo; any
            // failure gives null.
            return GSON.fromJson(GSON.toJsonTree(data), RankGrowthResultInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> T fromJson(JsonElement element, Class<T> type) {
        // Only JSON objects are parsed; null, JsonNull, arrays and primitives give null, as does a
        // parse error after it is logged.
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        try {
            return GSON.fromJson(element, type);
        } catch (Exception e) {
            Logger.error(TAG, "Parse " + type.getSimpleName() + " error: " + e.getMessage());
            return null;
        }
    }

    private static String getString(JsonElement object, String key) {
        if (object == null || !object.isJsonObject()) {
            return null;
        }
        JsonElement element = object.getAsJsonObject().get(key);
        // Non-primitive values, such as nested objects, give null.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static Scheduler scheduler(Handler handler) {
        // With a handler, results arrive on its looper's thread; without one, on the main thread.
        return handler != null ? AndroidSchedulers.from(handler.getLooper()) : AndroidSchedulers.mainThread();
    }

    private static void send(Handler handler, Object obj) {
        if (handler == null) {
            return;
        }
        // obtainMessage takes a pooled Message already targeted at this handler.
        Message message = handler.obtainMessage();
        message.obj = obj;
        handler.sendMessage(message);
    }

    private static LoadingDialog showLoadingDialog(Activity activity, String text, boolean cancelable) {
        // A missing or finishing page gets no dialog; callers treat null as no dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        try {
            LoadingDialog dialog = new LoadingDialog(activity, TextUtils.isEmpty(text) ? "请稍候..." : text, cancelable, false);
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            Logger.error(TAG, "Show loading error: " + e.getMessage());
            return null;
        }
    }

    // ================================================================ 订阅者

    /**
     * 不按返回码拆分的订阅者：记入本实例（cancel 可取消）与所在页面（页面销毁时取消），
     * 结束时关闭加载框；可取消的加载框被取消时放弃请求
     */
    private abstract class RawCallback<T> implements Observer<T> {

        private final Context mContext;
        private final LoadingDialog mDialog;

        RawCallback(Context context, LoadingDialog dialog) {
            mContext = context;
            mDialog = dialog;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Registered in three places: this helper, the page when given, and the dialog's
            // cancel listener; any one of them can dispose the request.
            mDisposables.add(d);
            if (mContext != null) {
                ActivityDisposables.add(mContext, d);
            }
            if (mDialog != null) {
                mDialog.setOnCancelListener(dialog -> d.dispose());
            }
        }

        @Override
        public void onNext(T t) {
            // The dialog closes before the result is handled.
            dismiss();
            onResult(t);
        }

        @Override
        public void onError(Throwable e) {
            // Errors are logged here, so subclasses only decide what to deliver.
            dismiss();
            Logger.error(TAG, "Request error: " + e);
            onFailure(e);
        }

        @Override
        public void onComplete() {
            // After onNext this finds the dialog already closed; it matters when a stream
            // completes without a value.
            dismiss();
        }

        private void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (RuntimeException ignored) {
                    // 所在页面已销毁
                }
            }
        }

        abstract void onResult(T t);

        abstract void onFailure(Throwable e);
    }

    /**
     * 主接口的订阅者：按返回码回调 onResponse，请求失败回调 onFailure。
     * 会话失效（152）时先清除登录状态（handleSessionLost 为 false 的请求自己处理）
     */
    private abstract class Callback<T> extends RawCallback<BaseResponse<T>> {

        private final boolean mHandleSessionLost;

        Callback(Context context) {
            // Defaults: no dialog, and 152 clears the login.
            this(context, null, true);
        }

        Callback(Context context, boolean handleSessionLost) {
            this(context, null, handleSessionLost);
        }

        Callback(Context context, LoadingDialog dialog) {
            this(context, dialog, true);
        }

        Callback(Context context, LoadingDialog dialog, boolean handleSessionLost) {
            super(context, dialog);
            mHandleSessionLost = handleSessionLost;
        }

        @Override
        void onResult(BaseResponse<T> response) {
            // A null response is turned into a failure with code -1.
            if (response == null) {
                onFailure(new ErrorCodeException("empty response", CODE_NETWORK_ERROR));
                return;
            }
            // clearLogin runs before onResponse, so the subclass already sees the cleared state
            // and still receives the 152.
            if (response.getCode() == CODE_SESSION_LOST && mHandleSessionLost) {
                clearLogin();
            }
            onResponse(response.getCode(), response.getMessage(), response.getData());
        }

        abstract void onResponse(int code, String message, T data);
    }
}
