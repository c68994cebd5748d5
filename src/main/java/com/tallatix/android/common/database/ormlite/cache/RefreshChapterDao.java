/*
 * Stores a last-refresh time per book id and chapter number in ORMLite. getUpdateTime reads it
 * back and gives 0 for unknown pairs. saveUpdateTime updates the matching row or creates a new
 * one, and clearAll empties the table.
 */
package com.tallatix.android.common.database.ormlite.cache;

import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.RefreshChapterModel;

import java.sql.SQLException;

public class RefreshChapterDao {
    private DatabaseHelper databaseHelper;
    private Dao<RefreshChapterModel, Integer> dao;

    public RefreshChapterDao() {
        try {
            this.databaseHelper = DatabaseHelper.getInstance();
            this.dao = this.databaseHelper.getDao(RefreshChapterModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, like a missing row, yields 0, so callers cannot tell the two cases apart.
     */
    public long getUpdateTime(String bookid, int chapternum) {
        try {
            RefreshChapterModel model = this.dao.queryBuilder().where().eq("bookid", bookid).and().eq("chapternum", Integer.valueOf(chapternum)).queryForFirst();
            return model != null ? model.getUpdataTime() : 0L;
        } catch (Exception e) {
            return 0L;
        }
    }

    public void saveUpdateTime(String bookid, int chapternum, long data) {
        try {
            // Looking up first means repeated saves for the same pair update one row instead of
            // adding another; rows are matched on bookid and chapternum, not on the primary key.
            RefreshChapterModel model = this.dao.queryBuilder().where().eq("bookid", bookid).and().eq("chapternum", Integer.valueOf(chapternum)).queryForFirst();
            if (model != null) {
                model.setUpdataTime(data);
                this.dao.update(model);
            } else {
                RefreshChapterModel model2 = new RefreshChapterModel();
                model2.setUpdataTime(data);
                model2.setBookId(bookid);
                model2.setChapterNum(chapternum);
                this.dao.create(model2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every stored refresh time.
     */
    public void clearAll() {
        try {
            this.dao.deleteBuilder().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
