/*
 * Fills one ListView with a book's chapter list, from the server when the book is not local and
 * the device is online, otherwise from the reader screen's directory or from a directory cache
 * file read through RxSchedulers. A server result is also written to that cache as
 * BookDirectoryList JSON for later offline use. Both paths reverse a copy of the list when the
 * book's saved order is desc, scroll to a few rows above the current chapter, and report progress
 * to the host MyDirMarkActivity as numeric status codes. mRemoteData records which source is on
 * screen.
 */
package com.tallatix.android.ui.view.books.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.google.gson.Gson;
import com.tallatix.android.common.exception.ErrorCodeException;
import com.tallatix.android.common.exception.ThrowableException;
import com.tallatix.android.common.helper.JsonFileReader;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookDirectoryInfo;
import com.tallatix.android.model.BookDirectoryList;
import com.tallatix.android.model.json.result.DirectoryData;
import com.tallatix.android.model.json.result.DirectoryResultInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.DirectoryService;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.books.MyDirMarkActivity;
import com.tallatix.android.ui.view.books.adapter.BookDirectoryAdapter;
import com.tallatix.android.ui.view.books.adapter.DirectoryAdapter;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * 目录页。联网时向服务器取目录（带会员章节、购买状态），并存成阅读页读取的目录缓存；
 * 断网或本地书时显示阅读页已有的目录或目录缓存。排列顺序（按书保存的 asc/desc）由 MyDirMarkActivity 切换。
 */
public class DirectoryFragment extends BaseFragment {

    private static final String TAG = "DirectoryFragment";
    /**
     * 作品已下架
     */
    private static final int CODE_BOOK_OFFLINE = 188;

    private String mBookId;
    private int mChapterNum;
    /**
     * Set when opened from the reader, which lets showDirectory reuse the reader's directory.
     */
    private boolean mFromBookActivity;
    /**
     * Local-book mode never uses the network and always shows ascending order.
     */
    private boolean mLocalBook;
    private ListView mListView;
    /**
     * 最近一次从服务器取到的目录；为 null 时显示的是本地目录
     */
    private DirectoryData mRemoteData;

