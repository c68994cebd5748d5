/*
 * Maps table_pre_delete_book with the generated _id from BaseModel as key, so the same book id can
 * appear in several rows.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已从书架删除、尚未同步到服务端的书籍
 */
@DatabaseTable(tableName = "table_pre_delete_book")
public class PreDeleteBookModel extends BaseModel {

    public static final String BOOK_ID = "book_id";
    public static final String DELETE_TIMESTAMP = "delete_timestamp";

    /**
     * canBeNull=false makes the database reject a row without a book id.
     */
    @DatabaseField(columnName = BOOK_ID, canBeNull = false)
    private String bookId;

    @DatabaseField(columnName = DELETE_TIMESTAMP)
    private long deleteTimestamp;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public long getDeleteTimestamp() {
        return deleteTimestamp;
    }

    public void setDeleteTimestamp(long deleteTimestamp) {
        this.deleteTimestamp = deleteTimestamp;
    }
}
