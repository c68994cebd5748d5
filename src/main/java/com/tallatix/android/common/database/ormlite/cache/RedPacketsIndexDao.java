/*
 * Caches red-packet index rows per book in ORMLite. saveIndexBatch gives each model an id derived
 * from the book id and upserts them all inside one callBatchTasks call. findByBookId returns only
 * the rows for that book whose end_date is still in the future.
 */
package com.tallatix.android.common.database.ormlite.cache;

import io.reactivex.Observable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.RedPacketsIndexModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RedPacketsIndexDao {
    private DatabaseHelper databaseHelper;
    private Dao<RedPacketsIndexModel, Integer> dao;

    public RedPacketsIndexDao() {
        try {
            this.databaseHelper = DatabaseHelper.getInstance();
            this.dao = this.databaseHelper.getDao(RedPacketsIndexModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps rows with end_date strictly greater than now; on SQL error an empty list is returned.
     */
    public List<RedPacketsIndexModel> findByBookId(String bookId) {
        List<RedPacketsIndexModel> list = new ArrayList<>();
        QueryBuilder<RedPacketsIndexModel, Integer> qb = this.dao.queryBuilder();
        try {
            return qb.where().eq("book_id", bookId).and().gt("end_date", Long.valueOf(System.currentTimeMillis())).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return list;
        }
    }

    public void saveIndexBatch(List<RedPacketsIndexModel> models, String bookId) {
        try {
            // An exception from any single model stops the remaining models from being processed
            // and is printed here.
            this.dao.callBatchTasks(() -> saveBatch(models, bookId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Void saveBatch(List models, String bookId) throws Exception {
        // blockingForEach runs each save on the calling thread in list order and rethrows the
        // first error, which ends the loop.
        Observable.fromIterable(models).blockingForEach((io.reactivex.functions.Consumer<RedPacketsIndexModel>) model -> saveWithId(bookId, model));
        return null;
    }

    private void saveWithId(String bookId, RedPacketsIndexModel model) throws Exception {
        // The id must be set before the upsert, because createOrUpdate matches rows on it.
        model.generateId(bookId);
        this.dao.createOrUpdate(model);
    }
}
