/*
 * Defines minutely_item_table, the smallest item table, with _id, _key, time and two precipitation
 * values. As in the other table classes, Columns supplies every name for both DATABASE_CREATE and
 * columns. onUpgrade drops the table and calls onCreate to rebuild it empty.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

public final class MinutelyItemTable {

    public static final String TABLE_NAME = "minutely_item_table";

    enum Columns {
        _id, _key, time, precip_intensity, precip_probability
    }

    /**
     * time is LONG, which SQLite treats as NUMERIC affinity. The two precip columns are FLOAT and
     * are stored as REAL.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE "
            + TABLE_NAME + "("
            + Columns._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._key.name() + " DOUBLE,"
            + Columns.time.name() + " LONG,"
            + Columns.precip_intensity.name() + " FLOAT,"
            + Columns.precip_probability.name() + " FLOAT"
            + ");";


    public static String[] columns = new String[]{
            Columns._id.name(),
            Columns._key.name(),
            Columns.time.name(),
            Columns.precip_intensity.name(),
            Columns.precip_probability.name()
    };


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
