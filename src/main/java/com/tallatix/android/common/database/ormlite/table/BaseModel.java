package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.tallatix.android.common.database.ormlite.columns.TableColumns;

/**
 * Base of the tables whose rows carry an auto-increment "_id". ORMLite reads the fields of
 * superclasses too, so subclasses inherit the column.
 */
public abstract class BaseModel {

    @DatabaseField(columnName = TableColumns._ID, generatedId = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
