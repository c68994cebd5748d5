/*
 * Builds file paths for app data. The getters join the storage root from CommonUtils, the app
 * directory name and a fixed sub path on each call, while the static fields fix base-relative,
 * external-storage and internal data paths once when the class loads. Directory results end with
 * "/" and file results do not; only getTempImageDir creates its directory on disk.
 */
package com.tallatix.android.config;

import android.os.Environment;

import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.CommonUtils;

import java.io.File;

/**
 * @Description 存储路径配置
 */
public class StoragePaths {

    public static final String rootDirName = "/tadu/";
    public static final String bgImagePath = "pages/bg.png"; //背景图

    /**
     * 获取错误目录
     */
    public static String getErrorDir() {
        String path = "error/";
        return resolvePath(path);
    }

    /**
     * 获取下载目录
     */
    public static String getDownloadDir() {
        String path = "download/";
        return resolvePath(path);
    }

    /**
     * 获取阅读插件目录
     */
    public static String getReadPlugDir() {
        String path = "readPlug/";
        return resolvePath(path);
    }

    /**
     * 获取字体目录
     */
    public static String getFontDir() {
        String path = "font/";
        return resolvePath(path);
    }

    /**
     * 获取书籍目录
     */
    public static String getBooksDir() {
        String path = "books/";
        return resolvePath(path);
    }

    /**
     * 获取logo目录
     */
    public static String getLogoDir() {
        String path = "logo/";
        return resolvePath(path);
    }

    /**
     * 获取date.txt路径
     */
    public static String getDateFilePath() {
        String path = "date.txt";
        return resolvePath(path);
    }

    /**
     * 获取screen.jpg路径
     */
    public static String getScreenImagePath() {
        String path = "screen.jpg";
        return resolvePath(path);
    }

    /**
     * 获取封面目录
     */
    public static String getCoverDir() {
        String path = "cover/";
        return resolvePath(path);
    }

    /**
     * Static fields initialize in textual order, so baseDir and externalStorageDir must stay above
     * the fields that call joinBaseDir and joinExternalDir; moved below them, they would still be
     * null there and those paths would begin with "null".
     */
    public static final String baseDir = CommonUtils.getAppDirName();
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * With a data directory of /data and package x.y this gives "/data/data/x.y/files/".
     */
    public static final String dataDir = Environment.getDataDirectory() + "/data/" + AppExitUtils.getPackageName() + "/files/";

    /**
     * These hold only baseDir plus the sub path, without the storage root that the matching
     * getters such as getBooksDir add.
     */
    public static final String booksDir = joinBaseDir("books/");
    public static final String logoDir = joinBaseDir("logo/");
    public static final String coverDir = joinBaseDir("cover/");
    public static final String operationDir = joinBaseDir("operation/");
    public static final String ipFilePath = joinExternalDir("IP.txt");
    public static final String cacheDir = joinBaseDir(".cache/");

    /**
     * 获取临时图片目录，不存在时创建
     */
    public static String getTempImageDir() {
        String path = "temp/img/";
        String imgDir = resolvePath(path);
        File file = new File(imgDir);
        // mkdirs also creates missing parent folders such as temp/.
        if (!file.exists()) {
            file.mkdirs();
        }
        return imgDir;
    }

    /**
     * 解析地址，得到完整路径
     */
    private static String resolvePath(String path) {
        // For example, a root of "/sdcard" and a baseDir of "/tadu/" make getFontDir return
        // "/sdcard/tadu/font/".
        return CommonUtils.getStorageRoot() + baseDir + path;
    }

    private static String joinBaseDir(String sub) {
        return baseDir + sub;
    }

    private static String joinExternalDir(String sub) {
        return externalStorageDir + baseDir + sub;
    }
}
