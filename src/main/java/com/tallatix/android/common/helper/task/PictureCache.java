/*
 * Serves picture bytes from files fetched by ErrorReport tasks, through one process-wide instance
 * with a single daemon worker thread. For sync tasks, load downloads on the caller's thread. For
 * other tasks it returns cached bytes, or hands the task to enqueue and returns null. enqueue
 * skips tasks already cached or already pending for the same target path, and runs the rest one at
 * a time. mPending is shared by callers and the worker and is only touched under its own lock.
 */
package com.tallatix.android.common.helper.task;

import com.tallatix.android.component.log.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片缓存：按下载任务把图片存到本地，enqueue 在后台下载，load 读出文件内容。
 */
public class PictureCache {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PictureCache sInstance;

    /**
     * A daemon thread does not keep the JVM alive, and with a single thread the queued downloads
     * run in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "picture-cache");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * 排队或下载中的目标文件路径，同一文件不重复下载
     */
    private final Set<String> mPending = new HashSet<>();

    private PictureCache() {
    }

    public static PictureCache getInstance() {
        if (sInstance == null) {
            synchronized (PictureCache.class) {
                if (sInstance == null) {
                    sInstance = new PictureCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * 后台下载，已缓存（且不覆盖）或已在队列中时不下载
     */
    public void enqueue(final ErrorReport task) {
        if (task == null || task.getUrl() == null || task.getUrl().isEmpty()) {
            return;
        }
        if (!task.isOverwrite() && task.isCached()) {
            return;
        }
        final String path = task.getFile().getPath();
        synchronized (mPending) {
            // add returns false when the path is already queued or running, which drops the
            // duplicate request.
            if (!mPending.add(path)) {
                return;
            }
        }
        mExecutor.execute(() -> {
            try {
                task.run();
            } finally {
                synchronized (mPending) {
                    mPending.remove(path);
                }
            }
        });
    }

    /**
     * 读取任务对应的图片内容。同步任务在当前线程先下载（不覆盖时已缓存就不下载）；
     * 异步任务未缓存时转入后台下载并返回 null。失败时返回 null。
     */
    public byte[] load(ErrorReport task) {
        if (task == null) {
            return null;
        }
        File file;
        if (task.isSync()) {
            try {
                file = task.download();
            } catch (IOException e) {
                Logger.error("Picture cache load error, the msg: " + e.getMessage());
                return null;
            }
        } else {
            file = task.getCachedFile();
            if (file == null) {
                enqueue(task);
                return null;
            }
        }
        return readBytes(file);
    }

    private static byte[] readBytes(File file) {
        // A file longer than Integer.MAX_VALUE bytes cannot fit in one array, so it yields null.
        if (file == null || !file.isFile() || file.length() > Integer.MAX_VALUE) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            // If the file shrank during reading, the loop ends early, and the partial buffer is
            // discarded.
            if (offset < data.length) {
                return null;
            }
            return data;
        } catch (IOException e) {
            Logger.error("Picture cache read error, the msg: " + e.getMessage());
            return null;
        }
    }
}
