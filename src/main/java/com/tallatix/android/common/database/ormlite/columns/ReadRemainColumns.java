/*
 * String constants for table_read_remain: its name plus the startTime, updateTime, userName,
 * bookId and chapterId column names.
 */
package com.tallatix.android.common.database.ormlite.columns;

/**
 * 阅读记录
 */
public interface ReadRemainColumns extends TableColumns {

    String TABLE_NAME = "table_read_remain";

    String START_TIME = "startTime";

    String UPDATE_TIME = "updateTime";

    String USER_NAME = "userName";

    String BOOK_ID = "bookId";

    String CHAPTER_ID = "chapterId";

}
