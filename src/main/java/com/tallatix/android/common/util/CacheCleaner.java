/*
 * Measures and empties Glide's image caches, the app's internal and external cache directories and
 * the .cache folder under the storage root. Only paths that exist as directories are included, and
 * the size is summed recursively over their files.
 */
package com.tallatix.android.common.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置页的"清除缓存"：应用内部缓存、外部缓存与存储目录下的 .cache
 */
public class CacheCleaner {

    private static final String TAG = "CacheUtil2";

    /**
     * 缓存总大小的显示文字，如 "12.5M"
     */
    public static String getCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += sizeOf(dir);
        }
        return CacheUtil.formatFileSize(size);
    }

    /**
     * 清空缓存目录的内容（目录本身保留）。图片内存缓存立即清除，磁盘文件在后台删除
     */
    public static void clearCache() {
        final Context context = ApplicationData.instance;
        if (context == null) {
            return;
        }
        try {
            // Glide clears the memory cache on the main thread and the disk cache off it, hence
            // the split between this call and the pool task.
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            Logger.error(TAG, "Clear image memory cache failed: " + e.getMessage());
        }
        ApplicationData.instance.getThreadPool().execute(() -> {
            try {
                Glide.get(context).clearDiskCache();
            } catch (Exception e) {
                Logger.error(TAG, "Clear image disk cache failed: " + e.getMessage());
            }
            for (File dir : getCacheDirs()) {
                File[] children = dir.listFiles();
                // listFiles returns null when the folder has vanished or cannot be read, and such
                // a folder is skipped.
                if (children == null) {
                    continue;
                }
                for (File child : children) {
                    CacheUtil.deleteRecursively(child);
                }
            }
        });
    }

    private static List<File> getCacheDirs() {
        List<File> dirs = new ArrayList<>();
        Context context = ApplicationData.instance;
        if (context != null) {
            addDir(dirs, context.getCacheDir());
            addDir(dirs, context.getExternalCacheDir());
        }
        // Added even without a context, since this path does not depend on one.
        addDir(dirs, new File(CommonUtils.getStorageRoot() + StoragePaths.cacheDir));
        return dirs;
    }

    private static void addDir(List<File> dirs, File dir) {
        if (dir != null && dir.isDirectory()) {
            dirs.add(dir);
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // Unreadable folders count as 0 bytes. A path that is neither file nor folder also yields
        // 0, because listFiles returns null.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
