/*
 * Keeps one SQLite file that holds three location tables (location, current, favorites) and eight
 * weather tables: forecast, currently, and parent and item tables for minutely, hourly and daily
 * data. SQLiteOpenHelper opens the file lazily on the first database request. On a fresh install
 * it calls onCreate. When the stored version is below DATABASE_VERSION it calls onUpgrade. Both
 * hooks pass the work to each table class in turn. dropTable resets one table at run time using
 * schema text written inline here, not the table classes' methods.
 */
package com.torvovel.lwp.timeofday.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvovel.lwp.timeofday.database.DailyItemTable;
import com.torvovel.lwp.timeofday.database.DailyTable;
import com.torvovel.lwp.timeofday.database.CurrentlyTable;
import com.torvovel.lwp.timeofday.database.ForecastTable;
import com.torvovel.lwp.timeofday.database.HourlyItemTable;
import com.torvovel.lwp.timeofday.database.HourlyTable;
import com.torvovel.lwp.timeofday.database.MinutelyItemTable;
import com.torvovel.lwp.timeofday.database.MinutelyTable;
import com.torvovel.lwp.timeofday.tables.CurrentTable;
import com.torvovel.lwp.timeofday.tables.FavoritesTable;
import com.torvovel.lwp.timeofday.tables.LocationTable;

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = SQLiteDatabaseHelper.class.getSimpleName();
    private static final boolean DEBUG = false;


    /**
     * Bumping this number makes SQLiteOpenHelper call onUpgrade on existing installs. For example,
     * a file stored at version 1 and opened with 2 triggers onUpgrade(db, 1, 2), and the file is
     * then stamped 2.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * File name inside the app's private databases directory; renaming it starts a new, empty
     * database instead of migrating the old one.
     */
    private static final String DATABASE_NAME = "weather_db.db";
    public static final String ALL_WEATHER_TABLES = "all_weather_tables";


    /**
     * Passing a null CursorFactory gives the framework's default cursors. No database is opened
     * here; that waits for the first getWritableDatabase or getReadableDatabase call.
     */
    public SQLiteDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Drops the given table and recreates it empty with its original schema.
    public void dropTable(String table) {
        // Opening here may itself run onCreate or onUpgrade if this is the first open or the
        // version changed.
        SQLiteDatabase database = getWritableDatabase();
        // Plain DROP TABLE without IF EXISTS, so a name that has no table makes execSQL throw
        // SQLiteException before anything is recreated. The name is joined straight into the SQL
        // text.
        database.execSQL("DROP TABLE " + table);
        // Only the eleven names below are rebuilt. Any other name that exists is dropped and stays
        // gone. These statements must be kept in step by hand with the table classes' create
        // methods, because onCreate uses those instead.
        switch (table) {
            case "location_table":
                database.execSQL("CREATE TABLE location_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,location_id LONG,name TEXT,country TEXT,country_code TEXT,latitude DOUBLE,longitude DOUBLE);");
                break;
            case "current_table":
                database.execSQL("CREATE TABLE current_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,location_id LONG,name TEXT,latitude DOUBLE,longitude DOUBLE);");
                break;
            case "favorites_table":
                database.execSQL("CREATE TABLE favorites_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,location_id LONG,name TEXT,latitude DOUBLE,longitude DOUBLE);");
                break;
            case "forecast_table":
                database.execSQL("CREATE TABLE forecast_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,location TEXT,country TEXT,latitude DOUBLE,longitude DOUBLE,time LONG,time_zone TEXT,time_offset FLOAT);");
                break;
            case "currently_table":
                database.execSQL("CREATE TABLE currently_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,apparent_temperature FLOAT,cloud_cover FLOAT,dew_point FLOAT,humidity FLOAT,icon TEXT,nearest_storm_beraring FLOAT,nearest_storm_distance FLOAT,ozone FLOAT,precip_intensity FLOAT,precip_probability FLOAT,precip_type TEXT,pressure FLOAT,summary TEXT,temperature FLOAT,time LONG,visibility FLOAT,wind_bearing FLOAT,wind_speed FLOAT);");
                break;
            case "minutely_table":
                database.execSQL("CREATE TABLE minutely_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,summary TEXT,icon TEXT);");
                break;
            case "minutely_item_table":
                database.execSQL("CREATE TABLE minutely_item_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,time LONG,precip_intensity FLOAT,precip_probability FLOAT);");
                break;
            case "hourly_table":
                database.execSQL("CREATE TABLE hourly_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,icon TEXT,summary TEXT);");
                break;
            case "hourly_item_table":
                database.execSQL("CREATE TABLE hourly_item_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,apparent_temperature FLOAT,cloud_cover FLOAT,dew_point FLOAT,humidity FLOAT,icon TEXT,ozone FLOAT,precip_accumulation FLOAT,precip_intensity FLOAT,precip_probability FLOAT,precip_type TEXT,pressure FLOAT,summary TEXT,temperature FLOAT,time LONG,visibility FLOAT,wind_bearing FLOAT,wind_speed FLOAT);");
                break;
            case "daily_table":
                database.execSQL("CREATE TABLE daily_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,icon TEXT,summary TEXT);");
                break;
            case "daily_item_table":
                database.execSQL("CREATE TABLE daily_item_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,_key DOUBLE,apparent_temperature_max FLOAT,apparent_temperature_max_time LONG,apparent_temperature_min FLOAT,apparent_temperature_min_time LONG,cloud_cover FLOAT,dew_point FLOAT,humidity FLOAT,icon TEXT,moon_phase FLOAT,ozone FLOAT,precip_accumulation FLOAT,precip_intensity FLOAT,precip_intensity_max FLOAT,precip_intensity_max_time LONG,precip_probability FLOAT,precip_type TEXT,pressure FLOAT,summary TEXT,sunrise_time LONG,sunset_time LONG,temperature_max FLOAT,temperature_max_time LONG,temperature_min FLOAT,temperature_min_time LONG,time LONG,visibility FLOAT,wind_bearing FLOAT,wind_speed FLOAT);");
                break;
        }
        // Closes the helper's shared connection. The next getWritableDatabase call reopens it, and
        // callers still holding the old object cannot use it.
        database.close();
    }


    /**
     * Runs once, when the file has no stored version, inside the framework's transaction. If any
     * create call throws, the whole setup rolls back and is tried again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

        LocationTable.createTable(database);
        CurrentTable.createTable(database);
        FavoritesTable.createTable(database);
        ForecastTable.onCreate(database);
        CurrentlyTable.onCreate(database);
        MinutelyTable.onCreate(database);
        MinutelyItemTable.onCreate(database);
        HourlyTable.onCreate(database);
        HourlyItemTable.onCreate(database);
        DailyTable.onCreate(database);
        DailyItemTable.onCreate(database);
    }

    /**
     * Every table class gets the same old and new version numbers and decides for itself what to
     * change. The calls run in the same order as onCreate, inside one framework transaction, so a
     * failure in a later class also undoes the earlier ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        LocationTable.upgradeTable(database, oldVersion, newVersion);
        CurrentTable.upgradeTable(database, oldVersion, newVersion);
        FavoritesTable.upgradeTable(database, oldVersion, newVersion);
        ForecastTable.onUpgrade(database, oldVersion, newVersion);
        CurrentlyTable.onUpgrade(database, oldVersion, newVersion);
        MinutelyTable.onUpgrade(database, oldVersion, newVersion);
        MinutelyItemTable.onUpgrade(database, oldVersion, newVersion);
        HourlyTable.onUpgrade(database, oldVersion, newVersion);
        HourlyItemTable.onUpgrade(database, oldVersion, newVersion);
        DailyTable.onUpgrade(database, oldVersion, newVersion);
        DailyItemTable.onUpgrade(database, oldVersion, newVersion);

    }
}
