/*
 * File helpers plus checks on web download addresses. delete hands the work to CacheUtil. exists
 * and write take a directory plus a file name, and write logs I/O failures through Logger and
 * returns false instead of throwing. isDownloadUrl and canDownload both require an http or https
 * address: the first also requires the Uri path to end in .apk, while the second also requires an
 * active network and mounted external storage.
 */
package com.tallatix.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.tallatix.android.component.log.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件读写与下载链接判断
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final String APK_SUFFIX = ".apk";

    /**
     * 删除文件或整个目录
     */
    public static boolean delete(String path) {
        return CacheUtil.delete(path);
    }

    public static boolean exists(String dir, String fileName) {
        // Empty arguments give false, and isFile also gives false when the path exists but is a
        // directory.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        return new File(dir, fileName).isFile();
    }

    /**
     * 写入 dir/fileName（覆盖），目录不存在时创建
     */
    public static boolean write(String dir, String fileName, byte[] data) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName) || data == null) {
            return false;
        }
        File directory = new File(dir);
        // mkdirs is tried only when the directory is missing. If it cannot be created, the method
        // returns false before any stream is opened.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so old contents are replaced rather than
        // appended to. The stream is closed even when write throws.
        try (OutputStream out = new FileOutputStream(new File(directory, fileName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "Write file failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 是否为安装包下载地址：http(s) 且路径以 .apk 结尾
     */
    public static boolean isDownloadUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String path = uri.getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(APK_SUFFIX);
    }

    /**
     * 网页发起的下载能否进行：http(s) 地址、已联网、外部存储可写
     */
    @SuppressWarnings("deprecation")
    public static boolean canDownload(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network are both treated as offline.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Only the MEDIA_MOUNTED state passes, so read-only and unmounted storage both refuse the
        // download.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
