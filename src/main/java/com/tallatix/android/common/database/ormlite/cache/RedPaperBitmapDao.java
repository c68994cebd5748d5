/*
 * Stores red-paper bitmap records per user and book in ORMLite. saveModel stamps the current user
 * name and time before upserting. findActive returns the current user's record for a book whose
 * start and stop times enclose the present moment.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.RedPaperBitmapModel;

import java.sql.SQLException;

public class RedPaperBitmapDao {
    private DatabaseHelper databaseHelper;
    private Dao<RedPaperBitmapModel, Integer> dao;

    public RedPaperBitmapDao() {
        try {
            this.databaseHelper = DatabaseHelper.getInstance();
            this.dao = this.databaseHelper.getDao(RedPaperBitmapModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bounds are inclusive, so a record whose startTime or stopTime equals now still counts
     * as active. Returns null when nothing matches or the query fails; when several records match,
     * no ordering decides which comes first.
     */
    public RedPaperBitmapModel findActive(String bookId) {
        String userName = ApplicationData.instance.getDataManager().getUser().getUsername();
        long now = System.currentTimeMillis();
        RedPaperBitmapModel result = null;
        try {
            result = this.dao.queryBuilder().where().eq("bookId", bookId).and().eq("userName", userName).and().le("startTime", Long.valueOf(now)).and().ge("stopTime", Long.valueOf(now)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null models are ignored; the upsert is keyed on the id the model already carries.
     */
    public void saveModel(RedPaperBitmapModel model) {
        if (model == null) {
            return;
        }
        try {
            model.setId(model.getId());
            model.setTimestamp(System.currentTimeMillis());
            // Tagging the row with the current user is what lets findActive filter by user.
            model.setUserName(ApplicationData.instance.getDataManager().getUser().getUsername());
            this.dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
