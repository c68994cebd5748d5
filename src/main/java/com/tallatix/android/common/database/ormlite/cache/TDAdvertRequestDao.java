/*
 * Stores, reads and deletes advert request rows through the inherited ORMLite dao. Database errors
 * are logged and not rethrown, so callers get a null status, an empty list or no deletion instead
 * of an exception.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.tallatix.android.common.database.ormlite.table.TDAdvertRequestModel;
import com.tallatix.android.component.log.core.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TDAdvertRequestDao extends DaoBase {
    @Override
    public Dao.CreateOrUpdateStatus insertOrUpdate(Object entity) {
        // The cast comes before the delegation, so any entity other than a TDAdvertRequestModel
        // throws ClassCastException here.
        return saveOrUpdate((TDAdvertRequestModel) entity);
    }

    @Override
    protected Object queryFirst(Map fields) {
        // The result is whatever mapToModel builds from the field map, and a subclass can override
        // mapToModel to change it.
        return mapToModel(fields);
    }

    protected TDAdvertRequestModel mapToModel(Map<String, String> fields) {
        return null;
    }

    public TDAdvertRequestDao(){
        super(TDAdvertRequestModel.class);
    }

    public TDAdvertRequestDao(Class clazz) {
        super(clazz);
    }

    public Dao.CreateOrUpdateStatus saveOrUpdate(TDAdvertRequestModel model) {
        try {
            this.dao.createOrUpdate(model);
        } catch (Exception e) {
            Logger.error("TDAdvert request insert or update error, the message is: " + e.getMessage());
        }
        // Returns null whether the write created a row, updated one or failed, so callers cannot
        // tell these outcomes apart.
        return null;
    }

    @Override
    public List<TDAdvertRequestModel> queryAll() {
        try {
            return dao.queryForAll();
        } catch (Exception e) {
            Logger.error("TDAdvert request query all error, the message is: " + e.getMessage());
            // A failed query gives an empty list, the same result as an empty table.
            return new ArrayList<>();
        }
    }

    public void deleteByAdvertType(String advertType) {
        DeleteBuilder deleteBuilder = dao.deleteBuilder();
        try {
            // advertType is the model's id column, so at most one row matches and the logged count
            // is 0 or 1.
            deleteBuilder.where().eq("advertType", advertType);
            int successCount = deleteBuilder.delete();
            Logger.info("Delete advert pos status: " + successCount);
        } catch (SQLException e) {
            Logger.error("Delete advert pos error, the message is: " + e.getMessage());
        }
    }
}
