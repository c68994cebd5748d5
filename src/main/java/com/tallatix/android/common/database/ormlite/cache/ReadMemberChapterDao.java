/*
 * Records, per logged-in user, which chapters of a book are flagged as member chapters, using
 * ORMLite and the ReadMemberChapterModel table. Each public call builds the row key from the
 * current user name, book id and chapter id, so save, lookup and delete for the same pair all
 * reach the same row. Saving and querying go through createOrUpdateModel and
 * queryFirstByCondition, which log any exception and return null instead of throwing. The DaoBase
 * hooks insertOrUpdate and queryFirst hand off to these same two methods.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.table.ReadMemberChapterModel;
import com.tallatix.android.component.log.core.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadMemberChapterDao extends DaoBase {

    /**
     * Callers must pass a ReadMemberChapterModel, because the object is cast before it is handed
     * on.
     */
    @Override
    protected Dao.CreateOrUpdateStatus insertOrUpdate(Object o) {
        return createOrUpdateModel((ReadMemberChapterModel) o);
    }

    /**
     * The raw map from DaoBase is passed through unchanged: its keys are used as column names and
     * its values are compared for equality.
     */
    @Override
    protected Object queryFirst(Map map) {
        return queryFirstByCondition(map);
    }

    public ReadMemberChapterDao() {
        super(ReadMemberChapterModel.class);
    }

    /**
     * Upserts a member-chapter flag for the current user and returns the number of rows changed,
     * or 0 when the write failed and createOrUpdateModel returned null.
     */
    public int saveMemberChapter(String bookId, String chapterId) {
        ReadMemberChapterModel model = new ReadMemberChapterModel();
        model.setUserName(ApplicationData.instance.getDataManager().getUser().getUsername());
        model.setBookId(bookId);
        // The id is built from the user name already set on the model, so the key and the stored
        // name agree. Example: user "amy", book "12" and chapter "7" give "amy_127".
        model.setId(buildId(model.getUserName(), bookId, chapterId));
        model.setChapterId(chapterId);
        // Marks the row as a member chapter; deleteMemberChapter removes only rows where this flag
        // is 1.
        model.setIsMemberChapter(1);
        Dao.CreateOrUpdateStatus status = createOrUpdateModel(model);
        if (status == null) {
            return 0;
        }
        return status.getNumLinesChanged();
    }

    /**
     * Inserts when no row has this id and otherwise updates that row; exceptions are logged and
     * turned into null, so callers must check for null.
     */
    protected Dao.CreateOrUpdateStatus createOrUpdateModel(ReadMemberChapterModel model) {
        try {
            return this.dao.createOrUpdate(model);
        } catch (Exception e) {
            Logger.error("Read MemberChapter dao insert or update error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the rows for every user, sorted by _id ascending, or null on failure rather than an
     * empty list.
     */
    @Override
    protected List<ReadMemberChapterModel> queryAll() {
        try {
            QueryBuilder queryBuilder = this.dao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            return queryBuilder.query();
        } catch (Exception e) {
            Logger.error("Read MemberChapter dao query all error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * Looks up by the primary key alone, so at most one row matches; null means either that no row
     * exists or that the query failed.
     */
    public ReadMemberChapterModel queryMemberChapter(String bookId, String chapterId) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("_id", buildId(ApplicationData.instance.getDataManager().getUser().getUsername(), bookId, chapterId));
        return queryFirstByCondition(conditions);
    }

    /**
     * Each map entry adds an equality test on the column named by its key; results are ordered by
     * _id and only the first is returned. Any exception, including one caused by an unknown column
     * name, is logged and yields null.
     */
    protected ReadMemberChapterModel queryFirstByCondition(Map<String, String> conditions) {
        try {
            Iterator<String> keys = conditions.keySet().iterator();
            QueryBuilder queryBuilder = this.dao.queryBuilder();
            queryBuilder.orderBy("_id", true);
            Where where = queryBuilder.where();
            while (keys.hasNext()) {
                String key = keys.next();
                where.eq(key, conditions.get(key));
            }
            return (ReadMemberChapterModel) queryBuilder.queryForFirst();
        } catch (Exception e) {
            Logger.error("Read MemberChapter dao query by condition error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * Deletes the current user's row for this book and chapter, but only if it is flagged as a
     * member chapter. SQL errors are logged and swallowed, so the caller is not told whether
     * anything was removed.
     */
    public void deleteMemberChapter(String bookId, String chapterId) {
        try {
            DeleteBuilder db = this.dao.deleteBuilder();
            Where where = db.where();
            where.eq("_id", buildId(ApplicationData.instance.getDataManager().getUser().getUsername(), bookId, chapterId)).and().eq("isMemberChapter", 1);
            db.delete();
        } catch (SQLException e) {
            Logger.error("Read MemberChapter dao delete by bookId error, the message is: " + e.getMessage());
        }
    }

    // Row key: user name, then book id joined directly with chapter id.
    private String buildId(String username, String bookId, String chapterId) {
        return username + "_" + bookId + chapterId;
    }
}
