/*
 * Downloads one URL to a local file using a shared OkHttp client, and also works as a Runnable for
 * executors. Callers set the URL and, optionally, the directory, file name, overwrite flag and
 * sync flag, then call download, run or the cache queries. getFile derives the target path from
 * those fields on every call, so a setter called later changes where the file is looked for.
 * download streams the body into a .tmp sibling and renames it over the target only after the
 * whole body was written.
 */
package com.tallatix.android.common.helper.task;

import android.text.TextUtils;

import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载任务：把 url 的内容保存到 savePath/fileName。
 * 未设保存目录时存到 StoragePaths.getDownloadDir()，未设文件名时用 url 的 md5（保留 url 的扩展名）。
 * 不覆盖（默认）时已下载的文件直接使用。download() 在当前线程下载，run() 同样但不抛异常，
 * 供线程池执行；isSync() 表示发起方要求同步执行。
 */
public class ErrorReport implements Runnable {

    /**
     * Copy buffer of 8192 bytes used while streaming the body.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Shared by every instance: 15 seconds to connect, 30 seconds allowed between reads.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private String mUrl;
    private String mSavePath;
    private String mFileName;
    private boolean mOverwrite;
    private boolean mSync;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /**
     * @param overwrite 为 true 时即使已下载过也重新下载
     */
    public void setOverwrite(boolean overwrite) {
        mOverwrite = overwrite;
    }

    public boolean isOverwrite() {
        return mOverwrite;
    }

    public void setSync(boolean sync) {
        mSync = sync;
    }

    public boolean isSync() {
        return mSync;
    }

    /**
     * 下载目标文件（不论是否已下载）
     */
    public File getFile() {
        // Empty strings count as unset, like null, for both the directory and the name.
        String dir = TextUtils.isEmpty(mSavePath) ? StoragePaths.getDownloadDir() : mSavePath;
        String name = TextUtils.isEmpty(mFileName) ? defaultFileName(mUrl) : mFileName;
        return new File(dir, name);
    }

    /**
     * 目标文件已下载且不为空
     */
    public boolean isCached() {
        File file = getFile();
        // A zero-length file counts as not downloaded, so an empty leftover is fetched again.
        return file.isFile() && file.length() > 0;
    }

    /**
     * 已下载的文件，未下载时为 null
     */
    public File getCachedFile() {
        return isCached() ? getFile() : null;
    }

    /**
     * 在当前线程下载，返回保存的文件。不覆盖且已下载时不发请求。
     */
    public File download() throws IOException {
        File file = getFile();
        // With overwrite off, a cached file is returned before the URL is checked, so a task with
        // an empty URL but an existing named file still succeeds.
        if (!mOverwrite && isCached()) {
            return file;
        }
        if (TextUtils.isEmpty(mUrl)) {
            throw new IOException("Download url is empty.");
        }
        File dir = file.getParentFile();
        // mkdirs returning false after the isDirectory check means the directory could not be
        // made.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can not create directory " + dir);
        }
        Request request;
        try {
            // OkHttp rejects a malformed or non-HTTP URL with IllegalArgumentException; it is
            // rethrown as IOException so callers handle one exception type.
            request = new Request.Builder().url(mUrl).get().build();
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad download url " + mUrl, e);
        }
        // 先写临时文件，完整下载后再换成目标文件，避免留下半个文件
        File temp = new File(file.getPath() + ".tmp");
        try (Response response = sClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            // Any non-2xx status counts as failure, and the status code goes into the message.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Download " + mUrl + " failed, the code: " + response.code());
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // read returns -1 at the end of the body; only the len bytes filled by each read
                // are written.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            // The inner streams are already closed here; the partial temp file is removed on any
            // network or write failure before rethrowing.
            temp.delete();
            throw e;
        }
        // File.renameTo does not replace an existing file on every file system, so the old target
        // is deleted first; if that fails, the new download is discarded and the old file stays.
        if (file.exists() && !file.delete()) {
            temp.delete();
            throw new IOException("Can not replace " + file);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Can not move download to " + file);
        }
        return file;
    }

    @Override
    public void run() {
        try {
            download();
        } catch (IOException e) {
            Logger.error("Download task error, the msg: " + e.getMessage());
        }
    }

    private static String defaultFileName(String url) {
        // A null URL is hashed as the empty string, so it still yields a name.
        String key = url == null ? "" : url;
        String name = md5(key);
        // 保留扩展名（如 .apk、.png），便于安装或按类型打开
        String path = key;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, and the extension including its dot may be at
        // most 6 chars: b.apk gives .apk (4); v1.2/file gets none because its dot is in a
        // directory; x.backup (7) gets none.
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 6) {
            String ext = path.substring(dot);
            // Only letters and digits may follow the dot, so b.p_g or a trailing dot adds nothing.
            if (ext.matches("\\.[A-Za-z0-9]+")) {
                name += ext;
            }
        }
        return name;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so each byte prints as exactly
                // two hex digits and the 16-byte digest gives a 32-char lowercase name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Used if the runtime has no MD5: the hex form of String.hashCode, at most 8 digits.
            return Integer.toHexString(text.hashCode());
        }
    }
}
