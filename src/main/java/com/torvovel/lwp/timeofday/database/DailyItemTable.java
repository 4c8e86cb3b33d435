/*
 * Defines the daily_item_table schema. Its thirty columns are declared once in the Columns enum
 * and spelled out from their name() values, in one shared order, into DATABASE_CREATE and into the
 * public columns array. onCreate issues the CREATE statement on the given database. onUpgrade
 * drops the table and rebuilds it through onCreate, so both paths use the one schema string.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Handle creating of daily_item table in sqlite database and upgrading
 */
public final class DailyItemTable {

    public static final String TABLE_NAME = "daily_item_table";


    /**
     * Names ending in _time are stored as LONG, while the values they pair with, such as
     * temperature_max, are FLOAT. The order here is the order used by both the SQL text and
     * columns.
     */
    enum Columns {
        _id, _key, apparent_temperature_max, apparent_temperature_max_time, apparent_temperature_min,
        apparent_temperature_min_time, cloud_cover, dew_point, humidity, icon, moon_phase, ozone, precip_accumulation,
        precip_intensity, precip_intensity_max, precip_intensity_max_time, precip_probability, precip_type,
        pressure, summary, sunrise_time, sunset_time, temperature_max, temperature_max_time, temperature_min,
        temperature_min_time, time, visibility, wind_bearing, wind_speed};

    /**
     * Builds "CREATE TABLE daily_item_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key
     * DOUBLE,...,wind_speed FLOAT);" with no comma after the last column. LONG columns get NUMERIC
     * affinity in SQLite, so integer times are kept as integers, while FLOAT and DOUBLE give REAL.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE "
            + TABLE_NAME + "("
            + Columns._id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns._key.name() + " DOUBLE,"
            + Columns.apparent_temperature_max.name() + " FLOAT,"
            + Columns.apparent_temperature_max_time.name() + " LONG,"
            + Columns.apparent_temperature_min.name() + " FLOAT,"
            + Columns.apparent_temperature_min_time.name() + " LONG,"
            + Columns.cloud_cover.name() + " FLOAT,"
            + Columns.dew_point.name() + " FLOAT,"
            + Columns.humidity.name() + " FLOAT,"
            + Columns.icon.name() + " TEXT,"
            + Columns.moon_phase.name() + " FLOAT,"
            + Columns.ozone.name() + " FLOAT,"
            + Columns.precip_accumulation.name() + " FLOAT,"
            + Columns.precip_intensity.name() + " FLOAT,"
            + Columns.precip_intensity_max.name() + " FLOAT,"
            + Columns.precip_intensity_max_time.name() + " LONG,"
            + Columns.precip_probability.name() + " FLOAT,"
            + Columns.precip_type.name() + " TEXT,"
            + Columns.pressure.name() + " FLOAT,"
            + Columns.summary.name() + " TEXT,"
            + Columns.sunrise_time.name() + " LONG,"
            + Columns.sunset_time.name() + " LONG,"
            + Columns.temperature_max.name() + " FLOAT,"
            + Columns.temperature_max_time.name() + " LONG,"
            + Columns.temperature_min.name() + " FLOAT,"
            + Columns.temperature_min_time.name() + " LONG,"
            + Columns.time.name() + " LONG,"
            + Columns.visibility.name() + " FLOAT,"
            + Columns.wind_bearing.name() + " FLOAT,"
            + Columns.wind_speed.name() + " FLOAT"
            + ");";



    /**
     * This field is declared after DATABASE_CREATE, unlike in CurrentlyTable, but neither field
     * reads the other, so static initialization order does not matter. Index 26 is time, matching
     * Columns.time.ordinal().
     */
    public static String[] columns = new String[]{
            Columns._id.name(),
            Columns._key.name(),
            Columns.apparent_temperature_max.name(),
            Columns.apparent_temperature_max_time.name(),
            Columns.apparent_temperature_min.name(),
            Columns.apparent_temperature_min_time.name(),
            Columns.cloud_cover.name(),
            Columns.dew_point.name(),
            Columns.humidity.name(),
            Columns.icon.name(),
            Columns.moon_phase.name(),
            Columns.ozone.name(),
            Columns.precip_accumulation.name(),
            Columns.precip_intensity.name(),
            Columns.precip_intensity_max.name(),
            Columns.precip_intensity_max_time.name(),
            Columns.precip_probability.name(),
            Columns.precip_type.name(),
            Columns.pressure.name(),
            Columns.summary.name(),
            Columns.sunrise_time.name(),
            Columns.sunset_time.name(),
            Columns.temperature_max.name(),
            Columns.temperature_max_time.name(),
            Columns.temperature_min.name(),
            Columns.temperature_min_time.name(),
            Columns.time.name(),
            Columns.visibility.name(),
            Columns.wind_bearing.name(),
            Columns.wind_speed.name()
    };

    /**
     * This is a plain CREATE TABLE, so calling it when daily_item_table already exists makes
     * execSQL throw an SQLException.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Destructive whatever oldVersion and newVersion are; the table is rebuilt empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop must come before onCreate for that reason. IF EXISTS lets it run when the table
        // was never created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
