/*
 * Stores the list of recently read books in ORMLite, with cover, name, author, a progress label
 * and the last reading time. saveReadingProgress writes from the reader's current page.
 * saveBookInfo and saveBookDetail refresh book details and the reading time, reusing any row
 * already found for the book id. queryHistory returns the newest entries and, when the table holds
 * more than MAX_HISTORY_SIZE rows, trims it back toward those entries. Database errors are printed
 * and swallowed, so callers get empty results or calls that silently do nothing.
 */
package com.tallatix.android.common.database.ormlite.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.ReadingHistoryModel;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.json.result.BookInfoDetail;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.page.PageInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReadingHistoryDao {
    /**
     * Row count above which queryHistory trims the table.
     */
    private static final long MAX_HISTORY_SIZE = 300;
    /**
     * Number of newest entries that queryHistory returns, and roughly the number it keeps after
     * trimming.
     */
    private static final long TRIM_HISTORY_SIZE = 200;
    private DatabaseHelper databaseHelper;
    private Dao<ReadingHistoryModel, Integer> dao;

    public ReadingHistoryDao() {
        try {
            this.databaseHelper = DatabaseHelper.getInstance();
            this.dao = this.databaseHelper.getDao(ReadingHistoryModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<ReadingHistoryModel> queryHistory() {
        List<ReadingHistoryModel> historyModels = new ArrayList<>();
        long count = 0;
        try {
            // countOf runs before orderBy and limit are added, so it counts the whole table.
            QueryBuilder<ReadingHistoryModel, Integer> queryBuilder = this.dao.queryBuilder();
            count = queryBuilder.countOf();
            // Newest first: sorted descending by book_reading_time and capped at 200 rows.
            historyModels = queryBuilder.orderBy("book_reading_time", false).limit(Long.valueOf(TRIM_HISTORY_SIZE)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Once the table grows past the maximum, drop everything older than the last returned entry.
        if (count > MAX_HISTORY_SIZE) {
            // Example: with 350 rows, the 200 newest are returned and trimHistory deletes rows
            // strictly older than the 200th one's time. Rows with exactly that time survive, so
            // slightly more than 200 can remain.
            trimHistory(historyModels.get(historyModels.size() - 1).getBookReadingTime());
        }
        return historyModels;
    }

    /**
     * Removes every history row.
     */
    public void clearHistory() {
        try {
            this.dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a history row from the reader's state; a missing book or a book with no name is
     * skipped.
     */
    public void saveReadingProgress(ReaderController readerController) {
        ChapterInfo chapterInfo;
        BookInfo book = readerController.getBookInfo();
        if (book == null || TextUtils.isEmpty(book.getBookName())) {
            return;
        }
        PageInfo currentPageInfo = readerController.getCurrentPage();
        if (currentPageInfo == null) {
            chapterInfo = null;
        } else {
            chapterInfo = currentPageInfo.getChapterInfo();
        }
        ReadingHistoryModel model = new ReadingHistoryModel();
        model.setBookCoverUrl(book.getBookCoverPicUrl());
        model.setBookName(book.getBookName());
        model.setBookAuthor(book.getBookAuthor());
        model.setBookId(book.getBookId());
        if (chapterInfo == null || chapterInfo.getChapterNum() <= 0) {
            model.setBookReadingProgress("阅读到：版权信息");
        } else {
            model.setBookReadingProgress("阅读到：" + chapterInfo.getChapterName());
        }
        model.setBookReadingTime(System.currentTimeMillis());
        // Chapter id, number and offset are set only when a chapter is known; otherwise the model
        // keeps its defaults.
        if (chapterInfo != null) {
            model.setBookChapterId(chapterInfo.getChapterId());
            model.setBookChapterNumber(chapterInfo.getChapterNum());
            model.setBookChapterOffset(chapterInfo.getChapterOffset());
        }
        try {
            // Unlike saveBookInfo, this does not look up an existing row first, so whether the
            // upsert replaces an earlier entry for the book depends on the id defined in
            // ReadingHistoryModel.
            this.dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes rows whose reading time is strictly less than the cutoff.
     */
    private void trimHistory(long bookReadingTime) {
        try {
            DeleteBuilder<ReadingHistoryModel, Integer> deleteBuilder = this.dao.deleteBuilder();
            deleteBuilder.where().lt("book_reading_time", Long.valueOf(bookReadingTime));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * First row with this book id, or null when there is none or on error; no ordering is applied.
     */
    public ReadingHistoryModel findByBookId(String bookId) {
        ReadingHistoryModel model = null;
        try {
            model = this.dao.queryBuilder().where().eq("book_id", bookId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Copies a detail response into a BookInfo and saves it; a null detail or an empty title is
     * ignored.
     */
    public void saveBookDetail(BookInfoDetail bookInfoDetail) {
        if (bookInfoDetail == null || TextUtils.isEmpty(bookInfoDetail.getTitle())) {
            return;
        }
        BookInfo bookInfo = new BookInfo();
        bookInfo.setBookCoverPicUrl(bookInfoDetail.getCoverImage());
        bookInfo.setBookName(bookInfoDetail.getTitle());
        bookInfo.setBookAuthor(bookInfoDetail.getAuthors());
        bookInfo.setBookId(bookInfoDetail.getId());
        saveBookInfo(bookInfo);
    }

    public void saveBookInfo(BookInfo bookInfo) {
        if (bookInfo == null || TextUtils.isEmpty(bookInfo.getBookName())) {
            return;
        }
        boolean isInsert = false;
        ReadingHistoryModel model = findByBookId(bookInfo.getBookId());
        if (model == null) {
            ReadingHistoryModel model2 = new ReadingHistoryModel();
            isInsert = true;
            model = model2;
        }
        model.setBookCoverUrl(bookInfo.getBookCoverPicUrl());
        model.setBookName(bookInfo.getBookName());
        model.setBookAuthor(bookInfo.getBookAuthor());
        model.setBookId(bookInfo.getBookId());
        if (isInsert) {
            model.setBookReadingProgress("阅读到：版权信息");
        }
        // The reading time is refreshed on every save, which moves the book to the top of
        // queryHistory.
        model.setBookReadingTime(System.currentTimeMillis());
        try {
            this.dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
