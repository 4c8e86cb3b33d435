/*
 * Defines daily_table, a four-column table of _id, _key, icon and summary. Its CREATE text and
 * columns array are both built from the Columns enum names. onUpgrade drops the table and rebuilds
 * it empty through onCreate.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

public final class DailyTable {

    public static final String TABLE_NAME = "daily_table";

    enum Columns {_id, _key, icon, summary}

    /**
     * Yields "CREATE TABLE daily_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,icon
     * TEXT,summary TEXT);".
     */
    private static final String DATABASE_CREATE = "CREATE TABLE "
            + TABLE_NAME + "("
            + Columns._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._key.name() + " DOUBLE,"
            + Columns.icon.name() + " TEXT,"
            + Columns.summary.name() + " TEXT"
            + ");";


    public static String[] columns = new String[]{
            Columns._id.name(),
            Columns._key.name(),
            Columns.icon.name(),
            Columns.summary.name()
    };

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
