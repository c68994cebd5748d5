/*
 * Keeps the bookshelf in one shared in-memory instance. Books come from BookDao, and folders are
 * stored in a preference as a Gson list of names with book ids. The open folder and the edit-mode
 * selection live only in memory. Most read methods call readShelf first, which rebuilds mBooks and
 * mFolders and then maps the open folder and the selected books onto the fresh objects by name and
 * id, so callers holding older objects still line up. Changes write books through BookDao and
 * folders through saveShelf, then post the refresh event on EventBus. Every method that touches
 * the lists holds the instance lock.
 */
package com.tallatix.android.ui.view.homepage.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.ChapterDao;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.cache.PreDeleteBookDao;
import com.tallatix.android.common.database.ormlite.table.BookModel;
import com.tallatix.android.common.database.ormlite.table.PreDeleteBookModel;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookShelfFolderInfo;
import com.tallatix.android.model.BookShelfItemInfo;
import com.tallatix.android.model.ChapterInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架数据：书籍（存于 BookDao 的 table_book）与文件夹（书名单存于偏好 bookshelf_folders），
 * 以及编辑模式下的选中状态。阅读页等处也直接写 table_book，所以查询时都从数据库重新读取。
 * 书架内容变化后发出 event_main_bookshelfview_refresh
 */
public class ShelfManager {

    private static final String TAG = "ShelfManager";
    /**
     * Holds a JSON array of FolderRecord. A book whose id appears in no record is shown at the
     * root.
     */
    private static final String KEY_FOLDERS = "bookshelf_folders";
    private static final String EVENT_BOOKSHELF_REFRESH = "event_main_bookshelfview_refresh";
    /**
     * 本地导入书籍的 id 前缀，其后为文件路径的 md5
     */
    public static final String LOCAL_BOOK_ID_PREFIX = "local_";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ShelfManager sInstance;

    private final Gson mGson = new Gson();
    /**
     * Created lazily by getBookDao. Every caller of getBookDao already holds the instance lock.
     */
    private BookDao mBookDao;

    /**
     * 书架上的全部书籍（含文件夹中的），按书架位置排序
     */
    private final List<BookInfo> mBooks = new ArrayList<>();
    /**
     * Folders hold the same BookInfo objects that are in mBooks. readShelf and createFolder keep
     * each book in at most one folder.
     */
    private final List<BookShelfFolderInfo> mFolders = new ArrayList<>();
    /**
     * After each readShelf these are the matching objects from mBooks, so List.contains and
     * List.remove work against shelf entries.
     */
    private final List<BookInfo> mSelectedBooks = new ArrayList<>();
    /**
     * 当前打开的文件夹，null 为书架根目录
     */
    private BookShelfFolderInfo mCurrentFolder;
    /**
     * Set only by readShelf. ensureLoaded relies on it to read once and then work from memory.
     */
    private boolean mLoaded;
    /**
     * 删除书籍时是否一并删除已缓存的章节
     */
    private boolean mDeleteMode = true;

    private ShelfManager() {
    }

