/*
 * Holds the one process-wide Room database and offers a DAO getter for each equalizer table.
 * Callers go through getDatabase, which builds the database from the application context on first
 * use.
 */
package com.realsil.bbpro.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.equalizer.db.EqIndexDao;
import app.equalizer.db.EqIndexStatusDao;
import app.equalizer.db.RealtimeEqDao;

/**
 * The app's Room database (version 1): table_eq_index, table_eq_index_status, table_realtime_eq.
 * MyRoomDatabase_Impl creates the tables and hands out the DAOs of app.equalizer.db.
 */
public abstract class MyRoomDatabase extends RoomDatabase {
    private static volatile MyRoomDatabase sInstance;

    public static MyRoomDatabase getDatabase(Context context) {
        // Double-checked locking: the unlocked check skips the lock once the database exists, and
        // the second check stops two threads that both saw null from each building one; volatile
        // makes the stored reference visible to all threads.
        if (sInstance == null) {
            synchronized (MyRoomDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            MyRoomDatabase.class, "bbpro_database.db").build();
                }
            }
        }
        return sInstance;
    }

    public abstract EqIndexDao eqIndexDao();

    public abstract EqIndexStatusDao eqIndexStatusDao();

    public abstract RealtimeEqDao realtimeEqDao();
}
