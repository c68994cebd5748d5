package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 章节红包索引：哪本书的哪一章有红包，到 endDate 为止有效
 */
@DatabaseTable(tableName = "table_red_packets_index")
public class RedPacketsIndexModel {

    public static final String ID = "id";
    public static final String BOOK_ID = "book_id";
    public static final String CHAPTER_NUM = "chapter_num";
    public static final String END_DATE = "end_date";

    /**
     * "bookId_chapterNum", set by generateId before the row is written.
     */
    @DatabaseField(columnName = ID, id = true)
    private String id;

    @DatabaseField(columnName = BOOK_ID)
    private String bookId;

    @DatabaseField(columnName = CHAPTER_NUM)
    private int chapterNum;

    /**
     * 截止时间，毫秒
     */
    @DatabaseField(columnName = END_DATE)
    private long endDate;

    /**
     * Binds the entry to the book and derives its key, so saving the same chapter again replaces
     * the row. Example: book "12", chapter 5 gives "12_5".
     */
    public void generateId(String bookId) {
        this.bookId = bookId;
        this.id = bookId + "_" + chapterNum;
    }

    /**
     * 红包未过期
     */
    public boolean isValid() {
        return endDate > System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
