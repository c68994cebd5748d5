/*
 * Process-wide download flag; volatile, so a write on one thread is seen by reads on other
 * threads.
 */
package com.tallatix.android.common.manager;

/**
 * 新版本安装包是否正在下载。下载开始时置 true，结束（成功或失败）时置 false。
 */
public class DownloadStatus {

    private static volatile boolean sDownloading;

    private DownloadStatus() {
    }

    public static boolean isDownloading() {
        return sDownloading;
    }

    public static void setDownloading(boolean downloading) {
        sDownloading = downloading;
    }
}
