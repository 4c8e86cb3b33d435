/*
 * Defines the currently_table SQLite table and the two steps that build it. Column names come from
 * the Columns enum: both the CREATE TABLE text and the public columns array are built from its
 * name() values in the same order, so each array index equals that constant's ordinal. onCreate
 * runs the built statement. onUpgrade drops the table and calls onCreate, so an upgrade leaves an
 * empty table with the current schema.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Handle creating of currently table in sqlite database and upgrading
 */
public final class CurrentlyTable {

    public static final String TABLE_NAME = "currently_table";

    /**
     * There are twenty constants. Adding one here does not add it to DATABASE_CREATE or to
     * columns, because both list each constant by hand and must be edited with it.
     */
    enum Columns {_id, _key, apparent_temperature, cloud_cover, dew_point, humidity, icon, nearest_storm_beraring,
        nearest_storm_distance, ozone, precip_intensity, precip_probability, precip_type, pressure, summary,
        temperature, time, visibility, wind_bearing, wind_speed};

    public static String[] columns = new String[]{
            Columns._id.name(),
            Columns._key.name(),
            Columns.apparent_temperature.name(),
            Columns.cloud_cover.name(),
            Columns.dew_point.name(),
            Columns.humidity.name(),
            Columns.icon.name(),
            Columns.nearest_storm_beraring.name(),
            Columns.nearest_storm_distance.name(),
            Columns.ozone.name(),
            Columns.precip_intensity.name(),
            Columns.precip_probability.name(),
            Columns.precip_type.name(),
            Columns.pressure.name(),
            Columns.summary.name(),
            Columns.temperature.name(),
            Columns.time.name(),
            Columns.visibility.name(),
            Columns.wind_bearing.name(),
            Columns.wind_speed.name()
    };

    /**
     * SQLite derives column affinity from these type words. DOUBLE and FLOAT give REAL, TEXT gives
     * TEXT, and LONG matches no rule and gives NUMERIC. INTEGER PRIMARY KEY makes _id the rowid,
     * and AUTOINCREMENT keeps ids of deleted rows from being reused.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE "
            + TABLE_NAME + "("
            + Columns._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._key.name() + " DOUBLE,"
            + Columns.apparent_temperature.name() + " FLOAT,"
            + Columns.cloud_cover.name() + " FLOAT,"
            + Columns.dew_point.name() + " FLOAT,"
            + Columns.humidity.name() + " FLOAT,"
            + Columns.icon.name() + " TEXT,"
            + Columns.nearest_storm_beraring.name() + " FLOAT,"
            + Columns.nearest_storm_distance.name() + " FLOAT,"
            + Columns.ozone.name() + " FLOAT,"
            + Columns.precip_intensity.name() + " FLOAT,"
            + Columns.precip_probability.name() + " FLOAT,"
            + Columns.precip_type.name() + " TEXT,"
            + Columns.pressure.name() + " FLOAT,"
            + Columns.summary.name() + " TEXT,"
            + Columns.temperature.name() + " FLOAT,"
            + Columns.time.name() + " LONG,"
            + Columns.visibility.name() + " FLOAT,"
            + Columns.wind_bearing.name() + " FLOAT,"
            + Columns.wind_speed.name() + " FLOAT"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Both version numbers are ignored. The drop comes first because DATABASE_CREATE has no IF
        // NOT EXISTS and would throw on an existing table; IF EXISTS keeps the drop itself from
        // failing when the table is absent.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }


}
