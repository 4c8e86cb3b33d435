/*
 * Defines minutely_table with _id, _key, summary and icon, built from the Columns names into both
 * the CREATE text and columns. onUpgrade drops the table and recreates it empty.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

public final class MinutelyTable {

    public static final String TABLE_NAME = "minutely_table";

    /**
     * Unlike in DailyTable and HourlyTable, summary comes before icon here, so index 2 of columns
     * is summary and index 3 is icon.
     */
    enum Columns {_id, _key, summary, icon}

    private static final String DATABASE_CREATE = "CREATE TABLE "
            + TABLE_NAME + "("
            + Columns._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._key.name() + " DOUBLE,"
            + Columns.summary.name() + " TEXT,"
            + Columns.icon.name() + " TEXT"
            + ");";


    public static String[] columns = new String[]{
            Columns._id.name(),
            Columns._key.name(),
            Columns.summary.name(),
            Columns.icon.name()
    };


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
