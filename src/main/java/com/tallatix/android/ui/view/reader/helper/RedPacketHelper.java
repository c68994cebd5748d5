/*
 * Fetches the red-paper bitmap configuration and stores it in preferences as JSON, and loads a
 * book's chapter red-packet index by asking the network first and then reading the database. init
 * replaces the DAO and starts the bitmap request. loadIndex creates the DAO only if it is still
 * missing, so it also works when init was never called. In loadIndex, success and error both end
 * by reading the database rows for the book and passing them to deliver, which posts them to the
 * main thread. The listener therefore gets cached rows even when the request fails.
 */
package com.tallatix.android.ui.view.reader.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tallatix.android.common.database.ormlite.cache.RedPacketsIndexDao;
import com.tallatix.android.common.database.ormlite.table.RedPacketsIndexModel;
import com.tallatix.android.common.database.ormlite.table.RedPaperBitmapModel;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.json.ChapterRedPaperInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.ChapterRedPaperApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页的章节红包：红包图片配置（保存在偏好 red_paper_bitmap 中，JSON）与书籍的章节红包索引（数据库缓存）
 */
public class RedPacketHelper {

    private static final String TAG = "RedPacketHelper";

    /**
     * 红包图片配置在偏好中的键，阅读页按 RedPaperBitmapModel 的 JSON 读取
     */
    private static final String KEY_RED_PAPER_BITMAP = "red_paper_bitmap";

    /**
     * 章节红包索引加载完成（只含未过期的红包），在主线程回调
     */
    public interface OnIndexLoadedListener {
        void onLoaded(List<RedPacketsIndexModel> reds);
    }

    /**
     * Bound to the main looper, so deliver always calls the listener on the UI thread, whichever
     * thread runs the subscriber callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * init always replaces this with a new instance; loadIndex only creates one when it is still
     * null.
     */
    private RedPacketsIndexDao mIndexDao;

    /**
     * 获取红包图片配置并保存
     */
    public void init(Activity activity) {
        mIndexDao = new RedPacketsIndexDao();
        ApiClient.getInstance().create(ChapterRedPaperApi.class).getRedPaperBitmap()
                .compose(RxSchedulers.background())
                .subscribe(new ApiSubscriber<RedPaperBitmapModel>(activity) {
                    @Override
                    protected void onSuccess(RedPaperBitmapModel model) {
                        // A null response removes the stored JSON, so readers of the key find no
                        // configuration rather than a stale one.
                        if (model == null) {
                            PreferenceUtils.remove(KEY_RED_PAPER_BITMAP);
                        } else {
                            PreferenceUtils.putString(KEY_RED_PAPER_BITMAP, new Gson().toJson(model));
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        // On failure the previously stored JSON is left as it was.
                        Logger.error(TAG, "Load red paper bitmap failed: " + code + " " + message);
                    }
                });
    }

    /**
     * 加载书籍的章节红包索引：先向接口取最新列表存入数据库，再回调数据库中未过期的红包；
     * 请求失败时回调已缓存的红包
     */
    public void loadIndex(Activity activity, final String bookId, final OnIndexLoadedListener listener) {
        // An empty book id returns without calling the listener at all.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        if (mIndexDao == null) {
            mIndexDao = new RedPacketsIndexDao();
        }
        // Copied into a final local, so the subscriber uses the DAO that existed when the request
        // started, even if init replaces mIndexDao later.
        final RedPacketsIndexDao dao = mIndexDao;
        ApiClient.getInstance().create(ChapterRedPaperApi.class).getChapterRedPaperList(bookId)
                .compose(RxSchedulers.background())
                .subscribe(new ApiSubscriber<ChapterRedPaperInfo>(activity) {
                    @Override
                    protected void onSuccess(ChapterRedPaperInfo info) {
                        // A missing or empty list skips the save and leaves earlier cached rows
                        // untouched; the callback below still runs.
                        if (info != null && info.getList() != null && !info.getList().isEmpty()) {
                            dao.saveIndexBatch(info.getList(), bookId);
                        }
                        // The listener gets what findByBookId returns, not info.getList(), so rows
                        // cached by earlier loads can appear alongside the new ones.
                        deliver(listener, dao.findByBookId(bookId));
                    }

                    @Override
                    public void onError(String message, int code) {
                        Logger.error(TAG, "Load red packets of " + bookId + " failed: " + code + " " + message);
                        // The fallback on error is the same database read, so a failed request
                        // still delivers whatever is cached for this book.
                        deliver(listener, dao.findByBookId(bookId));
                    }
                });
    }

    /**
     * A null listener drops the result. A null list is replaced by an empty one, so onLoaded never
     * receives null.
     */
    private void deliver(final OnIndexLoadedListener listener, List<RedPacketsIndexModel> reds) {
        if (listener == null) {
            return;
        }
        final List<RedPacketsIndexModel> result = reds != null ? reds : new ArrayList<>();
        mHandler.post(() -> listener.onLoaded(result));
    }
}
