/*
 * Stores font entries for the reader settings in ORMLite. saveWithDownloadTask gives a font the
 * FileDownloader task id for its url and target path before upserting it. queryAll lists every
 * font, sorted by isCharged ascending.
 */
package com.tallatix.android.common.database.ormlite.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.SettingFontModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingFontDao {
    private DatabaseHelper databaseHelper;
    private Dao<SettingFontModel, Integer> dao;

    public SettingFontDao() {
        try {
            this.databaseHelper = DatabaseHelper.getInstance();
            this.dao = this.databaseHelper.getDao(SettingFontModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorted by isCharged ascending; an empty list is returned on SQL error.
     */
    public List<SettingFontModel> queryAll() {
        List<SettingFontModel> models = new ArrayList<>();
        try {
            return this.dao.queryBuilder().orderBy("isCharged", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return models;
        }
    }

    /**
     * Returns null without saving when the url or path is empty. Otherwise it returns the same
     * model with taskId set, even if the upsert failed.
     */
    public SettingFontModel saveWithDownloadTask(SettingFontModel model) {
        String downloadUrl = model.getUrl();
        String filePath = model.getPath();
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Download task id derived from url and target path.
        int taskId = com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(downloadUrl, filePath);
        model.setPath(filePath);
        model.setTaskId(taskId);
        try {
            // The stored task id equals the one FileDownloader generates for the same url and
            // path.
            this.dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }
}
