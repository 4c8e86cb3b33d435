/*
 * Defines forecast_table, which holds place and time data: location name, country, coordinates,
 * time, time zone and offset. It follows the same pattern as the other tables: enum names feed
 * both the SQL text and the nine-entry columns array. onUpgrade drops the table and recreates it
 * through onCreate, discarding its rows.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Handle creating of forecast table in sqlite database and upgrading
 */
public final class ForecastTable {

    public static final String TABLE_NAME = "forecast_table";

    enum Columns {
        _id, _key, location, country, latitude, longitude, time, time_zone, time_offset
    }

    public static String[] columns = new String[]{
            Columns._id.name(),
            Columns._key.name(),
            Columns.location.name(),
            Columns.country.name(),
            Columns.latitude.name(),
            Columns.longitude.name(),
            Columns.time.name(),
            Columns.time_zone.name(),
            Columns.time_offset.name()
    };

    /**
     * latitude and longitude are DOUBLE and time_offset is FLOAT. SQLite gives both REAL affinity
     * and stores each as an 8-byte float, so their precision does not differ.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE "
            + TABLE_NAME + "("
            + Columns._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._key.name() + " DOUBLE,"
            + Columns.location.name() + " TEXT,"
            + Columns.country.name() + " TEXT,"
            + Columns.latitude.name() + " DOUBLE,"
            + Columns.longitude.name() + " DOUBLE,"
            + Columns.time.name() + " LONG,"
            + Columns.time_zone.name() + " TEXT,"
            + Columns.time_offset.name() + " FLOAT"
            + ");";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}
