/*
 * Defines hourly_item_table, whose nineteen columns match CurrentlyTable's minus the two
 * nearest_storm fields, plus precip_accumulation. Columns names each one once, and DATABASE_CREATE
 * and columns list them in the same order, so a column added to the enum must be added by hand to
 * both. onCreate runs the statement. onUpgrade drops the table, ignoring both version numbers, and
 * rebuilds it empty.
 */
package com.torvovel.lwp.timeofday.database;

import android.database.sqlite.SQLiteDatabase;

public final class HourlyItemTable {

    public static final String TABLE_NAME = "hourly_item_table";

    enum Columns {
        _id, _key, apparent_temperature, cloud_cover, dew_point, humidity, icon,
        ozone, precip_accumulation, precip_intensity, precip_probability, precip_type, pressure, summary,
        temperature, time, visibility, wind_bearing, wind_speed
    }

    /**
     * time is the only LONG column, giving NUMERIC affinity. icon, precip_type and summary are
     * TEXT. Every other column besides _id is FLOAT or DOUBLE, both of which give REAL affinity.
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
            + Columns.ozone.name() + " FLOAT,"
            + Columns.precip_accumulation.name() + " FLOAT,"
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


    /**
     * Index 15 here is time, the same as Columns.time.ordinal().
     */
    public static String[] columns = new String[]{
            Columns._id.name(),
            Columns._key.name(),
            Columns.apparent_temperature.name(),
            Columns.cloud_cover.name(),
            Columns.dew_point.name(),
            Columns.humidity.name(),
            Columns.icon.name(),
            Columns.ozone.name(),
            Columns.precip_accumulation.name(),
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



    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop comes before the create because the CREATE text lacks IF NOT EXISTS and would
        // throw on an existing table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
