/*
 * Holds the name, column names and creation SQL of the favorites table, plus helpers to create it
 * and to rebuild it.
 */
package com.torvovel.lwp.timeofday.tables;

import android.database.sqlite.SQLiteDatabase;

public class FavoritesTable {

    public static final String TABLE_FAVORITES = "favorites_table";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LOCATION_ID = "location_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    /**
     * getFavoriteByName and getFavorites read columns by index 0 to 4, which follows this order
     * and the create statement's order.
     */
    public static String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_LOCATION_ID,
            COLUMN_NAME,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE
    };

    // Database creation sql statement
    private static final String FAVORITES_TABLE_CREATE = "CREATE TABLE "
            + TABLE_FAVORITES
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_LOCATION_ID + " LONG,"
            + COLUMN_NAME + " TEXT,"
            + COLUMN_LATITUDE + " DOUBLE,"
            + COLUMN_LONGITUDE + " DOUBLE"
            + ");";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(FAVORITES_TABLE_CREATE);
    }

    /**
     * The versions are not consulted. Any upgrade deletes all saved favorites by dropping and
     * recreating the table.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        createTable(db);
    }
}
