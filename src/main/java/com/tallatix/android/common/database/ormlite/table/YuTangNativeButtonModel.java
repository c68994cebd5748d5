/*
 * Stores one button or tag as an ORMLite row, keyed by its id string, with a type and a display
 * name, all filled through setters.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 书吧导航按钮 / 兴趣标签，接口下发后整表替换保存
 */
@DatabaseTable(tableName = "table_yutang_native_button")
public class YuTangNativeButtonModel {

    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String NAME = "name";

    /**
     * Used as the primary key exactly as given, so it must be set before the row is written, and
     * two entries with the same id share one row.
     */
    @DatabaseField(columnName = ID, id = true)
    private String id;

    @DatabaseField(columnName = TYPE)
    private String type;

    @DatabaseField(columnName = NAME)
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
