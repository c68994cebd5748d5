/*
 * Builds the database an older install would have left, at schema version 8 or 9, then lets the
 * app start again on it and checks what the helper and the DAOs make of it. writeOldDatabase
 * creates the version-8 tables from their models and adds the version-9 ones when asked. It writes
 * table_advert_eleven by hand in its pre-10 shape with one cached row, then resets the process
 * state, so the next DAO call goes through the helper's upgrade. One test checks that the old ad
 * row survives and that the new columns and per-user tables work; the other checks that search
 * history kept in shared preferences moves into the history table.
 */
package com.tallatix.android.common.database.ormlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tallatix.android.FreshProcessListener;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.SearchTagStore;
import com.tallatix.android.common.database.TestDatabase;
import com.tallatix.android.common.database.ormlite.cache.AdElevenDao;
import com.tallatix.android.common.database.ormlite.cache.ReadMemberChapterDao;
import com.tallatix.android.common.database.ormlite.cache.SearchHistoryDao;
import com.tallatix.android.common.database.ormlite.cache.TDAdvertRequestDao;
import com.tallatix.android.common.database.ormlite.table.AdElevenModel;
import com.tallatix.android.common.database.ormlite.table.AdvertModel;
import com.tallatix.android.common.database.ormlite.table.CdnBackupModel;
import com.tallatix.android.common.database.ormlite.table.PopMessageModel;
import com.tallatix.android.common.database.ormlite.table.PreDeleteBookModel;
import com.tallatix.android.common.database.ormlite.table.ReadRemainModel;
import com.tallatix.android.common.database.ormlite.table.ReadingHistoryModel;
import com.tallatix.android.common.database.ormlite.table.RedPacketsIndexModel;
import com.tallatix.android.common.database.ormlite.table.RedPaperBitmapModel;
import com.tallatix.android.common.database.ormlite.table.RefreshChapterModel;
import com.tallatix.android.common.database.ormlite.table.RequestIntervalModel;
import com.tallatix.android.common.database.ormlite.table.SearchHistoryModel;
import com.tallatix.android.common.database.ormlite.table.SearchHotModel;
import com.tallatix.android.common.database.ormlite.table.SettingFontModel;
import com.tallatix.android.common.database.ormlite.table.TDAdvertRequestModel;
import com.tallatix.android.common.database.ormlite.table.YuTangNativeButtonModel;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * An installed older version left its database file; the new version opens it through the helper.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperUpgradeTest {

    /** Tables of version 8, as their models still describe them. */
    private static final Class<?>[] V8_TABLES = {SettingFontModel.class, ReadingHistoryModel.class,
            PopMessageModel.class, RedPaperBitmapModel.class, PreDeleteBookModel.class, CdnBackupModel.class,
            RequestIntervalModel.class, RedPacketsIndexModel.class, AdvertModel.class, ReadRemainModel.class};
    /** Added by version 9. */
    private static final Class<?>[] V9_SEARCH_TABLES = {RefreshChapterModel.class, YuTangNativeButtonModel.class,
            SearchHotModel.class, SearchHistoryModel.class};


    /** table_advert_eleven before version 10 added adPosType, adPosID and tactics. */
    private static void writeOldDatabase(int version) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // openOrCreateDatabase does not create missing folders, so the databases directory is made
        // first. The assertions after the reset rely on the helper opening this same file name.
        app.getDatabasePath("tadu_db_v2").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("tadu_db_v2"), null);
        // Wrapping the raw database lets ORMLite's TableUtils build each table from its model's
        // annotations, which is why the model classes stand for the old schema here.
        AndroidConnectionSource source = new AndroidConnectionSource(db);
        for (Class<?> table : V8_TABLES) {
            TableUtils.createTable(source, table);
        }
        // A version-8 file lacks the four tables of V9_SEARCH_TABLES, so the upgrade has to create
        // them.
        if (version >= 9) {
            for (Class<?> table : V9_SEARCH_TABLES) {
                TableUtils.createTable(source, table);
            }
        }
        // Spelled out in SQL rather than built from AdElevenModel, since the model would already
        // include the version-10 columns.
        db.execSQL("CREATE TABLE table_advert_eleven (posId VARCHAR NOT NULL, adSource INTEGER, sdkType INTEGER,"
                + " sdkPositionId VARCHAR, sdkMediaId VARCHAR, creativityId VARCHAR, orderId VARCHAR,"
                + " pictureUrl VARCHAR, title VARCHAR, subtitle VARCHAR, jumpUrl VARCHAR, creativityStyle INTEGER,"
                + " saleType INTEGER, creativityType INTEGER, latestTimestamp BIGINT, PRIMARY KEY (posId))");
        // One cached ad with only a few columns set; the first test reads it back after the
        // upgrade.
        db.execSQL("INSERT INTO table_advert_eleven (posId, adSource, sdkType, sdkPositionId) VALUES (?, ?, ?, ?)",
                new Object[]{"66", 1, 1, "gdt-1"});
        // The stored schema version tells the opening helper where its upgrade starts; the first
        // test expects it raised to 10.
        db.setVersion(version);
        // Both handles are closed so nothing of this setup stays open when the app's helper opens
        // the file anew.
        source.close();
        db.close();
        FreshProcessListener.AppState.reset(); // the app starts again on the old file
    }

    /**
     * After the upgrade from 9, the pre-10 ad row must still read back, new rows must take the
     * version-10 columns, and the per-user and shelf tables must work on the upgraded file.
     */
    @Test
    public void version9DatabaseKeepsItsAdCacheAndGainsTheNewTables() throws Exception {
        writeOldDatabase(9);

        List<AdElevenModel> cached = new AdElevenDao().queryAll();
        assertEquals(1, cached.size());
        assertEquals("gdt-1", cached.get(0).getSdkPositionId());
        // The old row had no tactics column, so the 1 expected here is what the upgrade leaves in
        // it.
        assertEquals(1, cached.get(0).getTactics());

        AdElevenModel model = new AdElevenModel();
        model.setPosId("67_GDT_1");
        model.setAdPosType("67");
        model.setAdPosID("pos67");
        model.setTactics(3);
        // A non-null result shows that a row using the new adPosType, adPosID and tactics columns
        // can be written.
        assertNotNull(new AdElevenDao().saveModel(model));
        new AdElevenDao().deleteByAdType("66");
        assertEquals("67", new AdElevenDao().queryAll().get(0).getAdPosType());

        // The sign-in comes before the per-user DAOs below, which need a user name for their rows.
        TestDatabase.signIn("reader1");
        assertTrue(new ReadMemberChapterDao().saveMemberChapter("12", "345") > 0);
        TDAdvertRequestModel request = new TDAdvertRequestModel();
        request.setAdvertType("66");
        new TDAdvertRequestDao().saveOrUpdate(request);
        assertEquals(1, new TDAdvertRequestDao().queryAll().size());
        BookInfo book = new BookInfo();
        book.setBookId("1");
        new BookDao().saveBooks(Collections.singletonList(book), false);
        assertEquals(1, new BookDao().getBooks().size());
        // The helper stamps the file with version 10 once its upgrade has run.
        assertEquals(10, DatabaseHelper.getInstance().getReadableDatabase().getVersion());
    }

    /**
     * A version-8 file predates the search tables, so search history still lived in shared
     * preferences as a JSON list of tags; reading through SearchHistoryDao should carry it into
     * the history table.
     */
    @Test
    public void version8SearchHistoryMovesIntoTheHistoryTable() throws Exception {
        Tag first = new Tag();
        first.setName("剑来");
        Tag second = new Tag();
        second.setName("三体");
        // commit writes synchronously, so the entries are stored before writeOldDatabase resets
        // the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit()
                .putString("search_tags", new Gson().toJson(Arrays.asList(first, second))).commit();
        TestDatabase.signIn("reader1");
        writeOldDatabase(8);

        // This first read starts the move; its result is not checked, since the move may not have
        // finished yet.
        new SearchHistoryDao().getSearchTags();
        // the move runs in the background and empties the old store last
        for (int i = 0; i < 50 && !new SearchTagStore().queryTags().isEmpty(); i++) {
            // Polls at most 50 times, 100 ms apart, so about five seconds, until the old store is
            // empty.
            Thread.sleep(100);
        }
        assertTrue(new SearchTagStore().queryTags().isEmpty());
        List<Tag> history = new SearchHistoryDao().getSearchTags();
        // Compared as sets because the test does not fix the order after the move; the size check
        // then rules out a tag moved twice.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(history));
        assertEquals(2, history.size());
    }
}
