/*
 * Maps the member-chapter table whose name and column names come from ReadMemberChapterColumns.
 * Implementing that interface puts its constants in scope for the annotations.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tallatix.android.common.database.ormlite.columns.ReadMemberChapterColumns;

/**
 * 已提示过的会员章节，每个用户每章一行，主键由 DAO 拼出
 */
@DatabaseTable(tableName = ReadMemberChapterColumns.TABLE_NAME)
public class ReadMemberChapterModel implements ReadMemberChapterColumns {

    /**
     * A string primary key set by the caller, not generated, so an id must be set before the row
     * is written.
     */
    @DatabaseField(columnName = _ID, id = true)
    private String id;

    @DatabaseField(columnName = USER_NAME)
    private String userName;

    /**
     * Plain column; one row per user and chapter holds only as long as the composed id keeps it.
     */
    @DatabaseField(columnName = BOOK_ID)
    private String bookId;

    /**
     * Kept as a string here, while ReadRemainModel stores its chapter id as a long.
     */
    @DatabaseField(columnName = CHAPTER_ID)
    private String chapterId;

    /**
     * 1 when the chapter was read as a member chapter.
     */
    @DatabaseField(columnName = IS_MEMBER_CHAPTER)
    private int isMemberChapter;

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

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getIsMemberChapter() {
        return isMemberChapter;
    }

    public void setIsMemberChapter(int isMemberChapter) {
        this.isMemberChapter = isMemberChapter;
    }
}
