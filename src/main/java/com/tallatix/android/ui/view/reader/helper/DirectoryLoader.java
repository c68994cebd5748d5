/*
 * Turns the server's DirectoryData into a BookDirectoryList sorted by chapter number and saves it
 * as JSON in the book's folder. Results come from the remote load request, or from callBack when
 * this object serves as another request's CallBackInterface. Both paths end in save, which writes
 * the file and then posts an update to the open reader. release cancels pending work, and callBack
 * then ignores results until load(bookId, callback) runs again.
 */
package com.tallatix.android.ui.view.reader.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tallatix.android.common.exception.ErrorCodeException;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookDirectoryInfo;
import com.tallatix.android.model.BookDirectoryList;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.json.result.DirectoryData;
import com.tallatix.android.model.json.result.DirectoryResultInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.DirectoryService;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * 书籍目录的加载与缓存：目录从接口获取，以 BookDirectoryList 的 JSON 保存在
 * 书籍目录下的 md5("directorys") 文件中（阅读页用 JsonFileReader 读取）。
 * 作为 CallBackInterface 交给目录请求时，回调结果（BookDirectoryList 或 DirectoryData）会被保存。
 */
public class DirectoryLoader implements CallBackInterface {

    private static final String TAG = "DirectoryLoader";

    /**
     * 阅读页的目录加载步骤：onLoad 检查本地目录，没有时调用 requestRemote 从网络获取
     */
    public interface Callback {
        void onLoad();

        void requestRemote();
    }

    /**
     * Bound to the main looper so the reader's directory is replaced on the UI thread; release
     * clears its queued posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only set by the remote load request, so release can cancel that request while it is in
     * flight.
     */
    private Disposable mDisposable;
    private String mBookId;
    /**
     * Set by release and cleared only by load(bookId, callback); while set, callBack saves nothing
     * and returns null.
     */
    private boolean mReleased;

    /**
     * 阅读页加载目录：由 callback 决定先读本地还是请求网络，网络结果经 callBack 交回本对象保存
     */
    public void load(String bookId, Callback callback) {
        // Remembered so callBack can save under this id when the result carries no book id of its
        // own.
        mBookId = bookId;
        mReleased = false;
        if (callback != null) {
            callback.onLoad();
        }
    }

    /**
     * 从接口重新获取目录并覆盖本地缓存（如购买整本、打开目录页之前）
     */
    public void load(Activity activity, final String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        mBookId = bookId;
        ApiClient.getInstance().create(DirectoryService.class).getDirectory(bookId)
                .compose(RxSchedulers.background())
                .subscribe(new ApiSubscriber<DirectoryData>(activity) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposable = d;
                    }

                    @Override
                    protected void onSuccess(DirectoryData data) {
                        // toDirectoryList may return null or an empty list, in which case save
                        // writes nothing.
                        save(bookId, toDirectoryList(data));
                    }

                    @Override
                    public void onError(String message, int code) {
                        Logger.error(TAG, "Load directory of " + bookId + " failed: " + code + " " + message);
                    }
                });
    }

    /**
     * 目录请求的结果：BookDirectoryList 或接口的 DirectoryData，保存后返回目录
     */
    @Override
    public Object callBack(Object result) {
        if (mReleased) {
            return null;
        }
        // A DirectoryData with a non-empty book id overrides the id from load; any other result
        // type leaves list null, so nothing is saved and null is returned.
        String bookId = mBookId;
        BookDirectoryList list = null;
        if (result instanceof BookDirectoryList) {
            list = (BookDirectoryList) result;
        } else if (result instanceof DirectoryData) {
            DirectoryData data = (DirectoryData) result;
            if (data.getBookInfo() != null && !TextUtils.isEmpty(data.getBookInfo().getBookId())) {
                bookId = data.getBookInfo().getBookId();
            }
            list = toDirectoryList(data);
        }
        save(bookId, list);
        return list;
    }

    public void release() {
        mReleased = true;
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
        // Drops posted reader updates that have not run yet, so a saved directory may reach the
        // file but not the open reader.
        mHandler.removeCallbacksAndMessages(null);
    }

    private static BookDirectoryList toDirectoryList(DirectoryData data) {
        // Entries without a chapter number are skipped and the rest are sorted ascending; for
        // example, numbers 3, null, 1 give a list of 1 then 3.
        if (data == null || data.getChapters() == null) {
            return null;
        }
        List<BookDirectoryInfo> chapters = new ArrayList<>();
        for (DirectoryResultInfo item : data.getChapters()) {
            if (item == null || item.getChapterNum() == null) {
                continue;
            }
            BookDirectoryInfo info = new BookDirectoryInfo();
            info.setChapterID(item.getChapterId());
            info.setChapterNum(item.getChapterNum());
            info.setChapterName(item.getChapterName());
            chapters.add(info);
        }
        Collections.sort(chapters, (a, b) -> Integer.compare(a.getChapterNum(), b.getChapterNum()));
        BookDirectoryList list = new BookDirectoryList();
        list.setList(chapters);
        return list;
    }

    /**
     * 写入目录文件；正在阅读这本书时同时更新阅读页的目录
     */
    private void save(final String bookId, final BookDirectoryList list) {
        // Nothing is written or posted without a book id or with an empty directory, so an
        // existing file is left as it was.
        if (TextUtils.isEmpty(bookId) || list == null || list.getList() == null || list.getList().isEmpty()) {
            return;
        }
        try {
            // The file name is the md5 of a fixed string, placed in a folder named after the book
            // id under the books directory.
            byte[] json = new Gson().toJson(list).getBytes(StandardCharsets.UTF_8);
            ChapterFileUtils.writeFile(json, StoragePaths.getBooksDir() + bookId + "/", CacheKeyUtils.md5("directorys"),
                    false, false);
        } catch (ErrorCodeException e) {
            // A failed write is only logged; the reader is still updated below with the in-memory
            // list.
            Logger.error(TAG, "Save directory of " + bookId + " failed: " + e.getMessage());
        }
        mHandler.post(() -> {
            BookActivity reader = BookActivity.getInstance();
            // The id check keeps a directory for another book from replacing the one the reader is
            // showing.
            if (reader != null && !reader.isFinishing() && reader.getReaderPageManager() != null
                    && reader.getReaderPageManager().getBookInfo() != null
                    && bookId.equals(reader.getReaderPageManager().getBookInfo().getBookId())) {
                reader.setDirectoryList(list);
            }
        });
    }
}
