/*
 * Prepares local storage before first use: creates the app's directories, then opens the database
 * so table creation or upgrade runs in this call. A failure on any of the three required
 * directories, or any database failure, ends init with IOException. The optional directories only
 * log a failure.
 */
package com.tallatix.android.common.manager;

import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;

import java.io.File;
import java.io.IOException;

/**
 * 首次安装或升级后的数据准备，由启动页在后台线程调用：
 * 建立应用存储目录，打开（必要时创建、升级）本地数据库。失败时抛出异常，启动页提示重试
 */
public class DataInitializer {

    private static final String TAG = "DataInitializer";

    private DataInitializer() {
    }

    public static void init() throws IOException {
        // 章节、字体、下载是必需的，其余目录建不成只记日志
        makeDir(StoragePaths.getBooksDir(), true);
        makeDir(StoragePaths.getFontDir(), true);
        makeDir(StoragePaths.getDownloadDir(), true);
        makeDir(StoragePaths.getCoverDir(), false);
        makeDir(StoragePaths.getLogoDir(), false);
        makeDir(StoragePaths.getReadPlugDir(), false);
        makeDir(StoragePaths.getErrorDir(), false);
        makeDir(StoragePaths.dataDir, false);

        // 打开数据库：建表与升级在这里完成，而不是在首次查询的界面线程
        try {
            // A RuntimeException from opening is wrapped, so callers only handle IOException.
            DatabaseHelper.getInstance().getWritableDatabase();
        } catch (RuntimeException e) {
            throw new IOException("Can not open database: " + e.getMessage(), e);
        }
        Logger.info(TAG, "Data initialized.");
    }

    private static void makeDir(String path, boolean required) throws IOException {
        File dir = new File(path);
        // An existing directory passes without mkdirs; mkdirs returning false means it could not
        // be created.
        if (dir.isDirectory() || dir.mkdirs()) {
            return;
        }
        if (required) {
            throw new IOException("Can not create directory " + path);
        }
        Logger.error(TAG, "Can not create directory " + path);
    }
}
