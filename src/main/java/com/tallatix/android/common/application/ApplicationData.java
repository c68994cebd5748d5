/*
 * An Application subclass that publishes itself through static fields and, in onCreate, sets up
 * file logging, crash handling, foreground tracking, user data and the ad SDK. Other code reaches
 * the shared managers, a lazily created thread pool and the HttpDNS resolver through its getters.
 * A lifecycle callback counts started activities and derives the static inBackground flag from
 * that count.
 */
package com.tallatix.android.common.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.toutouyuedu.R;
import com.dordevel.ffadsdk.AdApp;
import com.tallatix.android.common.dns.BaseServerIpManager;
import com.tallatix.android.common.dns.HttpDnsServerIpManager;
import com.tallatix.android.common.exception.CrashHandler;
import com.tallatix.android.common.exception.FileLogger;
import com.tallatix.android.common.exception.ShareErrorCallback;
import com.tallatix.android.common.manager.ThirdPartyLoginManager;
import com.tallatix.android.common.manager.UserDataManager;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.UpdateWarnInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用入口：保存全局上下文，初始化各组件
 */
public class ApplicationData extends Application {

    /**
     * All three point to the same instance once onCreate has run, and they are null before that.
     */
    public static ApplicationData instance;
    public static ApplicationData application;
    public static ApplicationData globalContext;

    /**
     * 渠道名，取自 manifest 的 UMENG_CHANNEL
     */
    public static String channel;
    /**
     * 当前广告行为日志文件的日期（TDAdvertBehaviorManager）
     */
    public static String channelName;
    public static boolean debugEnabled;
    public static boolean umengInitialized;
    /**
     * 没有可见的 Activity 时为 true
     */
    public static boolean inBackground = true;
    public static byte[] signatureBytes;

    /**
     * 跨页面传递的回调，以 Intent 的 callbackkey 为键
     */
    public final Map<Long, CallBackInterface> callbacks = new HashMap<>();

    private static final UpdateWarnInfo sUpdateWarnInfo = new UpdateWarnInfo();

    private UserManager mDataManager;
    private final UserDataManager mUserDataManager = new UserDataManager();
    private final ThirdPartyLoginManager mLoginManager = new ThirdPartyLoginManager();
    private CrashHandler mCrashHandler;
    private ExecutorService mThreadPool;
    private boolean mReloadPending;
    /**
     * Started minus stopped activities; only ForegroundTracker updates it.
     */
    private int mStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static references are set first so code run by the later initialisers can already
        // use them.
        instance = this;
        application = this;
        globalContext = this;
        // True when the installed app is marked debuggable; the value is passed on to the ad SDK
        // config.
        debugEnabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The channel is read before AdApp.init because it goes into the ad SDK config.
        channel = readChannel();
        FileLogger.setDebugEnabled(getString(R.string.fileLogEnabled));
        mCrashHandler = new CrashHandler();
        // Registered during onCreate so the count includes the first activity that starts.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        mDataManager = new UserManager();
        AdApp.init(this, new AdApp.Config().setChannel(channel).setDebug(debugEnabled));
    }

    private String readChannel() {
        try {
            // A missing meta-data bundle, a missing key or a failed lookup all give an empty
            // string.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf is used because the Bundle value is an Object and need not be a
                // String.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public UserManager getDataManager() {
        return mDataManager;
    }

    public UserManager getUserManager() {
        // Returns the same object as getDataManager.
        return mDataManager;
    }

    public UserDataManager getUserDataManager() {
        return mUserDataManager;
    }

    /**
     * 第三方（QQ、微博、微信）登录
     */
    public ThirdPartyLoginManager getDownloadManager() {
        return mLoginManager;
    }

    /**
     * 主接口域名的 HttpDNS 解析
     */
    public BaseServerIpManager getApiSource() {
        // Always returns the HttpDnsServerIpManager singleton, and getHostResolver returns the
        // same one.
        return HttpDnsServerIpManager.getInstance();
    }

    public BaseServerIpManager getHostResolver() {
        return getApiSource();
    }

    /**
     * 预先解析主接口的各个域名
     */
    public void initHttpHosts() {
        // Starts resolution for each host that CommonUtils lists, with one call per host.
        for (String host : CommonUtils.getApiHosts()) {
            getApiSource().resolveHost(host);
        }
    }

    public static UpdateWarnInfo getUpdateWarnInfo() {
        return sUpdateWarnInfo;
    }

    /**
     * 分享进行中时，友盟分享线程上的异常交给分享框处理
     */
    public void registerCallback(ShareErrorCallback callback) {
        // Replaces any earlier listener, and clearCallback removes it; mCrashHandler exists only
        // after onCreate has run.
        mCrashHandler.setListener(callback::onShareError);
    }

    public void clearCallback() {
        mCrashHandler.setListener(null);
    }

    public synchronized ExecutorService getThreadPool() {
        // Created on first use; the method is synchronized so concurrent first calls get a single
        // pool.
        if (mThreadPool == null) {
            mThreadPool = Executors.newCachedThreadPool();
        }
        return mThreadPool;
    }

    public boolean isReloadPending() {
        return mReloadPending;
    }

    public void setReloadPending(boolean reloadPending) {
        mReloadPending = reloadPending;
    }

    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // For example, A starts (1), B starts (2), A stops (1, still foreground), then B stops
            // (0, background).
            mStartedActivities++;
            inBackground = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities--;
            // Testing for <= 0 rather than == 0 keeps the flag true even if a stop arrives without
            // a matching start.
            inBackground = mStartedActivities <= 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
