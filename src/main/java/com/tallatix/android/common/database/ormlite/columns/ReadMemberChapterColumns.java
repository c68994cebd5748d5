/*
 * String constants for table_read_member_chapter: its name plus the userName, bookId, chapterId
 * and isMemberChapter column names.
 */
package com.tallatix.android.common.database.ormlite.columns;

/**
 * 阅读记录
 */
public interface ReadMemberChapterColumns extends TableColumns {

    String TABLE_NAME = "table_read_member_chapter";

    String USER_NAME = "userName";

    String BOOK_ID = "bookId";

    String CHAPTER_ID = "chapterId";

    String IS_MEMBER_CHAPTER = "isMemberChapter";



}
