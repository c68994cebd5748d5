/*
 * Caches the hot-search tag list in ORMLite. replaceAll empties the table and inserts one row per
 * tag, stamped with the current time as a string. getHotTags reads the rows back as Tag objects in
 * ascending time order, which follows the order they were inserted.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.SearchHotModel;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchHotDao {
    DatabaseHelper databaseHelper;
    Dao<SearchHotModel, Integer> dao;

    public SearchHotDao() {
        try {
            this.databaseHelper = DatabaseHelper.getInstance();
            this.dao = this.databaseHelper.getDao(SearchHotModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each insert is separate: a failing insert is printed and the loop continues with the
     * remaining tags.
     */
    public void replaceAll(List<Tag> tags) {
        clearAll();
        for (Tag tag : tags) {
            // Tags saved within the same millisecond get equal time strings, so orderBy does not
            // fix their order relative to each other.
            saveModel(new SearchHotModel(tag.getName(), tag.getType(), System.currentTimeMillis() + ""));
        }
    }

    private void saveModel(SearchHotModel model) {
        try {
            this.dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the name and type are copied into each Tag.
     */
    public List<Tag> getHotTags() {
        List<Tag> searchTags = new ArrayList<>();
        for (SearchHotModel model : queryHotModels()) {
            Tag tag = new Tag();
            tag.setName(model.getTitle());
            tag.setType(model.getType());
            searchTags.add(tag);
        }
        return searchTags;
    }

    private List<SearchHotModel> queryHotModels() {
        List<SearchHotModel> hotModels = new ArrayList<>();
        try {
            // Oldest first, so tags come back in roughly the order replaceAll received them.
            hotModels = this.dao.queryBuilder().orderBy("time", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hotModels;
    }

    public void clearAll() {
        try {
            this.dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
