/*
 * Opens the app's SQLite database through ORMLite as one shared helper and keeps its schema
 * current. On a fresh install Android calls onCreate, which creates each table if it is missing.
 * On an older stored version Android calls onUpgrade, which runs every step newer than that
 * version in ascending order and then calls onCreate to make any table still absent. Private
 * helpers hold the table groups and raw ALTER TABLE statements that both paths share, and one
 * upgrade step starts a background search history migration.
 */
package com.tallatix.android.common.database.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.cache.SearchHistoryDao;
import com.tallatix.android.common.database.ormlite.table.AdElevenModel;
import com.tallatix.android.common.database.ormlite.table.AdvertModel;
import com.tallatix.android.common.database.ormlite.table.BookModel;
import com.tallatix.android.common.database.ormlite.table.CdnBackupModel;
import com.tallatix.android.common.database.ormlite.table.ChapterModel;
import com.tallatix.android.common.database.ormlite.table.PopMessageModel;
import com.tallatix.android.common.database.ormlite.table.PreDeleteBookModel;
import com.tallatix.android.common.database.ormlite.table.ReadMemberChapterModel;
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
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.sync.SyncHelper;

import java.sql.SQLException;

/**
 * DBHelper(ormlite)
 * 如果需要增加表则需要在onCreate及onUpgrade中创建，其中onUpgrade中需要增加旧版本号判断
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Changing this opens a different database file, so the existing rows would no longer be read.
     */
    private static final String DATABASE_NAME = "tadu_db_v2";

    /**
     * Android compares this with the version stored in the file and calls onUpgrade when the
     * stored one is lower; a file at 7 gets oldVer 7 and newVer 10.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * Used only by createAdvertTable, for SyncHelper.requestSync.
     */
    private Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private static DatabaseHelper instance;

    /**
     * The first call builds the helper from ApplicationData.instance, which must already hold the
     * context to use; every later call returns that same helper.
     */
    public synchronized static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(ApplicationData.instance);
                }
            }
        }
        return instance;
    }

    /**
     * Every call here is createTableIfNotExists, so running it again adds only the missing tables,
     * which lets onUpgrade end with it. A SQLException at one table skips the tables after it and
     * is only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        /*
         * 在此方法中进行创建数据库表
         */
        try {

            TableUtils.createTableIfNotExists(connectionSource, SettingFontModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ReadingHistoryModel.class);
            TableUtils.createTableIfNotExists(connectionSource, PopMessageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, RedPaperBitmapModel.class);
            TableUtils.createTableIfNotExists(connectionSource, PreDeleteBookModel.class);
            TableUtils.createTableIfNotExists(connectionSource, CdnBackupModel.class);
            TableUtils.createTableIfNotExists(connectionSource, RequestIntervalModel.class);
            TableUtils.createTableIfNotExists(connectionSource, RedPacketsIndexModel.class);
            createAdvertTable(connectionSource);
            TableUtils.createTableIfNotExists(connectionSource, ReadRemainModel.class);
            createAdElevenTable(connectionSource);
            createSearchTables(connectionSource);
            TableUtils.createTableIfNotExists(connectionSource, ReadMemberChapterModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TDAdvertRequestModel.class);
            // 书架书籍与已缓存章节（BookDao、ChapterDao）
            TableUtils.createTableIfNotExists(connectionSource, BookModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ChapterModel.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch tests oldVer alone, so a device several versions behind runs every later branch
     * in order: oldVer 7 runs the steps for 8, 9 and 10, then onCreate. newVer is not read. A
     * SQLException from a table step skips the rest, onCreate included, while the column steps
     * catch their own errors.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {

        try {
            /*
             * 在此方法中进行修改数据库表
             */
            if (oldVer < 2) {
                TableUtils.createTableIfNotExists(connectionSource, ReadingHistoryModel.class);
                TableUtils.createTableIfNotExists(connectionSource, PopMessageModel.class);
                TableUtils.createTableIfNotExists(connectionSource, RedPaperBitmapModel.class);
            }

            if (oldVer < 3) {
                TableUtils.createTableIfNotExists(connectionSource, PreDeleteBookModel.class);
            }

            if (oldVer < 4) {
                TableUtils.createTableIfNotExists(connectionSource, CdnBackupModel.class);
                TableUtils.createTableIfNotExists(connectionSource, RequestIntervalModel.class);
                TableUtils.createTableIfNotExists(connectionSource, RedPacketsIndexModel.class);
            }

            if (oldVer < 5) {
                // Raw SQL is used because createTableIfNotExists leaves an existing table's
                // columns unchanged.
                addHttpdnsColumn(db);
            }

            if (oldVer < 6) {
                createAdvertTable(connectionSource);
            }

            if (oldVer < 7) {
                TableUtils.createTableIfNotExists(connectionSource, ReadRemainModel.class);
            }

            if (oldVer < 8) {
                createAdElevenTable(connectionSource);
            }

            if (oldVer < 9) {
                createSearchTables(connectionSource);

                // Runs on an io thread, so onUpgrade returns without waiting for the migration.
                startBackgroundTask();
            }


            if (oldVer < 10) {
                TableUtils.createTableIfNotExists(connectionSource, ReadMemberChapterModel.class);
                addAdElevenColumns(db);
                addTacticsColumn(db);
            }

            // Creates any table that no branch above makes, such as BookModel and ChapterModel.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including SQLite rejecting a column that already exists, is printed and
     * logged rather than rethrown, so the upgrade goes on.
     */
    private void addHttpdnsColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE table_cdn_backup ADD COLUMN httpdns TEXT;");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reader-app", "OrmDBHelper Update from version 5 exception, the message is: " + e.getMessage());
        }
    }

    /**
     * Requests a sync every time, whether or not the table was new; the oldVer < 6 step and the
     * onCreate after it therefore request two.
     */
    private void createAdvertTable(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, AdvertModel.class);
        SyncHelper.requestSync(context);
    }

    private void createAdElevenTable(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, AdElevenModel.class);
    }

    /**
     * Shared by onCreate and the oldVer < 9 step.
     */
    private void createSearchTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, RefreshChapterModel.class);
        TableUtils.createTableIfNotExists(connectionSource, YuTangNativeButtonModel.class);
        TableUtils.createTableIfNotExists(connectionSource, SearchHotModel.class);
        TableUtils.createTableIfNotExists(connectionSource, SearchHistoryModel.class);
    }

    /**
     * Uses the inherited connectionSource field. Both ALTER statements share one try, so if the
     * first fails, for example because adPosType already exists, the second is not run; the error
     * is only logged.
     */
    private void addAdElevenColumns(SQLiteDatabase db) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, TDAdvertRequestModel.class);
            db.execSQL("ALTER TABLE table_advert_eleven ADD COLUMN adPosType TEXT;");
            db.execSQL("ALTER TABLE table_advert_eleven ADD COLUMN adPosID TEXT;");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reader-app", "OrmDBHelper Update from version 8 exception, the message is: " + e.getMessage());

        }
    }

    /**
     * SQLite fills existing rows with the default 1. A failure such as a duplicate column is
     * printed and logged without stopping the upgrade.
     */
    private void addTacticsColumn(SQLiteDatabase db) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, TDAdvertRequestModel.class);
            db.execSQL("ALTER TABLE table_advert_eleven ADD COLUMN tactics integer DEFAULT 1;");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reader-app", "OrmDBHelper Update from version 9 exception, the message is: " + e.getMessage());

        }
    }

    /**
     * Public, and each call starts a new migration. The subscriber ignores items and only logs an
     * error message.
     */
    public void startBackgroundTask() {
        Observable.create((ObservableOnSubscribe<Object>) DatabaseHelper::runBackgroundWork)
                .subscribeOn(Schedulers.io())
                .subscribe(o -> { }, e -> Logger.error("reader-app", "OrmDBHelper background task exception, the message is: " + e.getMessage()));
    }

    /**
     * Never uses the emitter, so nothing is emitted and the stream never completes; only an
     * exception from the migration reaches the error handler.
     */
    private static void runBackgroundWork(ObservableEmitter emitter) throws Exception {
        new SearchHistoryDao().migrateLegacyHistory();
    }

    /**
     * Only delegates; the instance field still points at this helper afterwards.
     */
    @Override
    public void close() {
        super.close();
    }

}
