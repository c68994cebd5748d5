/*
 * Stores popup message rows per user and screen position. Saves stamp a per-user unique id and
 * insert time, lookups fetch by that id or by position and user, and updateShownTimes records
 * another display. SQL errors are printed, and lookups then return null.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.PopMessageModel;

import java.sql.SQLException;

public class PopMessageDao {
    private DatabaseHelper helper;
    private Dao<PopMessageModel, Integer> dao;

    public PopMessageDao() {
        try {
            helper = DatabaseHelper.getInstance();
            dao = helper.getDao(PopMessageModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public PopMessageModel queryByUniqueId(String uniqueId) {
        QueryBuilder<PopMessageModel, Integer> queryBuilder = dao.queryBuilder();
        PopMessageModel messageModel = null;
        try {
            // Returns null when no row has this unique_id or the query fails.
            messageModel = queryBuilder.where().eq("unique_id", uniqueId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageModel;
    }

    public PopMessageModel queryByPositionAndUser(int position, String userName) {
        QueryBuilder<PopMessageModel, Integer> queryBuilder = dao.queryBuilder();
        PopMessageModel messageModel = null;
        try {
            // Sorting local_insert_date descending makes queryForFirst return the most recently
            // saved message for that position and user.
            messageModel = queryBuilder.orderBy("local_insert_date", false).where().eq("show_position", position).and()
                    .eq("user_name", userName).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return messageModel;
    }

    public void deleteByPositionAndUser(int position, String userName) {
        DeleteBuilder<PopMessageModel, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("show_position", position).and().eq("user_name", userName);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveMessage(PopMessageModel model, String userName) {
        try {
            // createUniqueId receives userName before the write, and the insert time is taken from
            // this call's clock.
            model.createUniqueId(userName);
            model.setLocalInsertDate(System.currentTimeMillis());
            dao.createOrUpdate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateShownTimes(String uniqueId, int shownTimes) {
        try {
            // The stored count becomes the argument plus one, so 2 is saved as 3 whatever the row
            // held. If no row matches, the null lookup throws inside the try and nothing is
            // written.
            PopMessageModel messageModel = queryByUniqueId(uniqueId);
            messageModel.setLocalShownTimes(shownTimes + 1);
            messageModel.setLocalLatestShowDate(System.currentTimeMillis());
            dao.createOrUpdate(messageModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
