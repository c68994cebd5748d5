/*
 * Caches AdElevenModel rows. A list save replaces the stored rows for one ad type with the given
 * list inside one ORMLite batch, and single rows can be saved or all rows read back. Errors are
 * logged and never rethrown.
 */
package com.tallatix.android.common.database.ormlite.cache;

import io.reactivex.Observable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.AdElevenModel;
import com.tallatix.android.component.log.core.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AdElevenDao {

    private static final String TAG = "AdElevenDao";

    private DatabaseHelper helper;
    /**
     * Stays null if getDao throws in the constructor.
     */
    private Dao<AdElevenModel, Integer> dao;

    public AdElevenDao() {
        try {
            helper = DatabaseHelper.getInstance();
            dao = helper.getDao(AdElevenModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存入多条广告信息
     *
     * @param list 广告信息
     */
    public void saveAdElevenList(String adType, final List<AdElevenModel> list) {
        // An empty list returns before the delete, so the old rows for adType stay; a null list
        // throws inside the try and is only logged. Otherwise, rows whose posId or adPosType
        // equals adType are deleted, and then each item is created or updated.
        try {
            if (list.isEmpty()) {
                return;
            }
              deleteByAdType(adType);
            dao.callBatchTasks((Callable<Void>) () -> saveEach(list));
            Logger.info(TAG, " insert or update list success . list size:" + list.size());
        } catch (Exception e) {
            Logger.error(TAG, " insert or update list error, the message is: " + e.getMessage());
        }

    }

    /**
     * fromIterable with no scheduler runs synchronously on the calling thread, so every row is
     * written inside the batch call before it returns.
     */
    private Void saveEach(List list) throws Exception {
        Observable.fromIterable(list)
                .subscribe(bookshelfModel -> createOrUpdateModel((AdElevenModel) bookshelfModel));
        return null;
    }

    /**
     * Swallows each row's exception so that one failing row does not stop the others.
     */
    private void createOrUpdateModel(AdElevenModel model) throws Exception{
        try {
            dao.createOrUpdate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The one value is matched against both the posId and adPosType columns; on failure the error
     * is logged and the rows stay.
     */
    public void deleteByAdType(String posId) {
        DeleteBuilder<AdElevenModel, Integer> database = dao.deleteBuilder();
        try {
             database.where().eq("posId", posId).or().eq("adPosType", posId);
            database.delete();
            Logger.info(TAG, " deleteByAdType  ok");
        } catch (SQLException e) {
            Logger.error(TAG, " deleteByAdType  error, the message is: " + e.getMessage());
        }
    }

    /**
     * 存入1条广告信息
     *
     * @param model 广告信息
     */
    public AdElevenModel saveModel(AdElevenModel model) {
        // Returns the same model on success and null when createOrUpdate throws.
        try {
            dao.createOrUpdate(model);
            Logger.info(TAG, "insert or update success.");
        } catch (Exception e) {
            Logger.error(TAG, "insert or update  error, the message is: " + e.getMessage());
            return null;
        }
        return model;
    }

    /**
     * 查询所有11广告位
     *
     * @return 返回所有11广告位
     */
    public List<AdElevenModel> queryAll() {
        // Starts as an empty list, so a SQLException yields an empty list rather than null.
        List<AdElevenModel> adElevenModelList = new ArrayList<>();
        try {
            adElevenModelList = dao.queryBuilder().query();
            Logger.info(TAG, "queryAllEleven  list size:" + adElevenModelList.size());
        } catch (SQLException e) {
            Logger.error(TAG, "queryAllEleven  error, the message is: " + e.getMessage());
        }
        return adElevenModelList;
    }

}
