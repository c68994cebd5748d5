/*
 * Keeps search history as tag rows in ORMLite, each with a title, type, time string and user name.
 * addSearch inserts a new row every time without removing duplicates, and getSearchTags turns the
 * current user's rows, newest first, back into Tag objects. saveAll adds a list of tags inside one
 * callBatchTasks call, and migrateLegacyHistory uses it to move tags from SearchTagStore into this
 * table.
 */
package com.tallatix.android.common.database.ormlite.cache;

import io.reactivex.Observable;

import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.SearchTagStore;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.SearchHistoryModel;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {
    Dao<SearchHistoryModel, Integer> dao;

    public SearchHistoryDao() {
        try {
            this.dao = DatabaseHelper.getInstance().getDao(SearchHistoryModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addSearch(Tag tag) {
        // The time is stored as a string of milliseconds, and the row is tied to the current user
        // name.
        SearchHistoryModel model = new SearchHistoryModel(tag.getName(), tag.getType(), System.currentTimeMillis() + "", ApplicationData.instance.getDataManager().getUser().getUsername());
        try {
            // create always inserts, so searching the same text twice gives two rows.
            this.dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Tag> getSearchTags() {
        List<Tag> searchTags = new ArrayList<>();
        // Only the name and type are copied back; the time and user name are not carried on the
        // Tag.
        for (SearchHistoryModel model : queryHistoryModels()) {
            Tag tag = new Tag();
            tag.setName(model.getTitle());
            tag.setType(model.getType());
            searchTags.add(tag);
        }
        return searchTags;
    }

    private List<SearchHistoryModel> queryHistoryModels() {
        List<SearchHistoryModel> hotModels = new ArrayList<>();
        try {
            // Ordering on the string column compares text, which matches numeric order as long as
            // the millisecond strings have the same length.
            hotModels = this.dao.queryBuilder().orderBy("time", false).where().eq("username", ApplicationData.instance.getDataManager().getUser().getUsername()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return hotModels;
    }

    /**
     * Deletes every row in the table for all user names, not only the current user's.
     */
    public void clearHistory() {
        try {
            this.dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(List<Tag> tags) {
        try {
            // Errors are printed and swallowed; migrateLegacyHistory checks row counts afterwards
            // instead of relying on an exception.
            this.dao.callBatchTasks(() -> saveInTransaction(tags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object saveInTransaction(List tags) throws Exception {
        // subscribe on fromIterable runs synchronously on this thread. Because addSearch catches
        // its own SQLException, a failed row is skipped and the remaining tags are still inserted.
        Observable.fromIterable(tags).subscribe((io.reactivex.functions.Consumer<Tag>) this::addSearch);
        return null;
    }

    // Moves tags from the older search store into this table, clearing the old store once rows exist here.
    public void migrateLegacyHistory() {
        try {
            SearchTagStore searchTagStore = new SearchTagStore();
            List<Tag> legacyTags = searchTagStore.queryTags();
            if (CommonUtils.isEmpty(legacyTags)) {
                return;
            }
            List<SearchHistoryModel> previousModels = queryHistoryModels();
            // Counts the current user's rows before saving. Example: with 5 existing rows and 3
            // legacy tags, at least 8 rows must exist afterwards before the old store is cleared.
            int previousCount = previousModels == null ? 0 : previousModels.size();
            saveAll(legacyTags);
            // The old store is cleared only when every legacy tag now has a row here for the current
            // user. If the batch failed, the legacy tags stay and can be moved on a later call.
            List<SearchHistoryModel> currentModels = queryHistoryModels();
            if (currentModels != null && currentModels.size() >= previousCount + legacyTags.size()) {
                searchTagStore.clearTags();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
