/*
 * Reads and writes AdvertModel rows through the DaoBase dao, ordering results by _id ascending.
 * The type helpers build a one-entry map of column name to value and pass it to the condition
 * queries, which add one equality clause per entry. Failures are logged; queryAll then returns an
 * empty list, queryByConditions returns null and the single-row queries return null.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.tallatix.android.common.database.ormlite.table.AdvertModel;
import com.tallatix.android.component.log.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdvertDao extends DaoBase<AdvertModel> {

    public AdvertDao() {
        this(AdvertModel.class);
    }

    public AdvertDao(Class<AdvertModel> clazz) {
        super(clazz);
    }

    /**
     * Both DaoBase hooks delegate to the public helpers below.
     */
    @Override
    protected Dao.CreateOrUpdateStatus insertOrUpdate(AdvertModel model) {
        return createOrUpdateAdvert(model);
    }

    @Override
    protected AdvertModel queryFirst(Map<String, String> conditions) {
        return queryFirstByConditions(conditions);
    }

    /**
     * Returns an empty list, not null, when the query fails.
     */
    @Override
    public List<AdvertModel> queryAll() {
        List<AdvertModel> list;
        try {
            list = dao.queryBuilder().orderBy("_id", true).query();
        } catch (Exception e) {
            list = new ArrayList<>();
            Logger.error("Advert dao query all error, the message is: " + e.getMessage());
        }
        return list;
    }

    /**
     * For example, advertType 3 becomes the condition type = "3", with the value passed as a
     * string.
     */
    public List<AdvertModel> queryByType(int advertType) {
        Map<String, String> conditions = new HashMap<>(1);
        conditions.put("type", String.valueOf(advertType));
        return queryByConditions(conditions);
    }

    public AdvertModel queryFirstByType(int advertType) {
        Map<String, String> conditions = new HashMap<>(1);
        conditions.put("type", String.valueOf(advertType));
        return queryFirstByConditions(conditions);
    }

    /**
     * Returns null on failure, unlike queryAll. Each entry adds eq(key, value), and where.and(n)
     * then joins the last n clauses with AND, so two entries a and b mean a AND b, while a single
     * entry needs no join.
     */
    public List<AdvertModel> queryByConditions(Map<String, String> conditions) {
        List<AdvertModel> list;
        try {
            Iterator<String> iterator = conditions.keySet().iterator();

            QueryBuilder<AdvertModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            Where<AdvertModel, Integer> where = queryBuilder.where();

            while (iterator.hasNext()) {
                String key = iterator.next();
                where.eq(key, conditions.get(key));
            }
            if (conditions.size() > 1) {
                where.and(conditions.size());
            }

            list = queryBuilder.query();
        } catch (Exception e) {
            list = null;
            Logger.error("Advert dao query by conditions error, the message is: " + e.getMessage());
        }
        return list;
    }

    /**
     * Returns the matching row with the lowest _id, or null when none matches or the query throws.
     */
    protected AdvertModel queryFirstByConditions(Map<String, String> conditions) {
        AdvertModel advertModel;
        try {
            Iterator<String> iterator = conditions.keySet().iterator();

            QueryBuilder<AdvertModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            Where<AdvertModel, Integer> where = queryBuilder.where();

            while (iterator.hasNext()) {
                String key = iterator.next();
                where.eq(key, conditions.get(key));
            }

            advertModel = queryBuilder.queryForFirst();
        } catch (Exception e) {
            advertModel = null;
            Logger.error("Advert dao query by condition error, the message is: " + e.getMessage());
        }
        return advertModel;
    }

    /**
     * Returns ORMLite's status for the write, or null when it throws.
     */
    protected Dao.CreateOrUpdateStatus createOrUpdateAdvert(AdvertModel record) {
        try {
            return dao.createOrUpdate(record);
        } catch (Exception e) {
            Logger.error("Advert dao insert or update error, the message is: " + e.getMessage());
            return null;
        }
    }
}
