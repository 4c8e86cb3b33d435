/*
 * Defines hourly_table with the same four columns as daily_table (_id, _key, icon, summary), in
 * the same order. The enum names build both the CREATE text and columns. onUpgrade drops the table
 * and recreates it empty.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

public final class HourlyTable {

    public static final String TABLE_NAME = "hourly_table";

    enum Columns {_id, _key, icon, summary}

    private static final String DATABASE_CREATE = "CREATE TABLE "
            + TABLE_NAME + "("
            + Columns._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._key.name() + " DOUBLE,"
            + Columns.icon.name() + " TEXT,"
            + Columns.summary.name() + " TEXT"
            + ");";


    /**
     * icon is at index 2 and summary at index 3, as in DailyTable but not MinutelyTable.
     */
    public static String[] columns = new String[] {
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
