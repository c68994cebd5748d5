/*
 * Handles a download-type ad click. If the app is already installed it is launched; otherwise its
 * package is downloaded in the background and installed; with no download URL, the click-through
 * page opens instead. download chooses the branch and may first ask for confirmation when the
 * device is not on Wi‑Fi, while startDownload runs the transfer as a ContextTask. A map keyed by
 * download URL, shared through the single instance, stops one URL from being fetched twice at
 * once, and the cancel, success and error callbacks each remove that key again. When a listener is
 * given, it is invoked with a null view once the click has been acted on.
 */
package com.dordevel.ffadsdk.Common.jump;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dordevel.ffadsdk.Common.info.AdClickInfo;
import com.dordevel.ffadsdk.Common.task.ContextTask;
import com.dordevel.ffadsdk.Common.task.listener.TaskCallback;
import com.dordevel.ffadsdk.Common.ui.DownloadUtils;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.ConcurrentHashMap;

public class ApkDownloader {

    private static volatile ApkDownloader instance;

    /**
     * While true, a non-Wi‑Fi connection makes download show a confirmation dialog before anything
     * starts.
     */
    private Boolean confirmEnabled = true;

    // 用于跟踪正在下载的APK的ConcurrentHashMap
    private ConcurrentHashMap<String, String> pendingDownloads = new ConcurrentHashMap<>();

    private ApkDownloader() { }

    /**
     * 获取实例
     */
    public static ApkDownloader getInstance() {
        // Created on the first call and reused after that, so the confirm flag and the pending map
        // are shared by every caller.
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    /**
     * 是否允许打开确认弹框
     */
    public void setConfirmEnabled(Boolean enabled) {
        this.confirmEnabled = enabled;
    }

    /**
     * 下载APK
     */
    public void download(final Context context, final AdClickInfo clickInfo, final View.OnClickListener listener) {

        String packageName = clickInfo.getPackageName();

        // 如果已经安装，则启动App
        if (!TextUtils.isEmpty(packageName) && DownloadUtils.isPackageInstalled(context, packageName)) {
            // getLaunchIntentForPackage returns null when the package has no launchable activity;
            // the code then falls through to the download path even though the app is installed.
            Intent browserIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);

            if (browserIntent != null) {

                // NEW_TASK is required to start an activity from a Context that is not an
                // Activity.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(browserIntent);

                if (listener != null) {
                    listener.onClick(null);
                }

                return;
            }
        }

        if (!TextUtils.isEmpty(clickInfo.getDownUrl())) {

            // Both conditions must hold; with confirmation disabled, or on Wi‑Fi, the download
            // starts at once below.
            if (this.confirmEnabled && DownloadUtils.isNotWifi(context)) {

                DownloadUtils.showWifiWarningDialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button starts the download and calls the listener; any other
                        // choice leaves nothing started and no listener call.
                        if (which == R.id.dialog_ok) {

                            startDownload(context, clickInfo);
                            if (listener != null) {
                                listener.onClick(null);
                            }
                        }
                    }
                });

                return;
            }

            // On this path the listener runs before the download starts, whereas in the dialog
            // path it runs after.
            if (listener != null) {
                listener.onClick(null);
            }

            startDownload(context, clickInfo);

        } else {

            if (listener != null) {
                listener.onClick(null);
            }

            // Without a download URL the click-through page is opened if one exists; the error is
            // logged in either case.
            if (!TextUtils.isEmpty(clickInfo.getClickThrough())) {
                UrlJumper.getInstance().jump(context, clickInfo);
            }

            Logger.error("发生错误，下载地址为null");
        }

    }

    /**
     * 开启下载
     */
    private void startDownload(final Context context, final AdClickInfo clickInfo) {

        final String downUrl = clickInfo.getDownUrl();

        // A second click for a URL that is still downloading only shows a toast, so the file is
        // not fetched twice.
        if (pendingDownloads.containsKey(downUrl)) {
            Toast.makeText(context, "正在下载...", Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();

        // The key is stored before the task is started, so a rapid repeat click is already caught;
        // the stored deep link is not read anywhere in this file.
        pendingDownloads.put(downUrl, clickInfo.getDeepLink());

        ContextTask<Object, File> downloadTask = new ContextTask<Object, File>(context) {
            @Override
            public File doInBackground() throws Throwable {
                return downloadFile();
            }

            public File downloadFile() throws Throwable {

                // Runs on the task's worker thread and lowers that thread's scheduling priority.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                HttpURLConnection connection = DownloadUtils.createConnection(downUrl);
                // A null connection is turned into an exception rather than passed on, so
                // downloadApk is never called without a connection.
                if (connection == null) {
                    throw new NullPointerException("connection is null!");
                }

                return DownloadUtils.downloadApk(context, connection, downUrl);
            }

            @Override
            protected boolean getMainHandler() {
                // The listener callbacks below are delivered only while the owner Context is still
                // held by the task.
                return getOwner() != null;
            }
        };

        downloadTask.setListener(new TaskCallback<File>() {
            @Override
            public void onCancel() {
                pendingDownloads.remove(downUrl);
            }

            @Override
            public void onProgress(Object msg) {}

            @Override
            public void onSuccess(File file) {
                pendingDownloads.remove(downUrl);

                // The pending entry has already been cleared, so a null file simply ends the flow
                // with nothing to install.
                if (file == null) return;

                DownloadUtils.installApk(context, file);

            }

            @Override
            public void onError(String msg, Throwable e) {
                pendingDownloads.remove(downUrl);
            }
        });

        downloadTask.executeOnDefault();
    }

}