    public static ShelfManager getInstance() {
        // Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
        // check inside the lock stops two threads from each creating an instance.
        if (sInstance == null) {
            synchronized (ShelfManager.class) {
                if (sInstance == null) {
                    sInstance = new ShelfManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 由本地 txt/epub 文件生成书籍信息：书名取文件名（去扩展名），id 由文件路径生成
     */
    public static BookInfo createBookInfo(File file) {
        BookInfo bookInfo = new BookInfo();
        String path = file.getAbsolutePath();
        String name = file.getName();
        // dot > 0 keeps a name that only has a leading dot, such as ".txt", whole. "a.b.epub"
        // becomes "a.b".
        int dot = name.lastIndexOf('.');
        // The id depends only on the absolute path, so importing the same file again gives the
        // same id, and saveBooks without overwrite skips it.
        bookInfo.setBookId(LOCAL_BOOK_ID_PREFIX + CacheKeyUtils.md5(path));
        bookInfo.setBookName(dot > 0 ? name.substring(0, dot) : name);
        bookInfo.setBookPath(path);
        // file.length() is a long. It is clamped so a file over Integer.MAX_VALUE bytes stores
        // MAX_VALUE instead of wrapping to a negative int.
        bookInfo.setBookTotalSize((int) Math.min(Integer.MAX_VALUE, file.length()));
        bookInfo.setTimeStamp(CommonUtils.getTimeStamp());
        // Attaches a reading-position object carrying the book id. Its other fields keep
        // ChapterInfo's defaults.
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setBookID(bookInfo.getBookId());
        bookInfo.setChapterInfo(chapterInfo);
        return bookInfo;
    }

    private BookDao getBookDao() {
        if (mBookDao == null) {
            mBookDao = new BookDao();
        }
        return mBookDao;
    }

    /**
     * Reads storage only the first time. Methods that must see rows written by other screens call
     * readShelf directly instead.
     */
    private synchronized void ensureLoaded() {
        if (!mLoaded) {
            readShelf();
        }
    }

    /**
     * 从数据库与偏好重新读取书架
     */
    private synchronized void readShelf() {
        mBooks.clear();
        // mBooks takes whatever order BookDao.getBooks returns. getItems and getBookIndex depend
        // on that order.
        mBooks.addAll(getBookDao().getBooks());
        mFolders.clear();
        // An empty value means no folders, so every book is shown at the root.
        String json = PreferenceUtils.getString(KEY_FOLDERS, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                // A malformed value throws here and is caught below, which leaves the shelf with
                // no folders.
                List<FolderRecord> records = mGson.fromJson(json, new TypeToken<List<FolderRecord>>() {
                }.getType());
                if (records != null) {
                    for (FolderRecord record : records) {
                        BookShelfFolderInfo folder = new BookShelfFolderInfo(record.name);
                        if (record.bookIds != null) {
                            for (String bookId : record.bookIds) {
                                BookInfo book = findBook(bookId);
                                // Ids whose row has left table_book are dropped. A book listed in
                                // two records stays only in the first one.
                                if (book != null && !isInFolder(book)) {
                                    folder.getBookInfos().add(book);
                                }
                            }
                        }
                        // A record whose ids all failed still adds an empty folder. saveShelf
                        // prunes it later.
                        mFolders.add(folder);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Read bookshelf folders error: " + e.getMessage());
            }
        }
        // 重新读取后，打开的文件夹与选中项改指向新的对象
        if (mCurrentFolder != null) {
            // Looked up by name, so a folder that was renamed or dropped sends the view back to
            // the root (null).
            mCurrentFolder = findFolder(mCurrentFolder.getFolderName());
        }
        // Copy first, because the selection is rebuilt by id. Selected books that are no longer in
        // table_book drop out.
        List<BookInfo> selected = new ArrayList<>(mSelectedBooks);
        mSelectedBooks.clear();
        for (BookInfo book : selected) {
            BookInfo current = findBook(book.getBookId());
            if (current != null) {
                mSelectedBooks.add(current);
            }
        }
        mLoaded = true;
    }

    private void notifyShelfChanged() {
        EventBus.getDefault().post(EVENT_BOOKSHELF_REFRESH);
    }

    private BookInfo findBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        // Linear scan by id. Returns null for an empty id or an unknown id.
        for (BookInfo book : mBooks) {
            if (bookId.equals(book.getBookId())) {
                return book;
            }
        }
        return null;
    }

    private BookShelfFolderInfo findFolder(String name) {
        for (BookShelfFolderInfo folder : mFolders) {
            // TextUtils.equals treats two null names as equal and does not throw on null.
            if (TextUtils.equals(folder.getFolderName(), name)) {
                return folder;
            }
        }
        return null;
    }

    private boolean isInFolder(BookInfo book) {
        for (BookShelfFolderInfo folder : mFolders) {
            // contains goes through BookInfo.equals. Folder entries are the objects from mBooks,
            // so same-object entries always match.
            if (folder.getBookInfos().contains(book)) {
                return true;
            }
        }
        return false;
    }

    private void removeFromFolders(BookInfo book) {
        for (BookShelfFolderInfo folder : mFolders) {
            // Removes the book from every folder. A folder left empty stays in mFolders until
            // saveShelf prunes it.
            folder.getBookInfos().remove(book);
        }
    }

    /**
     * 当前页的表项：在文件夹中时为该文件夹的书籍；在根目录时先列文件夹，再列不在文件夹中的书籍
     */
    public synchronized List<BookShelfItemInfo> getItems() {
        // Rereads on every call so rows changed by the reader show up. Example: folders [A], books
        // [b1, b2, b3] with b2 in A gives the root items [A, b1, b3].
        readShelf();
        List<BookShelfItemInfo> items = new ArrayList<>();
        if (mCurrentFolder != null) {
            // Inside a folder, only that folder's books are listed, in folder order, with no
            // nested folders.
            items.addAll(mCurrentFolder.getBookInfos());
            return items;
        }
        items.addAll(mFolders);
        for (BookInfo book : mBooks) {
            if (!isInFolder(book)) {
                items.add(book);
            }
        }
        return items;
    }

    /**
     * 书架上没有书籍也没有文件夹
     */
    public synchronized boolean isEmpty() {
        readShelf();
        // mBooks already includes the books inside folders. The folder check still matters because
        // a folder with no surviving books remains until saveShelf prunes it.
        return mBooks.isEmpty() && mFolders.isEmpty();
    }

    /**
     * 书架上的全部书籍（含文件夹中的）
     */
    public synchronized List<BookInfo> getBooks() {
        readShelf();
        return new ArrayList<>(mBooks);
    }

    /**
     * 书籍在书架中的序号，不在书架上为 -1
     */
    public synchronized int getBookIndex(String bookId) {
        readShelf();
        if (TextUtils.isEmpty(bookId)) {
            return -1;
        }
        // The index is into mBooks, which includes books inside folders. It is not a position in
        // getItems.
        for (int i = 0; i < mBooks.size(); i++) {
            if (bookId.equals(mBooks.get(i).getBookId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 书架上网络书籍的 id，逗号分隔（书架排行同步请求的参数）
     */
    public synchronized String getOnlineBookIds() {
        readShelf();
        StringBuilder ids = new StringBuilder();
        for (BookInfo book : mBooks) {
            // Native books and books with empty ids are skipped. Ids "a", a native book and "b"
            // give "a,b". When nothing is left the result is "".
            if (book.isNativeBook() || TextUtils.isEmpty(book.getBookId())) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(book.getBookId());
        }
        return ids.toString();
    }

    /**
     * 打开文件夹，之后 getItems 返回该文件夹中的书籍；null 回到书架根目录
     */
    public synchronized void openFolder(BookShelfFolderInfo folder) {
        ensureLoaded();
        // Looks the folder up by name, so a stale folder object returned by getItems maps to the
        // current one. An unknown name falls back to the root.
        mCurrentFolder = folder == null ? null : findFolder(folder.getFolderName());
    }

    public synchronized List<BookShelfFolderInfo> getFolders() {
        ensureLoaded();
        return new ArrayList<>(mFolders);
    }

    public synchronized boolean isFolderNameTaken(String name) {
        ensureLoaded();
        return findFolder(name) != null;
    }

    /**
     * 把选中的书籍移入名为 name 的文件夹（没有则新建）。没有选中书籍时不做任何事
     */
    public synchronized void createFolder(String name) {
        ensureLoaded();
        // With an empty name or no selection the method returns early, without saving or posting
        // an event.
        if (TextUtils.isEmpty(name) || mSelectedBooks.isEmpty()) {
            return;
        }
        BookShelfFolderInfo folder = findFolder(name);
        if (folder == null) {
            folder = new BookShelfFolderInfo(name);
            mFolders.add(folder);
        }
        for (BookInfo book : mSelectedBooks) {
            // Taking the book out of its old folder keeps the one-folder rule. An old folder left
            // empty is dropped by saveShelf below.
            removeFromFolders(book);
            folder.getBookInfos().add(book);
        }
        mSelectedBooks.clear();
        saveShelf();
    }

    /**
     * 重命名当前页第 itemIndex 项：文件夹改名（与已有文件夹重名时不改），书籍改书名
     */
    public synchronized void renameItem(int itemIndex, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // itemIndex refers to the current page's getItems order. getItems rereads the shelf here,
        // so the index must come from a list built the same way.
        List<BookShelfItemInfo> items = getItems();
        if (itemIndex < 0 || itemIndex >= items.size()) {
            return;
        }
        BookShelfItemInfo item = items.get(itemIndex);
        if (item instanceof BookShelfFolderInfo) {
            // Any existing folder with that name blocks the rename, including the folder's own
            // current name.
            if (findFolder(name) != null) {
                return;
            }
            ((BookShelfFolderInfo) item).setFolderName(name);
        } else if (item instanceof BookInfo) {
            BookInfo book = (BookInfo) item;
            book.setBookName(name);
            List<BookInfo> books = new ArrayList<>();
            books.add(book);
            // A book's name lives in table_book, so the book row is written directly. The
            // saveShelf call below still posts the refresh event.
            getBookDao().saveBooks(books, false);
        }
        // Folder names live only in the preference, so a folder rename is persisted here.
        saveShelf();
    }

    /**
     * 从数据库重新读取书架并通知书架刷新
     */
    public void loadShelf() {
        // Not synchronized itself: readShelf takes the lock, and the event is posted after the
        // lock is released.
        readShelf();
        notifyShelfChanged();
    }

    /**
     * 保存文件夹及其书籍（空文件夹去掉），并通知书架刷新。书籍本身随增删即时写入数据库
     */
    public synchronized void saveShelf() {
        ensureLoaded();
        List<BookShelfFolderInfo> empty = new ArrayList<>();
        List<FolderRecord> records = new ArrayList<>();
        for (BookShelfFolderInfo folder : mFolders) {
            // Empty folders are collected and removed after the loop, because removing inside a
            // for-each loop throws ConcurrentModificationException.
            if (folder.getBookInfos().isEmpty()) {
                empty.add(folder);
                continue;
            }
            FolderRecord record = new FolderRecord();
            record.name = folder.getFolderName();
            record.bookIds = new ArrayList<>();
            for (BookInfo book : folder.getBookInfos()) {
                record.bookIds.add(book.getBookId());
            }
            records.add(record);
        }
        mFolders.removeAll(empty);
        // If the open folder was just pruned, the view goes back to the root.
        if (mCurrentFolder != null && !mFolders.contains(mCurrentFolder)) {
            mCurrentFolder = null;
        }
        // Replaces the whole stored list each time, so any folder not in mFolders is gone
        // afterwards.
        PreferenceUtils.putString(KEY_FOLDERS, mGson.toJson(records));
        notifyShelfChanged();
    }

    /**
     * 加入一本书：新书排在最后，已在书架上的保持原样（保留阅读进度）
     */
    public void addBook(BookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        List<BookInfo> books = new ArrayList<>();
        books.add(bookInfo);
        addBooks(books, null);
    }

    /**
     * 加入多本书（如赠送的书包），source 为来源说明。已在书架上的书保持原样
     */
    public void addBooks(List<BookInfo> books, String source) {
        // The event and the log line happen only when at least one book was written. Adding books
        // already on the shelf posts nothing.
        if (saveBooks(books, false)) {
            Logger.info(TAG, "Add books to shelf, source: " + source);
            notifyShelfChanged();
        }
    }

    /**
     * 写入书籍。overwrite 为 false 时跳过已在书架上的书；写入的书从待同步删除表中去掉
     *
     * @return 是否写入了书籍
     */
    private synchronized boolean saveBooks(List<BookInfo> books, boolean overwrite) {
        if (books == null || books.isEmpty()) {
            return false;
        }
        // Reread so findBook sees rows that other screens wrote after the last load.
        readShelf();
        List<BookInfo> toSave = new ArrayList<>();
        for (BookInfo book : books) {
            // Skips null entries, entries with empty ids, and entries equal to one already queued
            // in this call.
            if (book == null || TextUtils.isEmpty(book.getBookId()) || toSave.contains(book)) {
                continue;
            }
            // Without overwrite an existing row is kept as is, so re-adding a book preserves its
            // reading progress.
            if (overwrite || findBook(book.getBookId()) == null) {
                toSave.add(book);
            }
        }
        if (toSave.isEmpty()) {
            return false;
        }
        getBookDao().saveBooks(toSave, false);
        // Written books are removed from the pending-delete table, so a book deleted and then
        // re-added is no longer queued for deletion.
        PreDeleteBookDao preDeleteBookDao = new PreDeleteBookDao();
        for (BookInfo book : toSave) {
            preDeleteBookDao.deleteByBookId(book.getBookId());
        }
        // Reread so mBooks holds the saved rows in the DAO's order.
        readShelf();
        return true;
    }

    /**
     * 书包：书籍加入书架并放进以书包名命名的文件夹
     */
    public void addBookBag(List<BookInfo> books, String name) {
        if (books == null || books.isEmpty()) {
            return;
        }
        // Runs first so the bag's books exist in mBooks before they are mapped to shelf objects
        // below.
        addBooks(books, name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // createFolder works on mSelectedBooks, so the user's selection is set aside, replaced by
        // the bag's books, and restored afterwards.
        synchronized (this) {
            List<BookInfo> selected = new ArrayList<>(mSelectedBooks);
            mSelectedBooks.clear();
            for (BookInfo book : books) {
                // Maps by id to the objects in mBooks. A bag book that was already on the shelf is
                // moved out of any other folder into this one.
                BookInfo shelfBook = book == null ? null : findBook(book.getBookId());
                if (shelfBook != null && !mSelectedBooks.contains(shelfBook)) {
                    mSelectedBooks.add(shelfBook);
                }
            }
            createFolder(name);
            mSelectedBooks.clear();
            mSelectedBooks.addAll(selected);
        }
    }

    /**
     * 阅读后保存书籍（含阅读进度）：已在书架上的更新信息并保留位置，不在的加入书架
     */
    public void syncBook(BookInfo bookInfo) {
        if (bookInfo == null) {
            return;
        }
        List<BookInfo> books = new ArrayList<>();
        books.add(bookInfo);
        // overwrite = true replaces the stored row, so the reading position in bookInfo is saved
        // even when the book is already on the shelf.
        if (saveBooks(books, true)) {
            notifyShelfChanged();
        }
    }

    /**
     * 打开书籍（阅读器按书籍 id 打开，书架记录的阅读位置一并带上）
     */
    public void openBook(final Activity activity, final BookInfo book) {
        if (activity == null || book == null || TextUtils.isEmpty(book.getBookId())) {
            return;
        }
        final ChapterInfo chapter = book.getChapterInfo();
        // Runs on the UI thread, so openBook can be called from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chapter != null) {
                    DialogHelper.openBookReader(activity, book.getBookId(), chapter.getChapterNum(),
                            chapter.getChapterId() == null ? "" : chapter.getChapterId(),
                            chapter.getChapterOffset(), chapter.getSize());
                } else {
                    DialogHelper.openBookReader(activity, book.getBookId());
                }
            }
        });
    }

    /*
     * 编辑模式的选中状态
     */

    /**
     * 切换一本书的选中状态；notify 为 true 时通知书架刷新勾选框
     */
    public void selectBook(BookInfo book, boolean notify) {
        if (book == null) {
            return;
        }
        synchronized (this) {
            // Toggles membership, matched through BookInfo.equals. The event is posted outside the
            // lock.
            if (mSelectedBooks.contains(book)) {
                mSelectedBooks.remove(book);
            } else {
                mSelectedBooks.add(book);
            }
        }
        if (notify) {
            notifyShelfChanged();
        }
    }

    public void selectBooks(List<BookInfo> books, boolean selected) {
        if (books == null) {
            return;
        }
        synchronized (this) {
            for (BookInfo book : books) {
                if (book == null) {
                    continue;
                }
                // Selecting skips books already selected, so the list holds no duplicates. The
                // refresh event is posted even when nothing changed.
                if (selected && !mSelectedBooks.contains(book)) {
                    mSelectedBooks.add(book);
                } else if (!selected) {
                    mSelectedBooks.remove(book);
                }
            }
        }
        notifyShelfChanged();
    }

    public synchronized List<BookInfo> getSelectedBooks() {
        return new ArrayList<>(mSelectedBooks);
    }

    public synchronized void clearSelection() {
        mSelectedBooks.clear();
    }

    /**
     * 为 false 时书籍不处于可勾选状态（如点开书籍时），已有的选中一并清除
     */
    public synchronized void setCheckable(boolean checkable) {
        // Passing true changes nothing. Only false clears the selection.
        if (!checkable) {
            mSelectedBooks.clear();
        }
    }

    public synchronized void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
    }

    public void deleteSelected() {
        // getSelectedBooks returns a copy, so deleteBooks can remove from mSelectedBooks while
        // iterating that list.
        deleteBooks(getSelectedBooks());
    }

    /**
     * 从书架删除书籍：网络书籍记入待同步删除表，删除模式下一并删除已缓存的章节
     */
    public void deleteBooks(List<BookInfo> books) {
        if (books == null || books.isEmpty()) {
            return;
        }
        synchronized (this) {
            ensureLoaded();
            List<String> ids = new ArrayList<>();
            PreDeleteBookDao preDeleteBookDao = new PreDeleteBookDao();
            // Cached chapters are removed only in delete mode. Otherwise chapterDao stays null.
            ChapterDao chapterDao = mDeleteMode ? new ChapterDao() : null;
            // One timestamp is shared by every book deleted in this call.
            long now = System.currentTimeMillis();
            for (BookInfo book : books) {
                if (book == null || TextUtils.isEmpty(book.getBookId())) {
                    continue;
                }
                ids.add(book.getBookId());
                mBooks.remove(book);
                removeFromFolders(book);
                mSelectedBooks.remove(book);
                // Only non-native books are queued for deletion and have their cached chapters
                // removed. Native books just lose their shelf row.
                if (!book.isNativeBook()) {
                    PreDeleteBookModel model = new PreDeleteBookModel();
                    model.setBookId(book.getBookId());
                    model.setDeleteTimestamp(now);
                    preDeleteBookDao.save(model);
                    if (chapterDao != null) {
                        chapterDao.deleteChapters(book.getBookId());
                        ChapterFileUtils.deleteBook(book.getBookId());
                    }
                }
            }
            try {
                Dao<BookModel, String> dao = DatabaseHelper.getInstance().getDao(BookModel.class);
                // All rows are deleted in one call. If it fails, the error is only logged, while
                // the in-memory lists and folders below are already updated.
                dao.deleteIds(ids);
            } catch (Exception e) {
                Logger.error(TAG, "Delete shelf books error: " + e.getMessage());
            }
            // Prunes folders this call emptied, saves the folder list and posts the refresh event.
            saveShelf();
        }
    }

    /**
     * 离开书架页时调用：回到根目录并清除选中
     */
    public synchronized void release() {
        mCurrentFolder = null;
        mSelectedBooks.clear();
    }

    /**
     * 偏好中保存的一个文件夹
     */
    private static class FolderRecord {
        /**
         * These field names are the JSON keys Gson writes, so renaming them stops stored folders
         * from loading.
         */
        String name;
        List<String> bookIds;
    }
}
