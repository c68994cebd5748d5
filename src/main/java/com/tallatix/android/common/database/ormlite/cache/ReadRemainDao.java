/*
 * Keeps one reading-position row per user and book in ORMLite, holding a chapter id, a start time
 * and the time of the last save. The row key is the current user name and the book id joined by an
 * underscore, so saveRemain overwrites the earlier position for that book and queryRemain reads it
 * back. Writes and reads go through createOrUpdateModel and queryFirstByCondition, which log
 * failures and return null. The DaoBase hooks insertOrUpdate and queryFirst hand off to these same
 * methods.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.table.ReadRemainModel;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.log.core.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadRemainDao extends DaoBase {

    @Override
    protected Dao.CreateOrUpdateStatus insertOrUpdate(Object o) {
        return createOrUpdateModel((ReadRemainModel) o);
    }

    @Override
    protected Object queryFirst(Map map) {
        return queryFirstByCondition(map);
    }

    public ReadRemainDao() {
        super(ReadRemainModel.class);
    }

    /**
     * Passes a different model class to the base setup, but the methods here still cast their
     * results to ReadRemainModel.
     */
    public ReadRemainDao(Class cls) {
        super(cls);
    }

    /**
     * Returns the rows changed by the upsert, or 0 when the write failed. updateTime comes from
     * CommonUtils at save time, while startTime is supplied by the caller.
     */
    public int saveRemain(String bookId, long chapterId, long startTime) {
        ReadRemainModel model = new ReadRemainModel();
        model.setUserName(ApplicationData.instance.getDataManager().getUser().getUsername());
        model.setBookId(bookId);
        model.setId(buildId(model.getUserName(), bookId));
        model.setChapterId(chapterId);
        model.setStartTime(startTime);
        model.setUpdateTime(CommonUtils.getCurrentTime());
        Dao.CreateOrUpdateStatus status = createOrUpdateModel(model);
        if (status == null) {
            return 0;
        }
        return status.getNumLinesChanged();
    }

    /**
     * Example: user "amy" and book "12" give "amy_12". The key has no chapter part, so each user
     * has one row per book.
     */
    private String buildId(String username, String bookId) {
        return username + "_" + bookId;
    }

    protected Dao.CreateOrUpdateStatus createOrUpdateModel(ReadRemainModel model) {
        try {
            return this.dao.createOrUpdate(model);
        } catch (Exception e) {
            Logger.error("Read remain dao insert or update error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * All rows for every user, ordered by _id ascending; null on failure.
     */
    @Override
    protected List<ReadRemainModel> queryAll() {
        try {
            QueryBuilder queryBuilder = this.dao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            return queryBuilder.query();
        } catch (Exception e) {
            Logger.error("Read remain dao query all error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the current user's saved position for the book, or null when none is stored or the
     * query fails.
     */
    public ReadRemainModel queryRemain(String bookId) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("_id", buildId(ApplicationData.instance.getDataManager().getUser().getUsername(), bookId));
        return queryFirstByCondition(conditions);
    }

    /**
     * Adds one equality test per map entry on the column named by its key, orders by _id and
     * returns the first match; errors are logged and yield null.
     */
    protected ReadRemainModel queryFirstByCondition(Map<String, String> conditions) {
        try {
            Iterator<String> keys = conditions.keySet().iterator();
            QueryBuilder queryBuilder = this.dao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            Where where = queryBuilder.where();
            while (keys.hasNext()) {
                String key = keys.next();
                where.eq(key, conditions.get(key));
            }
            return (ReadRemainModel) queryBuilder.queryForFirst();
        } catch (Exception e) {
            Logger.error("Read remain dao query by condition error, the message is: " + e.getMessage());
            return null;
        }
    }
}
