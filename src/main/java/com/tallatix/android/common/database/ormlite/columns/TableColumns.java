package com.tallatix.android.common.database.ormlite.columns;

/**
 * Columns every table interface shares. "_id" is the primary key column the DAOs order and
 * look up by.
 */
public interface TableColumns {

    String _ID = "_id";
}
