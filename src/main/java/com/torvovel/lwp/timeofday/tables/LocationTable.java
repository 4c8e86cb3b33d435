/*
 * Holds the name, column names and creation SQL of the location table, which stores named places
 * with country details and coordinates, plus helpers to create it and to rebuild it.
 */
package com.torvovel.lwp.timeofday.tables;

import android.database.sqlite.SQLiteDatabase;

public class LocationTable {

    public static final String TABLE_LOCATION = "location_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LOCATION_ID = "location_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_COUNTRY_CODE = "country_code";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    /**
     * TimeDataStore reads indexes 0 to 6 in this order. findNearestLocation relies on the create
     * statement giving the same order for SELECT *.
     */
    public static String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_LOCATION_ID,
            COLUMN_NAME,
            COLUMN_COUNTRY,
            COLUMN_COUNTRY_CODE,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE
    };

    // Database creation sql statement
    private static final String GEO_TABLE_CREATE = "CREATE TABLE "
            + TABLE_LOCATION
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_LOCATION_ID + " LONG,"
            + COLUMN_NAME + " TEXT,"
            + COLUMN_COUNTRY + " TEXT,"
            + COLUMN_COUNTRY_CODE + " TEXT,"
            + COLUMN_LATITUDE + " DOUBLE,"
            + COLUMN_LONGITUDE + " DOUBLE"
            + ");";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(GEO_TABLE_CREATE);
    }

    /**
     * Regardless of the two versions, the table is dropped and recreated, so every stored location
     * is lost on upgrade.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        createTable(db);
    }
}
