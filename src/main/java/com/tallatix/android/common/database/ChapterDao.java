/*
 * Stores chapter info in table_chapter, one row per book id and chapter number. Each row keeps the
 * ChapterInfo as Gson JSON and copies its chapter id and flag into columns. Lookups go through
 * queryModel, which matches both key columns. Writes reuse a found row, so its generated _id
 * stays, and writeChapter keeps the columns and the JSON in step. Errors are logged and reported
 * as null or false, while the delete methods only log them.
 */
package com.tallatix.android.common.database;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.ChapterModel;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.ChapterInfo;

import java.sql.SQLException;

/**
 * 已缓存章节信息的本地存储（table_chapter），按书籍 id 与章节序号定位
 */
public class ChapterDao {

    private static final Gson GSON = new Gson();

    /**
     * Keyed by the inherited auto-increment _id, which this class never looks rows up by; rows are
     * found by book_id and chapter_num instead.
     */
    private Dao<ChapterModel, Integer> dao;

    public ChapterDao() {
        try {
            dao = DatabaseHelper.getInstance().getDao(ChapterModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored chapter, or null when it is not stored or cannot be read.
     */
    public ChapterInfo getChapter(String bookId, int chapterNum) {
        try {
            ChapterModel model = queryModel(bookId, chapterNum);
            if (model == null || TextUtils.isEmpty(model.getChapterJson())) {
                return null;
            }
            // Returns the deserialized JSON; the flag and chapter_id columns are not read back.
            return GSON.fromJson(model.getChapterJson(), ChapterInfo.class);
        } catch (Exception e) {
            Logger.error("Chapter dao get chapter error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the chapter of the book, replacing the row of the same chapter number.
     */
    public boolean saveChapter(String bookId, ChapterInfo chapterInfo) {
        if (TextUtils.isEmpty(bookId) || chapterInfo == null) {
            return false;
        }
        try {
            // The chapter number comes from chapterInfo itself, so the row replaced is the one
            // with that number.
            ChapterModel model = queryModel(bookId, chapterInfo.getChapterNum());
            // An existing row keeps its _id, so createOrUpdate updates it instead of inserting a
            // second row that the unique book_id/chapter_num pair would reject.
            if (model == null) {
                model = new ChapterModel();
                model.setBookId(bookId);
                model.setChapterNum(chapterInfo.getChapterNum());
            }
            writeChapter(model, chapterInfo);
            dao.createOrUpdate(model);
            return true;
        } catch (Exception e) {
            Logger.error("Chapter dao save chapter error, the message is: " + e.getMessage());
            return false;
        }
    }

    /**
     * Sets the stored chapter's flag. Returns false when the chapter is not stored or the write
     * fails.
     */
    public boolean updateFlag(String bookId, int chapterNum, int flag) {
        try {
            ChapterModel model = queryModel(bookId, chapterNum);
            if (model == null) {
                return false;
            }
            ChapterInfo chapterInfo = TextUtils.isEmpty(model.getChapterJson()) ? null
                    : GSON.fromJson(model.getChapterJson(), ChapterInfo.class);
            if (chapterInfo == null) {
                return false;
            }
            // The flag is changed inside the JSON as well as in the column; changing only the
            // column would let getChapter, which reads the JSON, return the old flag.
            chapterInfo.setFlag(flag);
            writeChapter(model, chapterInfo);
            // update returns the number of rows changed, so 0 means nothing was written.
            return dao.update(model) > 0;
        } catch (Exception e) {
            Logger.error("Chapter dao update flag error, the message is: " + e.getMessage());
            return false;
        }
    }

    /**
     * The unique pair limits this to at most one row. Errors are only logged, so callers cannot
     * tell whether anything was removed.
     */
    public void deleteChapter(String bookId, int chapterNum) {
        try {
            DeleteBuilder<ChapterModel, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq(ChapterModel.BOOK_ID, bookId).and().eq(ChapterModel.CHAPTER_NUM, chapterNum);
            deleteBuilder.delete();
        } catch (Exception e) {
            Logger.error("Chapter dao delete chapter error, the message is: " + e.getMessage());
        }
    }

    /**
     * Deletes every stored chapter of the book.
     */
    public void deleteChapters(String bookId) {
        try {
            DeleteBuilder<ChapterModel, Integer> deleteBuilder = dao.deleteBuilder();
            // Removes all rows of the book in one statement, whatever their chapter numbers.
            deleteBuilder.where().eq(ChapterModel.BOOK_ID, bookId);
            deleteBuilder.delete();
        } catch (Exception e) {
            Logger.error("Chapter dao delete chapters error, the message is: " + e.getMessage());
        }
    }

    /**
     * A null or empty bookId returns null without a query. getChapter and updateFlag then report
     * the chapter as not stored, while saveChapter checks the id first and never gets here with
     * one.
     */
    private ChapterModel queryModel(String bookId, int chapterNum) throws SQLException {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        return dao.queryBuilder().where().eq(ChapterModel.BOOK_ID, bookId).and()
                .eq(ChapterModel.CHAPTER_NUM, chapterNum).queryForFirst();
    }

    /**
     * Every save and flag update passes through here, so the chapter_id and flag columns match the
     * JSON written with them.
     */
    private void writeChapter(ChapterModel model, ChapterInfo chapterInfo) {
        model.setChapterId(chapterInfo.getChapterId());
        model.setFlag(chapterInfo.getFlag());
        model.setChapterJson(GSON.toJson(chapterInfo));
    }
}
