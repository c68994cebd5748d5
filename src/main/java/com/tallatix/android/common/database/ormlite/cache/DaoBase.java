/*
 * Base for DAOs over one model class keyed by Integer: the constructor fetches the typed ORMLite
 * dao from the shared DatabaseHelper, subclasses supply the write and query hooks, and deleteAll
 * is shared.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract class DaoBase<T> {

    protected DatabaseHelper helper;
    protected Dao<T, Integer> dao;

    /**
     * If getDao throws, the trace is printed and dao stays null.
     */
    public DaoBase(Class<T> clazz) {
        try {
            helper = DatabaseHelper.getInstance();
            dao = helper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected abstract Dao.CreateOrUpdateStatus insertOrUpdate(T model);

    protected abstract List<T> queryAll();

    protected abstract T queryFirst(Map<String, String> conditions);

    /**
     * There is no where clause, so every row of the table is removed.
     */
    public void deleteAll() {
        try {
            DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
