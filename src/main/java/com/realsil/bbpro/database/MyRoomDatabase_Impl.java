/*
 * Supplies Room with the open helper, the invalidation tracker and the DAOs for MyRoomDatabase.
 * createOpenHelper wraps a version-1 delegate that creates or drops the three tables, and the
 * delegate's onOpen hands the opened database back to Room. Each DAO getter builds its
 * implementation once, caches it and shares this database with it.
 */
package com.realsil.bbpro.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.equalizer.db.EqIndexDao;
import app.equalizer.db.EqIndexDaoImpl;
import app.equalizer.db.EqIndexStatusDao;
import app.equalizer.db.EqIndexStatusDaoImpl;
import app.equalizer.db.RealtimeEqDao;
import app.equalizer.db.RealtimeEqDaoImpl;

/**
 * What Room's annotation processor would generate for MyRoomDatabase, written by hand:
 * Room.databaseBuilder finds it by name. The keys are those the DAOs' UPDATE ... WHERE use.
 */
public final class MyRoomDatabase_Impl extends MyRoomDatabase {
    /**
     * One list of table names, shared by dropping, clearing and invalidation tracking; a table
     * added to createAllTables must also be added here.
     */
    private static final String[] TABLES = {"table_eq_index", "table_eq_index_status", "table_realtime_eq"};

    private EqIndexDao eqIndexDao;
    private EqIndexStatusDao eqIndexStatusDao;
    private RealtimeEqDao realtimeEqDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // Keys give one row per address and EQ index here, one per address in the status
                // table and one per address and sample rate in the realtime table; IF NOT EXISTS
                // lets these run on an existing file.
                db.execSQL("CREATE TABLE IF NOT EXISTS `table_eq_index` (`address` TEXT NOT NULL, `eqIndex` INTEGER NOT NULL, `nickName` TEXT, `sampleRate` INTEGER NOT NULL, `defaultEqData` TEXT NOT NULL, `customizeEqData` TEXT NOT NULL, PRIMARY KEY(`address`, `eqIndex`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `table_eq_index_status` (`address` TEXT NOT NULL, `eqState` INTEGER NOT NULL, `eqEntryNumber` INTEGER NOT NULL, `eqEntryIndex` INTEGER NOT NULL, PRIMARY KEY(`address`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `table_realtime_eq` (`address` TEXT NOT NULL, `sampleRate` INTEGER NOT NULL, `defaultEqData` TEXT NOT NULL, `customizeEqData1` TEXT NOT NULL, `customizeEqData2` TEXT NOT NULL, PRIMARY KEY(`address`, `sampleRate`))");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Stores the opened database in Room's field first, then sets up the invalidation
                // tracker on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports every schema as valid, so a file whose tables differ from those above is
                // opened rather than rejected.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // The name from Room's configuration becomes the file name, and RoomOpenHelper receives a
        // fixed identity string.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, "MyRoomDatabase1"))
                .build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Watches the same three tables, so observers hear of writes to any of them.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Deletes every row but keeps the tables; it must run off the main thread, and the
        // transaction makes the three deletes land together or not at all.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Synchronized so two threads asking at once get the same cached DAO; the other two getters
     * work the same way.
     */
    @Override
    public synchronized EqIndexDao eqIndexDao() {
        if (eqIndexDao == null) {
            eqIndexDao = new EqIndexDaoImpl(this);
        }
        return eqIndexDao;
    }

    @Override
    public synchronized EqIndexStatusDao eqIndexStatusDao() {
        if (eqIndexStatusDao == null) {
            eqIndexStatusDao = new EqIndexStatusDaoImpl(this);
        }
        return eqIndexStatusDao;
    }

    @Override
    public synchronized RealtimeEqDao realtimeEqDao() {
        if (realtimeEqDao == null) {
            realtimeEqDao = new RealtimeEqDaoImpl(this);
        }
        return realtimeEqDao;
    }
}
