/*
 * Converts between File objects and Uri values in both directions. getUriForFile builds a Uri that
 * other apps can open: a FileProvider content Uri on Android 7.0 and later, and a plain file Uri
 * before that. getFileFromUri goes the other way. File Uris and Uris without a scheme are read
 * straight from their path. Content Uris are resolved by querying the application-wide context
 * held in ApplicationData.instance, and any other scheme gives null.
 */
package com.tallatix.android.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tallatix.android.common.application.ApplicationData;

import java.io.File;

/**
 * 文件与 Uri 的互转
 */
public class FileUriUtils {

    /** FileProvider 的 authority 后缀，完整为 包名 + 此后缀 */
    private static final String AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * 供其他应用写入/读取的 Uri：Android 7.0 起用 FileProvider，之前为 file Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", so it has to match the
            // provider declared for the app. FileProvider.getUriForFile throws
            // IllegalArgumentException when the file lies outside the paths configured for that
            // provider.
            return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * file Uri 直接取路径；content Uri 查询媒体库的文件路径。无法得到时为 null
     */
    @SuppressWarnings("deprecation")
    public static File getFileFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A null scheme covers a bare path such as "/sdcard/a.txt" parsed into a Uri, which is
        // handled the same way as a file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return TextUtils.isEmpty(path) ? null : new File(path);
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        Context context = ApplicationData.instance;
        if (context == null) {
            return null;
        }
        String path = null;
        // Only the DATA column is requested. A null cursor or an empty result leaves path null,
        // and try-with-resources closes the cursor on every exit.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        }
        return TextUtils.isEmpty(path) ? null : new File(path);
    }
}
