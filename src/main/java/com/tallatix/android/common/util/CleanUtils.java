/*
 * Deletes app data and turns a picked Uri into a local file path. cleanFile empties a directory by
 * running CacheUtil.deleteRecursively on each child while keeping the directory itself. cleanCache
 * and cleanData apply cleanFile to fixed app directories taken from ApplicationData.instance, and
 * do nothing when it is not set. getPathFromUri returns a file Uri's path directly, and copies a
 * content Uri's data into cache/picked under the provider's display name.
 */
package com.tallatix.android.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.log.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 清理应用数据，以及把选取的 Uri 转为本地文件路径
 */
public class CleanUtils {

    private static final String TAG = "CleanUtils";

    /** 无法直接得到路径的内容 Uri 复制到缓存下的这个目录 */
    private static final String PICKED_DIR = "picked";

    /**
     * 删除文件，或清空目录的内容（目录本身保留）
     */
    public static void cleanFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child is removed on its own, and failures are ignored so that the rest
                    // are still tried.
                    CacheUtil.deleteRecursively(child);
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * 清空内部缓存与外部缓存目录
     */
    public static void cleanCache() {
        Context context = ApplicationData.instance;
        if (context == null) {
            return;
        }
        cleanFile(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable; cleanFile
        // ignores null.
        cleanFile(context.getExternalCacheDir());
    }

    /**
     * 清空 files 与数据库目录（SharedPreferences 保留，调试地址等设置不变）
     */
    public static void cleanData() {
        Context context = ApplicationData.instance;
        if (context == null) {
            return;
        }
        cleanFile(context.getFilesDir());
        // Only the files and databases folders are emptied; their siblings in dataDir, such as
        // shared_prefs, are not touched.
        cleanFile(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    /**
     * Uri 对应的本地文件路径。file Uri 直接取路径；content Uri 复制到缓存目录后返回副本路径。
     * 无法读取时为 null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Schemes other than file and content, such as http, give null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // Copies go under the cache directory, so cleanCache removes them later.
        File dir = new File(context.getCacheDir(), PICKED_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // A copy with the same display name overwrites the earlier one.
        File target = new File(dir, queryDisplayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // The content resolver can return a null stream, and that case also gives null.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getPath();
        } catch (IOException | SecurityException e) {
            Logger.error(TAG, "Copy uri content failed: " + e.getMessage());
            target.delete();
            return null;
        }
    }

    /**
     * Asks the provider for DISPLAY_NAME. If the query fails or the name is empty, the current
     * time in milliseconds is used instead, and only the last path segment is kept, so the copy
     * never lands outside the picked folder.
     */
    private static String queryDisplayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Query display name failed: " + e.getMessage());
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // 只保留文件名部分
        return new File(name).getName();
    }
}
