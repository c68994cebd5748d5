/*
 * Keeps books queued for deletion with a delete timestamp and handles them oldest first in batches
 * of at most BATCH_LIMIT: observeOldest reads a batch and deleteOldest removes one. Rows can also
 * be saved singly or in a batch and deleted by book id; SQL errors are printed, not rethrown.
 */
package com.tallatix.android.common.database.ormlite.cache;

import io.reactivex.Observable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.PreDeleteBookModel;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PreDeleteBookDao {

  private static final long BATCH_LIMIT = 100;

  private DatabaseHelper helper;
  private Dao<PreDeleteBookModel, Integer> dao;

  public PreDeleteBookDao() {
    try {
      helper = DatabaseHelper.getInstance();
      dao = helper.getDao(PreDeleteBookModel.class);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private List<PreDeleteBookModel> queryOldest() throws Exception {
    // Ascending delete_timestamp puts the oldest rows first, and at most 100 are returned.
    return dao.queryBuilder().orderBy("delete_timestamp", true).limit(BATCH_LIMIT).query();
  }

  public Observable<List<PreDeleteBookModel>> observeOldest() {
    // fromCallable runs the query only on subscription, on the subscribing thread unless a
    // scheduler is set, and passes any failure to onError.
    return Observable.fromCallable(this::queryOldest);
  }

  public void saveBatch(List<PreDeleteBookModel> preDeleteList) {
    try {
      // An exception on any row ends the loop, so later rows are not saved; the exception is only
      // printed.
      dao.callBatchTasks((Callable<Void>) () -> saveAllOne(preDeleteList));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Void saveAllOne(List<PreDeleteBookModel> preDeleteList) throws Exception {
    for (PreDeleteBookModel preDeleteBookModel : preDeleteList) {
      saveOne(preDeleteBookModel);
    }
    return null;
  }

  private void saveOne(PreDeleteBookModel preDeleteBookModel) throws Exception {
    dao.createOrUpdate(preDeleteBookModel);
  }

  public void save(PreDeleteBookModel model) {
    try {
      dao.createOrUpdate(model);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void deleteByBookId(String bookId) {
    try {
      DeleteBuilder<PreDeleteBookModel, Integer> deleteBuilder = dao.deleteBuilder();
      deleteBuilder.where().eq("book_id", bookId);
      deleteBuilder.delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public void deleteOldest() {
    try {
      DeleteBuilder<PreDeleteBookModel, Integer> deleteBuilder = dao.deleteBuilder();
      QueryBuilder<PreDeleteBookModel, Integer> batchBuilder = dao.queryBuilder().selectColumns("book_id")
          .orderBy("delete_timestamp", true)
          .limit(BATCH_LIMIT);
      // The subquery picks the book_id of the 100 oldest rows, and every row with one of those ids
      // is deleted, so a book_id that appears on several rows can take more than 100 rows with it.
      deleteBuilder.where().in("book_id", batchBuilder);
      deleteBuilder.delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

}
