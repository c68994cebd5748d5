/*
 * Maps table_book for BookDao without extending BaseModel. The row key is therefore the book_id
 * string rather than a generated _id, and saving an existing id updates that row.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 书架书籍，每本书一行。整本 BookInfo（含当前阅读章节）以 JSON 存在 book_json 中，
 * 查询与排序用到的字段另存为列
 */
@DatabaseTable(tableName = "table_book")
public class BookModel {

    /**
     * These names are the schema's column names; renaming one changes the table layout BookDao
     * queries against.
     */
    public static final String BOOK_ID = "book_id";
    public static final String BOOK_NAME = "book_name";
    public static final String BOOK_PATH = "book_path";
    public static final String POSITION = "position";
    public static final String SAVE_TIME = "save_time";
    public static final String BOOK_JSON = "book_json";

    /**
     * Must be set before createOrUpdate, which uses it to choose between insert and update.
     */
    @DatabaseField(columnName = BOOK_ID, id = true)
    private String bookId;

    @DatabaseField(columnName = BOOK_NAME)
    private String bookName;

    /**
     * Local file path of an imported book, null for an online one.
     */
    @DatabaseField(columnName = BOOK_PATH, index = true)
    private String bookPath;

    /**
     * 书架位置，从 0 开始
     */
    @DatabaseField(columnName = POSITION)
    private int position;

    /**
     * Milliseconds from System.currentTimeMillis, refreshed by BookDao on every save; it orders
     * books that share a position.
     */
    @DatabaseField(columnName = SAVE_TIME)
    private long saveTime;

    /**
     * LONG_STRING maps to a text column without ORMLite's default string width, which a whole
     * serialized BookInfo can exceed.
     */
    @DatabaseField(columnName = BOOK_JSON, dataType = DataType.LONG_STRING)
    private String bookJson;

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

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getBookJson() {
        return bookJson;
    }

    public void setBookJson(String bookJson) {
        this.bookJson = bookJson;
    }
}
