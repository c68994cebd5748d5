/*
 * Stores CdnBackupModel rows and looks them up by type, by URL substring or as the first row, each
 * ordered by _id ascending. Saving stamps the update time and inserts a new row. Failures are
 * logged and surface as null results.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.tallatix.android.common.database.ormlite.table.CdnBackupModel;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.log.core.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CdnBackupDao extends DaoBase<CdnBackupModel> {

    public CdnBackupDao() {
        this(CdnBackupModel.class);
    }

    public CdnBackupDao(Class<CdnBackupModel> clazz) {
        super(clazz);
    }

    /**
     * Delegates to saveCdnBackup, so this hook also returns null.
     */
    @Override
    public Dao.CreateOrUpdateStatus insertOrUpdate(CdnBackupModel model) {
        return saveCdnBackup(model);
    }

    @Override
    protected CdnBackupModel queryFirst(Map<String, String> conditions) {
        return queryByConditions(conditions);
    }

    /**
     * Uses create, not createOrUpdate, so each call adds a row; the return value is null whether
     * the insert succeeds or fails.
     */
    public Dao.CreateOrUpdateStatus saveCdnBackup(CdnBackupModel record) {
        try {
            record.setUpdateTime(CommonUtils.getCurrentTime());
            dao.create(record);
        } catch (Exception e) {
            Logger.error("Cdn back up dao insert or update list error, the message is: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    @Override
    public List<CdnBackupModel> queryAll() {
        try {
            return dao.queryBuilder().orderBy("_id", true).query();
        } catch (Exception e) {
            Logger.error("Cdn back up dao query all error, the message is: " + e.getMessage());
        }
        return null;
    }

    /**
     * The cdnUrl key matches as a substring with LIKE and other keys match by equality; for
     * example, queryByCdnUrl("abc") finds the lowest-_id row whose cdnUrl contains abc. Both
     * callers pass one condition.
     */
    protected CdnBackupModel queryByConditions(Map<String, String> conditions) {
        try {
            Iterator<String> iterator = conditions.keySet().iterator();

            QueryBuilder<CdnBackupModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            Where where = queryBuilder.where();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("cdnUrl".equals(key)) {
                    where.like(key, "%" + conditions.get(key) + "%");
                } else {
                    where.eq(key, conditions.get(key));
                }
            }

            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            Logger.error("Cdn back up dao query by condition error, the message is: " + e.getMessage());
        }

        return null;
    }

    public CdnBackupModel queryByCdnType(String cdnType) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("cdnType", cdnType);

        return queryByConditions(conditions);
    }

    public CdnBackupModel queryByCdnUrl(String cdnUrl) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("cdnUrl", cdnUrl);
        return queryByConditions(conditions);
    }

    /**
     * Returns the row with the lowest _id, or null if the table is empty or the query fails.
     */
    public CdnBackupModel queryFirstRecord() {
        try {
            return dao.queryBuilder().orderBy("_id", true).queryForFirst();
        } catch (Exception e) {
            Logger.error("Cdn back up dao query first error, the message is: " + e.getMessage());
        }
        return null;
    }
}
