/*
 * Caches the native button list in its own table. Each save replaces the whole table, and each
 * read returns every row.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.YuTangNativeButtonModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class YuTangNativeButtonDao {

    private DatabaseHelper database;
    private Dao<YuTangNativeButtonModel, Integer> dao;


    public YuTangNativeButtonDao() {
        try {
            database = DatabaseHelper.getInstance();
            dao = database.getDao(YuTangNativeButtonModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有按钮数据
     */
    public List<YuTangNativeButtonModel> queryAll() {
        List<YuTangNativeButtonModel> list = new ArrayList<>();
        try {
            // Any exception leaves the empty list in place instead of propagating.
            list = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 覆写方式，存储数据
     */
    public void replaceAll(List<YuTangNativeButtonModel> list) {
        // The old rows are cleared before the new ones are written, and the two steps do not share
        // a transaction. If the loop throws, the table keeps only the models written so far, and a
        // null list leaves it empty.
        clearAll();
        try {
            for (YuTangNativeButtonModel model : list) {
                dao.createOrUpdate(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearAll() {
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
