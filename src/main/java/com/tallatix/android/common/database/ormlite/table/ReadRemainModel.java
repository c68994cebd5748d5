/*
 * Maps the reading-reminder table named by ReadRemainColumns, implementing that interface to use
 * its constants in the annotations. The row key is a caller-supplied string, so each key holds one
 * record.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tallatix.android.common.database.ormlite.columns.ReadRemainColumns;

/**
 * 会员阅读时长提醒记录，每个用户每本书一行，主键由 DAO 拼出
 */
@DatabaseTable(tableName = ReadRemainColumns.TABLE_NAME)
public class ReadRemainModel implements ReadRemainColumns {

    /**
     * Not generated: the id must be set before the row is written.
     */
    @DatabaseField(columnName = _ID, id = true)
    private String id;

    /**
     * userName and bookId are plain columns; one row per user and book depends only on how the id
     * is composed.
     */
    @DatabaseField(columnName = USER_NAME)
    private String userName;

    @DatabaseField(columnName = BOOK_ID)
    private String bookId;

    /**
     * A long, unlike the string chapter ids of the other tables here.
     */
    @DatabaseField(columnName = CHAPTER_ID)
    private long chapterId;

    /**
     * Primitive long, so a row saved without it stores 0.
     */
    @DatabaseField(columnName = START_TIME)
    private long startTime;

    /**
     * Time of the last reminder, in milliseconds.
     */
    @DatabaseField(columnName = UPDATE_TIME)
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
