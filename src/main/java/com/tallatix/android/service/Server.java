/*
 * Keeps push notifications queued as JSON in a private SharedPreferences file and shows each one
 * once its time has come. enqueue works without a running service and appends only items that
 * carry a push time. start launches the service, whose onStartCommand schedules checkAndSchedule
 * on a main-thread Handler after the given delay. Each check shows the due items through
 * DialogHelper, rewrites the queue with the rest and runs again after mInterval. It stops the
 * service instead when pushes are switched off or nothing is left. enqueue and the read-then-write
 * in showDuePushes both lock on Server.class, so neither can overwrite the other's list.
 */
package com.tallatix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.PushInfo;
import com.tallatix.android.model.PushInfoList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 应用自带的推送服务：保存推送通道送来的定时通知，按 pushTimeSpace 间隔检查，
 * 到了推送时间（pushTime）的以系统通知展示。只读写本机数据，不连接任何服务器。
 * 没有待展示的通知、或推送/活动推送开关关闭时服务自行停止，有新通知保存时再启动
 */
public class Server extends Service {

    private static final String TAG = "PushServer";

    private static final String EXTRA_DELAY = "delay";
    private static final String EXTRA_INTERVAL = "interval";

    private static final String PREFS_NAME = "push_server";
    private static final String KEY_PENDING = "pending_push_list";
    private static final String KEY_INTERVAL = "pushTimeSpace";

    /**
     * One hour, used when neither the intent nor the stored pushTimeSpace preference gives an
     * interval.
     */
    private static final long DEFAULT_INTERVAL = 60 * 60 * 1000L;
    /**
     * One-minute floor: onStartCommand raises any smaller interval, including zero or a negative
     * value, to this.
     */
    private static final long MIN_INTERVAL = 60 * 1000L;
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Bound to the main looper, so every check, and the notifications it shows, runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so that removeCallbacks cancels exactly the pending check.
     */
    private final Runnable mCheckTask = this::checkAndSchedule;
    private long mInterval = DEFAULT_INTERVAL;

    /**
     * 启动服务：delay 毫秒后第一次检查，之后每 interval 毫秒检查一次
     */
    public static void start(Context context, long delay, long interval) {
        Intent intent = new Intent(context, Server.class);
        intent.putExtra(EXTRA_DELAY, delay);
        intent.putExtra(EXTRA_INTERVAL, interval);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // 后台时系统不允许启动服务，下次进入应用再启动
            Logger.error(TAG, "Start push server failed: " + e.getMessage());
        }
    }

    /**
     * 保存推送通道送来的通知，等到推送时间展示
     */
    public static synchronized void enqueue(Context context, PushInfoList pushInfoList) {
        if (pushInfoList == null || pushInfoList.getPushInfoList() == null || pushInfoList.getPushInfoList().isEmpty()) {
            return;
        }
        List<PushInfo> pending = readPending(context);
        for (PushInfo info : pushInfoList.getPushInfoList()) {
            // 没有推送时间的不展示
            if (info != null && !TextUtils.isEmpty(info.getPushTime())) {
                pending.add(info);
            }
        }
        // The whole list is written back, so items queued earlier are kept alongside the new ones.
        writePending(context, pending);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, means no delay and the stored or default
        // interval.
        long delay = 0;
        long interval = PreferenceUtils.getLong(KEY_INTERVAL, DEFAULT_INTERVAL);
        if (intent != null) {
            delay = Math.max(0, intent.getLongExtra(EXTRA_DELAY, 0));
            interval = intent.getLongExtra(EXTRA_INTERVAL, interval);
        }
        mInterval = Math.max(MIN_INTERVAL, interval);
        // Cancels any check already queued, so repeated starts never run two check loops.
        mHandler.removeCallbacks(mCheckTask);
        mHandler.postDelayed(mCheckTask, delay);
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart arrives with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the queued check so it cannot run after the service is destroyed.
        mHandler.removeCallbacks(mCheckTask);
        super.onDestroy();
    }

    private void checkAndSchedule() {
        // Both the general push switch and the activity push switch must be on.
        if (!isPushOn()) {
            stopSelf();
            return;
        }
        // Reschedules only while items are still waiting; an empty queue stops the service until
        // start is called again.
        if (showDuePushes() == 0) {
            stopSelf();
            return;
        }
        mHandler.postDelayed(mCheckTask, mInterval);
    }

    private boolean isPushOn() {
        return PreferenceUtils.getBoolean("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT)
                && PreferenceUtils.getBoolean("isPushActivityOnKey", PreferenceUtils.PUSH_ACTIVITY_DEFAULT);
    }

    /**
     * 展示已到时间的通知，返回还在等待的条数
     */
    private int showDuePushes() {
        List<PushInfo> due = new ArrayList<>();
        List<PushInfo> later = new ArrayList<>();
        // An item enqueued between readPending and writePending here would otherwise be lost when
        // the remaining list is written.
        synchronized (Server.class) {
            List<PushInfo> pending = readPending(this);
            if (pending.isEmpty()) {
                return 0;
            }
            long now = System.currentTimeMillis();
            for (PushInfo info : pending) {
                // A time that cannot be parsed yields 0, so the item counts as due and is shown at
                // once instead of waiting forever.
                if (parseTime(info.getPushTime()) <= now) {
                    due.add(info);
                } else {
                    later.add(info);
                }
            }
            writePending(this, later);
        }
        // Notifications are shown after the lock is released, so enqueue is not held up by the
        // display call.
        if (!due.isEmpty()) {
            PushInfoList list = new PushInfoList();
            list.setPushInfoList(due);
            DialogHelper.showPushNotifications(this, list);
        }
        return later.size();
    }

    /**
     * 无法解析的时间当作已到
     */
    private static long parseTime(String time) {
        try {
            // A new SimpleDateFormat on each call, because instances are not thread-safe; the
            // pattern is read in the device's default time zone.
            return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0L;
        }
    }

    private static List<PushInfo> readPending(Context context) {
        // A missing key gives the same empty queue as the "" that writePending stores for an empty
        // list.
        String json = prefs(context).getString(KEY_PENDING, "");
        List<PushInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            PushInfoList stored = new Gson().fromJson(json, PushInfoList.class);
            if (stored != null && stored.getPushInfoList() != null) {
                for (PushInfo info : stored.getPushInfoList()) {
                    if (info != null) {
                        result.add(info);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "Bad pending push list, dropped: " + e.getMessage());
        }
        return result;
    }

    private static void writePending(Context context, List<PushInfo> pending) {
        PushInfoList list = new PushInfoList();
        list.setPushInfoList(pending);
        prefs(context).edit().putString(KEY_PENDING, pending.isEmpty() ? "" : new Gson().toJson(list)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so every caller reaches the same preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
