/*
 * Maps table_reading_history. Besides display fields for the list (name, author, cover and
 * progress text), each row stores the reading position as chapter id, chapter number and offset.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 阅读记录，每本书一行（book_id 为主键），按 book_reading_time 排序
 */
@DatabaseTable(tableName = "table_reading_history")
public class ReadingHistoryModel {

    public static final String BOOK_ID = "book_id";
    public static final String BOOK_NAME = "book_name";
    public static final String BOOK_AUTHOR = "book_author";
    public static final String BOOK_COVER_URL = "book_cover_url";
    public static final String BOOK_READING_PROGRESS = "book_reading_progress";
    public static final String BOOK_READING_TIME = "book_reading_time";
    public static final String BOOK_CHAPTER_ID = "book_chapter_id";
    public static final String BOOK_CHAPTER_NUMBER = "book_chapter_number";
    public static final String BOOK_CHAPTER_OFFSET = "book_chapter_offset";

    @DatabaseField(columnName = BOOK_ID, id = true)
    private String bookId;

    @DatabaseField(columnName = BOOK_NAME)
    private String bookName;

    /**
     * Nullable, like the other string columns here, since no field sets canBeNull=false.
     */
    @DatabaseField(columnName = BOOK_AUTHOR)
    private String bookAuthor;

    @DatabaseField(columnName = BOOK_COVER_URL)
    private String bookCoverUrl;

    /**
     * Text shown in the history list, e.g. "阅读到：第一章".
     */
    @DatabaseField(columnName = BOOK_READING_PROGRESS)
    private String bookReadingProgress;

    /**
     * A long time value that rows are ordered by, so every writer has to use the same unit for the
     * order to hold.
     */
    @DatabaseField(columnName = BOOK_READING_TIME)
    private long bookReadingTime;

    /**
     * Kept as a string; the chapter number below is stored separately, and neither is checked
     * against the other.
     */
    @DatabaseField(columnName = BOOK_CHAPTER_ID)
    private String bookChapterId;

    /**
     * Primitive int, so an entry saved without a chapter number stores 0, which cannot be told
     * apart from a real chapter 0.
     */
    @DatabaseField(columnName = BOOK_CHAPTER_NUMBER)
    private int bookChapterNumber;

    /**
     * Offset within the chapter named by the two fields above; primitive, so it is 0 when not set.
     */
    @DatabaseField(columnName = BOOK_CHAPTER_OFFSET)
    private int bookChapterOffset;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookReadingProgress() {
        return bookReadingProgress;
    }

    public void setBookReadingProgress(String bookReadingProgress) {
        this.bookReadingProgress = bookReadingProgress;
    }

    public long getBookReadingTime() {
        return bookReadingTime;
    }

    public void setBookReadingTime(long bookReadingTime) {
        this.bookReadingTime = bookReadingTime;
    }

    public String getBookChapterId() {
        return bookChapterId;
    }

    public void setBookChapterId(String bookChapterId) {
        this.bookChapterId = bookChapterId;
    }

    public int getBookChapterNumber() {
        return bookChapterNumber;
    }

    public void setBookChapterNumber(int bookChapterNumber) {
        this.bookChapterNumber = bookChapterNumber;
    }

    public int getBookChapterOffset() {
        return bookChapterOffset;
    }

    public void setBookChapterOffset(int bookChapterOffset) {
        this.bookChapterOffset = bookChapterOffset;
    }
}
