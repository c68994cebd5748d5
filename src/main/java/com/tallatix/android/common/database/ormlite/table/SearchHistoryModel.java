/*
 * Stores one past search as an ORMLite row with its title, tag type, time and owning user name.
 * Rows are built through the four-argument constructor and read through getters; ORMLite uses the
 * empty constructor when it loads rows.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索历史，按用户保存
 */
@DatabaseTable(tableName = "table_search_history")
public class SearchHistoryModel {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String USERNAME = "username";

    /**
     * Assigned by the database on insert and not settable here, so the same title can be stored
     * more than once as separate rows.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = TITLE)
    private String title;

    /**
     * Tag type, as Tag.getType().
     */
    @DatabaseField(columnName = TYPE)
    private int type;

    /**
     * Search time in milliseconds, kept as text.
     */
    @DatabaseField(columnName = TIME)
    private String time;

    @DatabaseField(columnName = USERNAME)
    private String username;

    public SearchHistoryModel() {
    }

    /**
     * Sets every stored field except the id; the time comes in as a string that the caller has
     * already formatted.
     */
    public SearchHistoryModel(String title, int type, String time, String username) {
        this.title = title;
        this.type = type;
        this.time = time;
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }
}
