/*
 * Runs the launch screen. It makes sure storage and phone-state permissions are held, then
 * startLoadingFlow initializes analytics and components. It compares the stored and installed
 * version to decide whether app data must be prepared in the background, optionally shows a splash
 * advert, and finally opens GuideActivity or TDMainActivity. navigateNext builds nextIntent and
 * either starts a countdown of adDuration milliseconds or jumps at once, while startNextActivity
 * performs the jump guarded by isPaused, hasJumped and a null nextIntent. adShowing holds
 * navigateNext back while the advert loads, and sdkAdPending lets onRestart or onResume release it
 * after an SDK advert hands control back.
 */
package com.tallatix.android.ui.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.BackgroundTask;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DeviceUtil;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.FileUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.manager.DataInitializer;
import com.tallatix.android.common.download.DownloadHelper;
import com.tallatix.android.common.helper.task.ErrorReport;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehavior;
import com.tallatix.android.component.ad.sdk.controller.TDAdvertManagerController;
import com.tallatix.android.component.ad.sdk.model.TDAdvertReportModel;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDSplashAdvertWrapper;
import com.tallatix.android.component.ad.sdk.observer.TDAbstractObserver;
import com.tallatix.android.component.ad.sdk.observer.TDSplashAdvertObserver;
import com.tallatix.android.component.ad.sdk.view.TDSplashAdvertView;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.permission.PermissionHelper;
import com.tallatix.android.component.push.PushUtil;
import com.tallatix.android.component.router.event.DeepLinkEvent;
import com.tallatix.android.config.FeatureFlags;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.json.result.SplashCmsAdList;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.SplashAdApi;
import com.tallatix.android.service.Server;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.BrowserConfig;
import com.tallatix.android.ui.view.browser.BrowserUtils;
import com.tallatix.android.ui.view.user.GuideActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LoadingActivity extends BaseActivity {
    ViewStub viewStub;
    private TextView skipTextView;
    private View skipLayout;
    /**
     * Cleared by the background init task; onKeyDown then consumes every key, so back cannot leave
     * while data is being prepared.
     */
    private boolean backEnabled = true;
    private View loadingView;
    /**
     * lastVersion comes from AppExitUtils.getVersionName() and currentVersion from preferences,
     * filled in by checkVersion; an empty currentVersion means first install, and any difference
     * between the two means a version change.
     */
    private String lastVersion = "";
    private String currentVersion = "";
    /**
     * True on first install or version change, and only then does initAppData start the background
     * preparation.
     */
    private boolean isInitialized = false;
    /**
     * hasJumped becomes true after the single jump to nextIntent; isPaused blocks the jump until
     * onResume clears it.
     */
    private boolean isPaused, hasJumped;
    /**
     * Lets onResume skip the jump on the first resume, and makes onPermissionRationale proceed
     * directly during the initial launch.
     */
    private boolean isFirstResume = true;
    private boolean isReadingPreference;
    /**
     * Countdown length before leaving; 0 means no countdown, and a direct advert sets it to 5000.
     */
    private long adDuration = 0L;
    private View halfBottomView;
    private TDSplashAdvertView splashAdvertView;
    private CountDownTimer countDownTimer;
    /**
     * Time of the last accepted advert click, used for a 500 ms debounce.
     */
    private long lastClickTime;

    private ViewGroup adContainer;

    /**
     * adShowing blocks navigateNext while the advert view is loading; sdkAdPending marks an SDK
     * advert that must be released when the activity comes back.
     */
    private AtomicBoolean adShowing = new AtomicBoolean(false);
    private AtomicBoolean sdkAdPending = new AtomicBoolean(false);

    private BackgroundTask initTask;
    private TDAbstractObserver advertObserver;
    /**
     * Null until navigateNext runs, so startNextActivity does nothing before then.
     */
    private Intent nextIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isCheckTDMainValid = false;
        setDisableChangeStatusColor(true);
        setHasDayNightView(false);
        ScreenUtils.setup(this);
        setUseDefaultTransition(false);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.loading_layout);
        // a shortcut or notification hands its URL on to the home screen, as a deep link does
        if (BrowserConfig.ACTION_OPEN_BROWSER.equals(getIntent().getAction()) && getIntent().getData() != null) {
            EventBus.getDefault().postSticky(new DeepLinkEvent(69634, getIntent().getDataString(), ""));
        }

        // Only storage and phone state gate a direct start; location is requested by the helper as
        // well but is not needed to continue.
        if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})) {
            LoadingPermissionHelper.requestPermissions(this);
        } else {
            startLoadingFlow();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing task is brought to the front, this screen closes itself unless the
        // intent is a single-top launcher MAIN intent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction()) && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                return;
            }
            finish();
        }

    }

    /**
     * Must run before isFirstInstall or isVersionChanged is used. First install and version change
     * both save the user session and set isInitialized. A change also flags the bookshelf for init
     * and notifies push. If getMajorVersion gives 3 and getMinorVersion gives 90, the stored main
     * tab position is reset to 0; 4 and 0 would leave it alone. A getVersionNumber result under
     * 4.2 turns the new-book guide back on.
     */
    private void checkVersion() {
        currentVersion = PreferenceUtils.getString("versionName");
        if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = PreferenceUtils.getString("APPVersionName");
        }
        lastVersion = AppExitUtils.getVersionName();
        if (isFirstInstall()) {
            saveUserSession();
            SP.INSTANCE.setValue("IS_FIRST_INSTALLED", true);
            isInitialized = true;
            SP.INSTANCE.setValue("app_create_or_update_time",System.currentTimeMillis());
        } else {
            SP.INSTANCE.setValue("IS_FIRST_INSTALLED", false);
            if (isVersionChanged()) {
                PreferenceUtils.putBoolean("isInitBookShelf", true);
                PushUtil.onAppUpdated(this);
                saveUserSession();
                isInitialized = true;
                int major = CommonUtils.getMajorVersion(currentVersion);
                int minor = CommonUtils.getMinorVersion(currentVersion);
                if (major < 3 || (major == 3 && (minor < 95))) {
                    PreferenceUtils.putInt("themainposition", 0);
                }
                if (CommonUtils.getVersionNumber(currentVersion) < 4.2) {
                    PreferenceUtils.putBoolean("is_show_book_new_guide", true);
                }
            } else {
                isInitialized = false;
            }
        }
    }

    /**
     * Relies on checkVersion having filled currentVersion; an empty stored version name is read as
     * a first install.
     */
    private boolean isFirstInstall() {
        return TextUtils.isEmpty(currentVersion);
    }

    private boolean isVersionChanged() {
        return !lastVersion.equals(currentVersion);
    }

    private void initViews() {
        halfBottomView = findViewById(R.id.loading_layout_half_bottom);
        loadingView = findViewById(R.id.view_loading);
        skipLayout = findViewById(R.id.skip_fl);
        skipTextView = (TextView) findViewById(R.id.skip);
        viewStub = (ViewStub) findViewById(R.id.loading_layout_viewStub);
    }

    private void loadSplashAd() {
        // 启动页广告开关
        int adSwitch = SP.INSTANCE.getIntValue("splash_ad_switch", -1);
        if (adSwitch == 0 || !CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            navigateNext();
            return;
        }
        // 请求启动页广告
        Logger.info("Splash start load advert.", new Object[0]);
        // On first install only, a request is sent with an encoded key built from a fixed prefix,
        // the version name, the platform and channel numbers and the device id. It has a
        // one-second timeout on the main thread, and the navigation decision below does not wait
        // for it.
        if (isFirstInstall()) {
            String platform = AppExitUtils.getVersionName();
            String splashKey = "X9CeQ4b9jsNU3n3xaSlhig47IGcUXy0jgnc0sVc6yuq9j/FTwExyWEv3gDSV3H+mZDQOPHv2pBcRnHgXBDDPKKbRCmV40b93OPZ3YHjDxTcjNmCKpdP/QDVulOTzAPb5h_"
                + platform + "_" + CommonUtils.getString(R.string.platformNo) +
                "_" + CommonUtils.getString(R.string.channelsNo) + "_" + DeviceUtil.getDeviceId();
            ApiClient.getInstance().create(SplashAdApi.class)
                .recordHuaweiDownload(CacheKeyUtils.encode(splashKey))
                .compose(RxSchedulers.applySchedulers())
                .timeout(1000L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<SplashCmsAdList>(this) {
                    @Override
                    protected void onSuccess(SplashCmsAdList splashCmsAdList) {
                        handleAdList(splashCmsAdList);
                    }

                    protected void handleAdList(SplashCmsAdList splashCmsAdList) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        }

        // 新用户并且是华为渠道包，首次启动不展示广告
        if (isFirstInstall() && FeatureFlags.isHwChannelApp()) {
            Logger.info("Loading activity is new user and channel is hw, so do not show advert when first load.");
            navigateNext();
        } else {
            showSplashAd();
        }
    }

    /**
     * adShowing is set before the advert view loads, so any navigateNext call made meanwhile
     * returns early until the observer reports.
     */
    private void showSplashAd() {
        adShowing.set(true);
        adContainer = findViewById(R.id.loading_ad_rl);
        adContainer.setVisibility(View.VISIBLE);

        splashAdvertView = new TDSplashAdvertView(this);
        adContainer.addView(splashAdvertView);
        advertObserver = new TDSplashAdvertObserver() {
            @Override
            public void onChanged(TDSplashAdvertWrapper advertWrapper) {
                handleSplashWrapper(advertWrapper);
            }

            public void handleSplashWrapper(TDSplashAdvertWrapper advertWrapper) {
                // A showing direct advert gets a fixed 5000 ms countdown through
                // showAdAndSetupClick. A showing advert from any other source clears adShowing and
                // navigates at once with adDuration still 0. A non-showing SDK advert sets
                // sdkAdPending so retrySdkAd releases navigation later.
                if (advertWrapper.isShowing()) {
                    adShowing.set(false);
                    if (advertWrapper.sourceDirect()) {
                        showAdAndSetupClick(5000, advertWrapper.link, advertWrapper.deepLink, advertWrapper.id, advertWrapper.orderId, advertWrapper.isDsp, advertWrapper.clickUrls, advertWrapper.dspType, advertWrapper.isDownload, advertWrapper.posId, advertWrapper.saleType, advertWrapper.tdAdvert);
                    } else {
                        navigateNext();
                    }
                } else if (advertWrapper.isSdkSource()) {
                    sdkAdPending.set(true);
                }
            }
        };
        splashAdvertView.showAdvert(skipTextView, advertObserver);
    }

    /**
     * Stores the countdown length, wires the skip and click areas, then calls navigateNext, which
     * starts the countdown instead of jumping when the reading preference is set and duration is
     * above 0.
     */
    private void showAdAndSetupClick(long duration, String link, String deepLink, String id, String orderId, boolean isDsp, List<String> clickUrls, int dspType, boolean isDownload, String posId, String saleType, TDAdvertStrategyResponse.TDAdvert advert) {
        adDuration = duration;
        Logger.info("启动页广告图片加载成功");
        skipTextView.setVisibility(adDuration == 0 ? View.INVISIBLE : View.VISIBLE);

        // The click type passed to every report is 4 for DSP adverts and 3 otherwise.
        final int clickType = isDsp ? 4 : 3;
        skipLayout.setOnClickListener(v -> skipAd(posId, clickType, id, orderId, dspType, saleType, v));
        // The click area is wired only when the advert has a link.
        if (!TextUtils.isEmpty(link)) {
            halfBottomView.setOnClickListener(v -> handleAdClick(advert, posId, clickType, id, orderId, dspType, saleType, isDsp, clickUrls, isDownload, link, deepLink, v));
        }
        navigateNext();
    }

    /**
     * Cancels the countdown so it cannot finish later, reports the skip, and leaves at once.
     */
    private void skipAd(String posId, int clickType, String id, String orderId, int dspType, String saleType, View v) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        TDAdvertBehavior.INSTANCE.skip(posId, clickType, 0, id, orderId, dspType, saleType);
        startNextActivity();
    }

    /**
     * A non-SDK advert reports its click through the controller, using a clone, and falls back to
     * TDAdvertBehavior only when the SDK did not report it. DSP adverts also post a report model
     * carrying the click URLs.
     */
    private void handleAdClick(TDAdvertStrategyResponse.TDAdvert advert, String posId, int clickType, String id, String orderId, int dspType, String saleType, boolean isDsp, List clickUrls, boolean isDownload, String link, String deepLink, View v) {
        EventTracker.logEvent("loading_click");
        EventTracker.reportEvent("loadingPage_click");
        if (!advert.isSdkAd()) {
            TDAdvertManagerController.getInstance()
                .reportClick(this, advert.clone(), (reportBySdk, ad) -> onReportClick(posId, clickType, id, orderId, dspType, saleType, reportBySdk, ad));
        } else {
            TDAdvertBehavior.INSTANCE.click(posId, clickType, 0, id, orderId, dspType, saleType);
        }
        if (isDsp) {
            EventBus.getDefault().post(new TDAdvertReportModel(posId, clickType, 0, id, orderId, dspType, clickUrls, saleType));
        }
        // Download links open through openAdLink. Other links are debounced: with lastClickTime at
        // 1000, a click at 1300 is ignored and one at 1600 is accepted. An accepted link goes out
        // as a sticky DeepLinkEvent, so the next screen can still receive it after this one
        // finishes.
        if (isDownload || link.startsWith("tadu:downloaddApp") || FileUtils.isDownloadUrl(this, link)) {
            openAdLink(link);
        } else {
            long time = CommonUtils.getCurrentTime();
            if (time - lastClickTime > 500) {
                lastClickTime = time;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                EventBus.getDefault().postSticky(new DeepLinkEvent(69634, link, deepLink));
                startNextActivity();
            }
        }
    }

    /**
     * Static so the report callback holds no reference to the activity; it reports the click
     * itself only when the SDK did not.
     */
    private static void onReportClick(String posId, int clickType, String id, String orderId, int dspType, String saleType, boolean reportBySdk, TDAdvertStrategyResponse.TDAdvert ad) {
        if (!reportBySdk) {
            TDAdvertBehavior.INSTANCE.click(posId, clickType, 0, id, orderId, dspType, saleType);
        }
    }

    /**
     * Clears adShowing so that the following navigateNext is not blocked.
     */
    private void resumeFromAd() {
        adShowing.set(false);
        navigateNext();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The countdown is nulled as well as cancelled, so a later navigateNext starts clean.
     */
    public void openAdLink(String link) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (link.startsWith("tadu:downloaddApp")) {
            link = link.substring(link.indexOf("/") + 1);
        }
        DownloadHelper.getInstance().openLink(link);
        startNextActivity();
    }

    private void sendUrlEvent(Activity activity, String url) {
        ErrorReport errorTracking = new ErrorReport();
        errorTracking.setUrl(url);
        DownloadHelper.getInstance().submit(errorTracking);
    }

    /**
     * Push starts only when both preferences are true, each defaulting to its PreferenceUtils
     * constant.
     */
    private void startPushIfEnabled() {
        String pushSwitch = "isPushActivityOnKey";
        boolean pushKey = PreferenceUtils.PUSH_ACTIVITY_DEFAULT;
        final boolean isPushActivity = PreferenceUtils.getBoolean(pushSwitch, pushKey);
        String pushOnKey = "isPushOnKey";
        boolean pushOnKeyDefault = PreferenceUtils.PUSH_ON_DEFAULT;
        if (PreferenceUtils.getBoolean(pushOnKey, pushOnKeyDefault) && isPushActivity) {
            startPushServer();
        }
    }

    /**
     * Looks through at most 40 running services and starts Server only when none of them is that
     * class. The interval is read from "pushTimeSpace", defaulting to 3600000 ms, which is one
     * hour.
     */
    private void startPushServer() {
        if (!CommonUtils.isPushSettingEnabled()) {
            return;
        }
        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList) am.getRunningServices(40);
        String pushServerClassName = Server.class.getName();
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo info = serviceList.get(i);
            if (info.service.getClassName().equals(pushServerClassName)) {
                return;
            }
        }
        Server.start(this, 0, PreferenceUtils.getLong("pushTimeSpace", 3600000L).longValue());
    }

    /**
     * Does nothing unless checkVersion set isInitialized. The task is built once and reused when
     * the error dialog's retry calls this again. loadData runs in the background and turns any
     * exception into false, which then brings up the error dialog.
     */
    private void initAppData() {
        try {
            if (isInitialized) {
                if (initTask == null) {
                    initTask = new BackgroundTask(this) {
                        @Override
                        public void onResult(Object result) {
                            Boolean flag = (Boolean) result;
                            onInitResult(flag);
                        }

                        @Override
                        public Object doInBackground() throws Exception {
                            return loadData();
                        }

                        public Boolean loadData() {
                            try {
                                backEnabled = false;
                                ApplicationData.instance.getDataManager().prepare();
                                DataInitializer.init();
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                        }

                        public void onInitResult(Boolean flag) {
                            if (!flag.booleanValue()) {
                                showRegisterError();
                            }
                        }
                    };
                }
                initTask.execute();
            }
        } catch (Exception e) {
            showRegisterError();
        }
    }

    /**
     * Fills a missing session id first from the "session.base" data value and then from the
     * "sessionKey" preference. A user who already has one is simply saved again. Cookies are
     * synced afterwards, and any exception is only printed.
     */
    private void saveUserSession() {
        try {
            UserInfo user = ApplicationData.instance.getDataManager().getUserInfo();
            if (user != null) {
                if (TextUtils.isEmpty(user.getSessionId())) {
                    String sessionId = ApplicationData.instance.getDataManager().getString("session.base", true);
                    if (!TextUtils.isEmpty(sessionId)) {
                        user.setSessionId(sessionId);
                        ApplicationData.instance.getDataManager().saveUserInfo(user);
                    } else {
                        String sessionKey = PreferenceUtils.getString("sessionKey", "");
                        if (!TextUtils.isEmpty(sessionKey)) {
                            user.setSessionId(sessionKey);
                            ApplicationData.instance.getDataManager().saveUserInfo(user);
                        }
                    }
                } else {
                    ApplicationData.instance.getDataManager().saveUserInfo(user);
                }
            }
            BrowserUtils.syncCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry runs initAppData again with the same task. Exit, and any key press, cancel the dialog
     * and call DialogHelper.bindActivityContext.
     */
    private void showRegisterError() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.connect_message);
        dialog.setMessage(R.string.loading_register_error);

        dialog.setPositiveButton(R.string.retry, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                initAppData();
            }
        });

        dialog.setNegativeButton(R.string.exit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                DialogHelper.bindActivityContext(LoadingActivity.this);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.cancel();
                DialogHelper.bindActivityContext(LoadingActivity.this);
                return false;
            }
        });
    }

    /**
     * A stored "isReadingPreference" of -1, which is also the default when unset, means no
     * preference was chosen, so the guide opens with from=1; otherwise cookies are synced and the
     * main screen opens.
     */
    private void navigateNext() {
        if (adShowing.get()) {
            return;
        }
        nextIntent = new Intent();
        String pushSwitch = "isReadingPreference";
        int pushKey = -1;
        isReadingPreference = true;
        if (PreferenceUtils.getInt(pushSwitch, pushKey) == pushKey) {
            isReadingPreference = false;
        }
        if (!isReadingPreference) {
            nextIntent.putExtra("from", 1);
            nextIntent.setClass(LoadingActivity.this, GuideActivity.class);
        } else {
            BrowserUtils.syncCookies();
            nextIntent.setClass(LoadingActivity.this, TDMainActivity.class);
        }
        // Any running countdown is cleared so two timers never finish one after the other.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // With no reading preference the countdown is skipped even when an advert is showing.
        if (isReadingPreference && adDuration > 0) {
            countDownTimer = new CountDownTimer(adDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, truncated, so 4300 ms left displays 4.
                    skipTextView.setText("跳过  " + (int) (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    startNextActivity();
                }
            }.start();
        } else {
            skipTextView.setVisibility(View.GONE);
            startNextActivity();
        }
    }

    /**
     * The only place nextIntent is started; hasJumped is set before finish so later calls return
     * early.
     */
    private void startNextActivity() {
        if (isPaused || hasJumped || nextIntent == null) {
            return;
        }
        skipLayout.setVisibility(View.INVISIBLE);
        startActivity(nextIntent);
        overridePendingTransition(R.anim.anim_guide_popup_enter, R.anim.anim_guide_popup_exit);
        hasJumped = true;
        finish();
    }

    /**
     * Consumes the pending flag once, then releases navigation through resumeFromAd.
     */
    private void retrySdkAd() {
        if (sdkAdPending.get()) {
            sdkAdPending.set(false);
            resumeFromAd();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, consuming the key, whenever backEnabled is false.
        return !backEnabled || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        DialogHelper.bindActivityContext(this);
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        retrySdkAd();
    }

    @Override
    protected void onResume() {
        // isPaused is cleared first so that, on every resume after the first, the jump a pause
        // interrupted can happen now.
        super.onResume();
        isPaused = false;
        if (!isFirstResume) {
            startNextActivity();
        }
        isFirstResume = false;
        retrySdkAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // isPaused is set before the timer is torn down, so startNextActivity does nothing while
        // paused and the jump waits for the next onResume.
        isPaused = true;
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the timer, the advert view and observer and the init task so none of them calls
        // back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (splashAdvertView != null) {
            splashAdvertView.onDestroy();
            splashAdvertView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (advertObserver != null) {
            advertObserver.unRegisterAdvertObserver();
        }
        if (initTask != null) {
            initTask.cancel();
        }
        super.onDestroy();
    }

    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION"})
    public void onPermissionGranted() {
        // Reached through LoadingPermissionHelper when every requested permission is held.
        startLoadingFlow();
    }

    @OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION"})
    public void onPermissionDenied() {
        // Continues when storage read and phone state are granted, treating write storage and
        // location as optional; otherwise shows the permission dialog.
        if (PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE"})) {
            startLoadingFlow();
        } else {
            PermissionHelper.showPermissionDialog(this);
        }
    }

    @OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION"})
    public void onPermissionNeverAskAgain() {
        if (PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE"})) {
            startLoadingFlow();
        } else {
            PermissionHelper.showPermissionDialog(this);
        }
    }

    @OnShowRationale({"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION"})
    public void onPermissionRationale(PermissionRequest request) {
        // During the initial launch the system request goes ahead directly; later the app's
        // permission dialog is shown instead.
        if(isFirstResume) {
            request.proceed();
        } else {
            PermissionHelper.showPermissionDialog(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system result is handed to the helper, which maps it onto the callbacks below.
        LoadingPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning with request code 2580: if a core permission is still missing the dialog
        // is shown again; if only location is missing the flow starts; if all are held, the helper
        // calls onPermissionGranted at once.
        if (requestCode == 2580) {
            if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})) {
                PermissionHelper.showPermissionDialog(this);
            } else if (!PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"})) {
                if (PermissionUtils.hasSelfPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})) {
                    startLoadingFlow();
                }
            } else {
                LoadingPermissionHelper.requestPermissions(this);
            }
        }
    }

    /**
     * The order matters: checkVersion sets isInitialized and currentVersion, which initAppData and
     * loadSplashAd read, and initViews must find the skip and click views before the advert code
     * uses them. A brought-to-front intent finishes right after the analytics events are sent.
     */
    public void startLoadingFlow() {
        initUmeng();
        ComponentManager.getInstance().init();
        ComponentManager.getInstance().start();
        EventTracker.reportEvent("exit");
        EventTracker.reportEvent("start");
        EventTracker.reportEvent("loadingPage_display");
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        ApplicationData.debugEnabled = false;
        checkVersion();
        initViews();
        initAppData();
        loadSplashAd();
        startPushIfEnabled();
    }

    /**
     * Initializes the Umeng SDKs from the loading screen instead of the application.
     **/
    private void initUmeng() {
        // Runs only while ApplicationData.umengInitialized is false.
        if(!ApplicationData.umengInitialized) {
            QueuedWork.isUseThreadPool = false;
            UMShareAPI.get(ApplicationData.instance);
            UMConfigure.init(ApplicationData.instance, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
            PushUtil.init(ApplicationData.instance);
            PushAgent.getInstance(getApplicationContext()).onAppStart();
            Logger.info("JUtrack Loading activity umeng agent resume.");
            MobclickAgent.onResume(this);
        }
    }
}
