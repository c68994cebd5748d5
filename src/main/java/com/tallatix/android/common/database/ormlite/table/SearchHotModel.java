/*
 * Stores one hot search term with its tag type and insertion time as an ORMLite row; unlike the
 * search history rows, it has no user column, so its rows are not tied to a user.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 热门搜索词，整表替换
 */
@DatabaseTable(tableName = "table_search_hot")
public class SearchHotModel {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String TIME = "time";

    /**
     * Assigned by the database on insert; callers never set it and no getter exposes it.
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
     * Insertion time in milliseconds, kept as text.
     */
    @DatabaseField(columnName = TIME)
    private String time;

    public SearchHotModel() {
    }

    /**
     * Time is taken as a string, so the caller does the formatting.
     */
    public SearchHotModel(String title, int type, String time) {
        this.title = title;
        this.type = type;
        this.time = time;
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
}
