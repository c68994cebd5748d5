/*
 * Runs ErrorReport tasks and downloads files in the background through one shared instance. submit
 * and download use the same pool of two daemon threads; download first reserves the target path in
 * mDownloading, so another request for the same file is turned away with a toast until the first
 * one ends, and a finally block frees the path whether the download succeeded or failed. A
 * finished file whose name ends in .apk is passed to install on the main thread, while other files
 * only report their path. openLink sends http and https links to download and hands any other link
 * to the system as a view intent.
 */
package com.tallatix.android.common.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.task.ErrorReport;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.FileUriUtils;
import com.tallatix.android.component.log.core.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务的执行者：submit 执行任务（同步任务在调用线程执行，其余在后台线程），
 * download 在后台下载文件，安装包下载完成后打开安装界面
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    private static final String APK_SUFFIX = ".apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadHelper sInstance;

    /**
     * At most two tasks run at once and the rest wait in the queue; daemon threads do not keep the
     * process alive.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "download-helper");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 下载中的目标文件路径，同一文件不重复下载
     */
    private final Set<String> mDownloading = new HashSet<>();

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        if (sInstance == null) {
            synchronized (DownloadHelper.class) {
                if (sInstance == null) {
                    sInstance = new DownloadHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 执行任务：isSync() 时在调用线程执行，否则在后台线程执行
     */
    public void submit(ErrorReport task) {
        if (task == null) {
            return;
        }
        // A sync task runs on the caller's thread and blocks it until run() returns; any other
        // task is queued on the pool.
        if (task.isSync()) {
            task.run();
        } else {
            mExecutor.execute(task);
        }
    }

    /**
     * 打开广告等处的下载链接：http(s) 地址下载，其他（如应用市场链接）交给系统打开
     */
    public void openLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        String lower = link.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            download(link);
            return;
        }
        Context context = ApplicationData.instance;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK is needed because the application context, not an Activity, starts the
            // intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "No activity for link " + link);
        }
    }

    public void download(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Wraps the bare URL in a task so this path gets the same duplicate check; the target file
        // is whatever getFile() yields for a task with only a URL set.
        ErrorReport task = new ErrorReport();
        task.setUrl(url);
        download(task);
    }

    /**
     * 在后台下载到任务的目标文件；已在下载的同一文件不重复下载。
     * 安装包（.apk）下载完成后打开安装界面
     */
    public void download(final ErrorReport task) {
        if (task == null || TextUtils.isEmpty(task.getUrl())) {
            return;
        }
        // The file path, not the URL, is the duplicate key, so two URLs that save to the same file
        // count as one download.
        final File target = task.getFile();
        // The set is a plain HashSet touched from the caller's thread and the pool threads, so
        // every access locks on it; add returns false when the path is already reserved.
        synchronized (mDownloading) {
            if (!mDownloading.add(target.getPath())) {
                CommonUtils.showToast("正在下载中，请稍候", false);
                return;
            }
        }
        // Shown on the caller's thread before the work is queued.
        CommonUtils.showToast("开始下载", false);
        mExecutor.execute(() -> {
            try {
                // Runs on a pool thread; download() either returns the saved file or throws
                // IOException, which leads to the failure toast.
                File file = task.download();
                if (isApk(file)) {
                    // Posted to the main looper so the install screen is started from the main
                    // thread.
                    mMainHandler.post(() -> install(file));
                } else {
                    CommonUtils.showToast("下载完成：" + file.getPath(), false);
                }
            } catch (IOException e) {
                Logger.error(TAG, "Download failed: " + e.getMessage());
                CommonUtils.showToast("下载失败，请稍后重试", false);
            } finally {
                // Runs on success and on any exception, so a failed download does not block later
                // attempts at the same path.
                synchronized (mDownloading) {
                    mDownloading.remove(target.getPath());
                }
            }
        });
    }

    /**
     * 打开安装包的安装界面
     */
    public void install(File apk) {
        // isFile() also rejects a path that is missing or is a directory.
        if (apk == null || !apk.isFile()) {
            return;
        }
        Context context = ApplicationData.instance;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the installer open the Uri passed as data; NEW_TASK is needed
            // because the application context starts the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileUriUtils.getUriForFile(context, apk), APK_MIME);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // 没有配置 FileProvider 或没有安装器
            Logger.error(TAG, "Install failed: " + e.getMessage());
            CommonUtils.showToast("无法打开安装包：" + apk.getPath(), false);
        }
    }

    private static boolean isApk(File file) {
        // Decides by file name only and ignores case: "Update.APK" counts, a null file does not.
        return file != null && file.getName().toLowerCase(Locale.US).endsWith(APK_SUFFIX);
    }
}
