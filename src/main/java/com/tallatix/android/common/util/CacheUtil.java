/*
 * Saves objects as Gson JSON in the file dir/tag and reads them back, and offers small file
 * helpers that the other utilities reuse. saveObject writes to a ".tmp" file beside the target and
 * then renames it into place, so a failed write leaves the previous cache as it was. readObject
 * reads the whole file and parses it into the requested class. Both methods are synchronized on
 * the class, so a save and a read made through this class never interleave. deleteRecursively is
 * package-visible and is used by ChapterFileUtils and CleanUtils to remove whole trees.
 */
package com.tallatix.android.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tallatix.android.component.log.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 对象缓存（以 JSON 存在 dir/tag 文件中）与文件操作
 */
public class CacheUtil {

    private static final String TAG = "CacheUtil";

    /**
     * One shared Gson instance serves every save and read; with default settings, null fields are
     * left out of the JSON.
     */
    private static final Gson GSON = new Gson();

    /**
     * 保存对象到 dir/tag；object 为 null 时删除该缓存
     */
    public static synchronized boolean saveObject(Object object, String dir, String tag) {
        File file = new File(dir, tag);
        if (object == null) {
            // A null object means "remove the cache", and a file that is already absent counts as
            // success.
            return !file.exists() || file.delete();
        }
        File parent = file.getParentFile();
        // Missing parent directories are created first; if that fails, nothing is written and the
        // call reports false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(TAG, "Save object failed: " + e.getMessage());
            // The partial temp file is removed so the next save starts fresh; the existing target
            // was never touched.
            temp.delete();
            return false;
        }
        // The old file is removed before the rename. If it cannot be removed, the temp file is
        // discarded and the old content stays in place.
        if (file.exists() && !file.delete()) {
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }

    /**
     * 读取 dir/tag 中的对象；没有缓存或内容无法解析时为 null
     */
    public static synchronized <T> T readObject(String dir, String tag, Class<T> cls) {
        File file = new File(dir, tag);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, so the whole JSON is read in one pass.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop repeats; it stops early
            // at end of stream, and read then holds the real byte count.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String json = new String(data, 0, read, StandardCharsets.UTF_8);
            // An empty file counts as no cache and is not handed to Gson.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GSON.fromJson(json, cls);
        } catch (IOException | JsonParseException e) {
            Logger.error(TAG, "Read object failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * True for files and for directories; a null or empty path gives false without touching the
     * disk.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 是否为已存在的文件（目录不算）
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /**
     * 文件大小的显示文字，如 "512B"、"1.5K"、"2.35M"、"1.2G"
     */
    public static String formatFileSize(long size) {
        // Negative sizes are shown as "0B".
        if (size < 0) {
            size = 0;
        }
        // Each unit starts at 1024 of the one below. For example, 1536 gives 1.50, which is
        // trimmed to "1.5K", and 1048576 gives 1.00, which becomes "1M".
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return trimZeros(String.format(Locale.US, "%.2f", size / 1024.0)) + "K";
        }
        if (size < 1024L * 1024 * 1024) {
            return trimZeros(String.format(Locale.US, "%.2f", size / (1024.0 * 1024))) + "M";
        }
        return trimZeros(String.format(Locale.US, "%.2f", size / (1024.0 * 1024 * 1024))) + "G";
    }

    /**
     * Strips trailing zeros and then a dangling point, so "2.50" becomes "2.5" and "3.00" becomes
     * "3". Text without a point is returned whole, so "100" is not cut down to "1".
     */
    private static String trimZeros(String number) {
        if (number.indexOf('.') < 0) {
            return number;
        }
        int end = number.length();
        while (number.charAt(end - 1) == '0') {
            end--;
        }
        if (number.charAt(end - 1) == '.') {
            end--;
        }
        return number.substring(0, end);
    }

    /**
     * Children are deleted first because a directory can only be deleted once it is empty. The
     * results for the children are ignored, so the return value reflects only the final delete,
     * which fails if any child remained. A file that does not exist counts as deleted. A null
     * listing, as from an unreadable directory, skips straight to the final delete.
     */
    static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }
}
