/*
 * Tracks when a request was last made, keyed by an object id and a request key, in ORMLite. Both
 * methods reduce the id to an int and combine it with the request key to form the row id.
 * getLatestUpdate reads the stored time, and saveLatestUpdate upserts a row for the pair.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.RequestIntervalModel;
import com.tallatix.android.network.request.RequestKeys;

import java.sql.SQLException;

public class RequestIntervalDao {
    private DatabaseHelper databaseHelper;
    private Dao<RequestIntervalModel, Integer> dao;

    public RequestIntervalDao() {
        try {
            this.databaseHelper = DatabaseHelper.getInstance();
            this.dao = this.databaseHelper.getDao(RequestIntervalModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public long getLatestUpdate(Object id, String requestKey) {
        RequestIntervalModel model = null;
        // Non-integer ids are reduced to their hash code.
        int realId = !(id instanceof Integer) ? id.hashCode() : ((Integer) id).intValue();
        try {
            // RequestKeys.generateId builds the primary key from the int and the request key, so a
            // row saved for the same pair is found here.
            model = this.dao.queryForId(RequestKeys.generateId(Integer.valueOf(realId), requestKey));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 0 means there is no record or the query failed.
        return model == null ? 0L : model.getLatestUpdateDate();
    }

    public void saveLatestUpdate(Object id, String requestKey) {
        // Uses the same reduction as getLatestUpdate, so both methods address the same row.
        int realId = !(id instanceof Integer) ? id.hashCode() : ((Integer) id).intValue();
        RequestIntervalModel model = new RequestIntervalModel();
        model.setId(realId, requestKey);
        try {
            this.dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
