/*
 * Maps table_chapter for ChapterDao. The generated _id from BaseModel is ORMLite's key, while rows
 * are found by book_id and chapter_num.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已缓存章节的信息，每本书每章一行（book_id + chapter_num 唯一）。ChapterInfo 以 JSON 存在
 * chapter_json 中
 */
@DatabaseTable(tableName = "table_chapter")
public class ChapterModel extends BaseModel {

    public static final String BOOK_ID = "book_id";
    public static final String CHAPTER_NUM = "chapter_num";
    public static final String CHAPTER_ID = "chapter_id";
    public static final String FLAG = "flag";
    public static final String CHAPTER_JSON = "chapter_json";

    /**
     * uniqueCombo on both fields makes the database reject a second row for the same book and
     * chapter number; the index serves ChapterDao's per-book lookups and deletes.
     */
    @DatabaseField(columnName = BOOK_ID, canBeNull = false, uniqueCombo = true, index = true)
    private String bookId;

    /**
     * A primitive int, so an unset number is stored as 0 and takes part in the unique pair.
     */
    @DatabaseField(columnName = CHAPTER_NUM, uniqueCombo = true)
    private int chapterNum;

    /**
     * Copied from the JSON on each write and not part of any key.
     */
    @DatabaseField(columnName = CHAPTER_ID)
    private String chapterId;

    /**
     * 章节标记，bit 0 为可读
     */
    @DatabaseField(columnName = FLAG)
    private int flag;

    /**
     * LONG_STRING gives a text column without the default string width.
     */
    @DatabaseField(columnName = CHAPTER_JSON, dataType = DataType.LONG_STRING)
    private String chapterJson;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getChapterJson() {
        return chapterJson;
    }

    public void setChapterJson(String chapterJson) {
        this.chapterJson = chapterJson;
    }
}
