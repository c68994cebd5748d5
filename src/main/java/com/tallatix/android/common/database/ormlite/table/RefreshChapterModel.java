package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

// 章节刷新表
@DatabaseTable(tableName = "table_refresh_chapter")
public class RefreshChapterModel {
    /**
     * The column names are public constants, so the annotations and any query code use the same
     * strings.
     */
    public static final String ID = "id";
    public static final String BOOKID = "bookid";
    public static final String CHAPTERID = "chapterid";
    public static final String CHAPTERNUM = "chapternum";
    public static final String UPDATATIME = "updatatime";


    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = BOOKID )
    private String bookId;

    @DatabaseField(columnName = CHAPTERNUM )
    private int chapterNum;

    @DatabaseField(columnName = CHAPTERID )
    private String chapterId;

    /**
     * The time is stored as text, and the accessors below convert it to and from long.
     */
    @DatabaseField(columnName = UPDATATIME )
    private String updataTime;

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

    public long getUpdataTime() {
        // Any parse failure, including a null or non-numeric stored value, returns 0. A stored
        // 1700 reads back as 1700L.
        try {
            return Long.valueOf(updataTime);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setUpdataTime(long updataTime) {
        this.updataTime = updataTime + "";
    }
}