    public static DirectoryFragment newInstance(Bundle args) {
        DirectoryFragment fragment = new DirectoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mBookId = args.getString(MyDirMarkActivity.bookIdKey);
            // Defaults to chapter 1 when no chapter number was passed.
            mChapterNum = args.getInt(MyDirMarkActivity.chapterNumKey, 1);
            mFromBookActivity = args.getBoolean(MyDirMarkActivity.isFromBookActivityKey);
            mLocalBook = args.getBoolean(MyDirMarkActivity.isFromMyBookActivityKey);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_directory, container, false);
    }

    @Override
    public void initView() {
        mListView = (ListView) findView(R.id.directory_list);
        // The first load picks the source the same way refreshDirectory does.
        if (!mLocalBook && CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            reloadFromNetwork();
        } else {
            showDirectory((BookDirectoryList) null);
        }
    }

    /**
     * 向服务器重新取目录
     */
    public void reloadFromNetwork() {
        // Does nothing before initView has run or for books flagged as local.
        if (mListView == null || mLocalBook) {
            return;
        }
        // Ids with the local prefix take the local path even when the flag was not set.
        if (mBookId != null && mBookId.startsWith(ShelfManager.LOCAL_BOOK_ID_PREFIX)) {
            // 本地导入的书没有服务器目录：目录由书籍文件读出（阅读页的目录或本书的目录缓存）
            showDirectory((BookDirectoryList) null);
            return;
        }
        // Status 48 goes to the host before the request and is replaced by whatever status the
        // result leads to.
        showStatus(48);
        ApiClient.getInstance().create(DirectoryService.class)
                .getDirectory(mBookId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<DirectoryData>(activity) {
                    @Override
                    protected void onSuccess(DirectoryData data) {
                        // An empty server directory is handled like a failure and falls back to
                        // local sources.
                        if (data == null || data.getChapters() == null || data.getChapters().isEmpty()) {
                            showDirectory((BookDirectoryList) null);
                            return;
                        }
                        mRemoteData = data;
                        // The cache is refreshed before the list is shown.
                        saveDirectoryCache(data);
                        showRemoteDirectory();
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, DirectoryData data) {
                        // The base handler runs first; then the offline-book code shows status 80,
                        // and any other error falls back to local sources.
                        super.onError(e, message, code, data);
                        if (code == CODE_BOOK_OFFLINE) {
                            showStatus(80);
                        } else {
                            showDirectory((BookDirectoryList) null);
                        }
                    }
                });
    }

    /**
     * 显示给出的目录；list 为 null 时依次取阅读页已有的目录、本书的目录缓存
     */
    public void showDirectory(BookDirectoryList list) {
        if (mListView == null) {
            return;
        }
        // Clearing mRemoteData marks the screen as showing a local directory.
        mRemoteData = null;
        if (list != null) {
            bindLocal(list);
            return;
        }
        // The reader's in-memory directory is used only when this screen was opened from the
        // reader or for a local book.
        BookActivity reader = mFromBookActivity || mLocalBook ? BookActivity.getInstance() : null;
        if (reader != null && reader.getDirectoryList() != null) {
            bindLocal(reader.getDirectoryList());
            return;
        }
        // A cache read error shows status 64 when online and 32 when offline.
        Observable.fromCallable(this::readDirectoryCache)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(this::bindLocal, e -> showStatus(CommonUtils.getNetworkInfo().isConnectToNetwork() ? 64 : 32));
    }

    /**
     * 目录有更新（如阅读页下载了新目录）：按当前来源重新显示
     */
    public void refreshDirectory() {
        if (mListView == null) {
            return;
        }
        // Same source choice as initView, so a refresh reloads from the server whenever it can.
        if (!mLocalBook && CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            reloadFromNetwork();
        } else {
            showDirectory((BookDirectoryList) null);
        }
    }

    private void showRemoteDirectory() {
        // Reversing a copy keeps mRemoteData in server order.
        List<DirectoryResultInfo> chapters = new ArrayList<>(mRemoteData.getChapters());
        if (isDescending()) {
            Collections.reverse(chapters);
        }
        // The adapter gets the server's time when it was sent, otherwise the device clock.
        long now = mRemoteData.getSystemDate() > 0 ? mRemoteData.getSystemDate() : CommonUtils.getCurrentTime();
        DirectoryAdapter adapter = new DirectoryAdapter(activity, mBookId, null, mChapterNum, now);
        adapter.updateChapters(chapters);
        mListView.setAdapter(adapter);
        int current = 0;
        for (int i = 0; i < chapters.size(); i++) {
            // chapterNum can be null here, and such entries are skipped in the search.
            Integer num = chapters.get(i).getChapterNum();
            if (num != null && num == mChapterNum) {
                current = i;
                break;
            }
        }
        // Puts the current chapter about three rows down, e.g. index 10 selects row 7 and index 1
        // selects row 0; with no match, current stays 0.
        mListView.setSelection(Math.max(0, current - 3));
        showStatus(8);
    }

    private void bindLocal(BookDirectoryList list) {
        // A missing or empty list shows status 64.
        if (list == null || list.getList() == null || list.getList().isEmpty()) {
            showStatus(64);
            return;
        }
        List<BookDirectoryInfo> chapters = new ArrayList<>(list.getList());
        if (isDescending()) {
            Collections.reverse(chapters);
        }
        BookDirectoryAdapter adapter = new BookDirectoryAdapter(activity, mBookId, null, mChapterNum);
        adapter.updateChapters(chapters);
        mListView.setAdapter(adapter);
        int current = 0;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterNum() == mChapterNum) {
                current = i;
                break;
            }
        }
        mListView.setSelection(Math.max(0, current - 3));
        showStatus(8);
    }

    /**
     * 本书的排列顺序按书 id 保存，默认正序
     */
    private boolean isDescending() {
        // The order is stored under the book id itself, defaulting to asc; local books always use
        // ascending order.
        return !mLocalBook && "desc".equals(PreferenceUtils.getString(mBookId, "asc"));
    }

    private String cacheDir() {
        return StoragePaths.getBooksDir() + mBookId;
    }

    private BookDirectoryList readDirectoryCache() throws ThrowableException {
        // The cache file sits in the book's folder under the md5 of a fixed key, the same file
        // saveDirectoryCache writes.
        return JsonFileReader.read(new BookDirectoryList(), cacheDir() + "/" + CacheKeyUtils.md5("directorys"));
    }

    /**
     * 与阅读页读取的目录缓存同一文件、同一格式（BookDirectoryList 的 JSON）
     */
    private void saveDirectoryCache(DirectoryData data) {
        List<BookDirectoryInfo> items = new ArrayList<>();
        for (DirectoryResultInfo chapter : data.getChapters()) {
            // Chapters without a number are left out of the cache.
            if (chapter == null || chapter.getChapterNum() == null) {
                continue;
            }
            BookDirectoryInfo item = new BookDirectoryInfo();
            item.setChapterID(chapter.getChapterId());
            item.setChapterNum(chapter.getChapterNum());
            item.setChapterName(chapter.getChapterName());
            items.add(item);
        }
        BookDirectoryList list = new BookDirectoryList();
        list.setList(items);
        try {
            ChapterFileUtils.writeFile(new Gson().toJson(list).getBytes(StandardCharsets.UTF_8), cacheDir(),
                    CacheKeyUtils.md5("directorys"), false, false);
        } catch (ErrorCodeException e) {
            Logger.error(TAG, "Save directory error: " + e.getMessage());
        }
    }

    private void showStatus(int status) {
        // Statuses are dropped when the host is not a MyDirMarkActivity.
        if (activity instanceof MyDirMarkActivity) {
            ((MyDirMarkActivity) activity).showStatus(status);
        }
    }
}
