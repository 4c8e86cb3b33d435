/*
 * Reads and writes three SQLite tables (locations, the current location and favorites), turning
 * their rows into LocationData, CurrentData and FavoriteData objects and back. Every read method
 * assigns the shared database field from helper.getReadableDatabase(), while the insert and update
 * methods write through that field as it stands, so a read has to run before any write. Location
 * and current coordinates go through NumberUtils.round with two places on every insert and update,
 * but favorites are stored as given. Row fields are read by column index, so they depend on the
 * column order each table class defines.
 */
package com.torvovel.lwp.timeofday.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.torvovel.lwp.timeofday.models.CurrentData;
import com.torvovel.lwp.timeofday.models.FavoriteData;
import com.torvovel.lwp.timeofday.models.LocationData;
import com.torvovel.lwp.timeofday.tables.CurrentTable;
import com.torvovel.lwp.timeofday.tables.FavoritesTable;
import com.torvovel.lwp.timeofday.tables.LocationTable;
import com.torvovel.lwp.timeofday.util.GeoUtils;
import com.torvovel.lwp.timeofday.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeDataStore {

    private static final String TAG = TimeDataStore.class.getSimpleName();

    /**
     * Built once in the constructor; every method that needs a database handle gets it from here.
     */
    public final SQLiteDatabaseHelper helper;
    /**
     * Null until the first read method or deleteFavorite assigns it. The insert and update methods
     * use it without assigning it, so one of those calls must come first.
     */
    public SQLiteDatabase database;

    public TimeDataStore(Context context) {
        helper = new SQLiteDatabaseHelper(context);
    }

    /**
     * Writes one location row with its timestamp in the location_id column. There is no duplicate
     * check here; callers can use locationExists first. The coordinates are rounded with the same
     * call locationExists applies to its arguments, so a later equality lookup on the same point
     * can match.
     */
    public final void insertLocation(LocationData location) {

        final double latitude = NumberUtils.round(location.latitude, 2);
        final double longitude = NumberUtils.round(location.longitude, 2);
        final ContentValues values = new ContentValues();
        values.put(LocationTable.COLUMN_LOCATION_ID, location.timestamp);
        values.put(LocationTable.COLUMN_NAME, location.name);
        values.put(LocationTable.COLUMN_COUNTRY, location.country);
        values.put(LocationTable.COLUMN_COUNTRY_CODE, location.countryCode);
        values.put(LocationTable.COLUMN_LATITUDE, latitude);
        values.put(LocationTable.COLUMN_LONGITUDE, longitude);

        // The row id that insert returns, or -1 on failure, is dropped, so a failed insert goes
        // unnoticed by the caller.
        database.insert(LocationTable.TABLE_LOCATION, null, values);
    }

    /**
     * Adds a row to the current table. updateCurrent only rewrites the row whose _id is 1, and
     * with AUTOINCREMENT that is the first row put into an empty table. Callers can check
     * getCurrentCount for 0 to choose between this method and updateCurrent.
     */
    public final void insertCurrent(CurrentData location) {

        final double latitude = NumberUtils.round(location.latitude, 2);
        final double longitude = NumberUtils.round(location.longitude, 2);

        final ContentValues values = new ContentValues();
        values.put(CurrentTable.COLUMN_LOCATION_ID, location.locationId);
        values.put(CurrentTable.COLUMN_NAME, location.name);
        values.put(CurrentTable.COLUMN_LATITUDE, latitude);
        values.put(CurrentTable.COLUMN_LONGITUDE, longitude);

        database.insert(CurrentTable.TABLE_CURRENT, null, values);
    }

    /**
     * Expects database to have been opened by an earlier read, e.g. favoriteExists. The timestamp
     * is stored in the location_id column.
     */
    public final void insertFavorite(FavoriteData favorite) {

        // Unlike the location and current tables, favorite coordinates are not rounded before
        // storing.
        final ContentValues values = new ContentValues();
        values.put(FavoritesTable.COLUMN_LOCATION_ID, favorite.timestamp);
        values.put(FavoritesTable.COLUMN_NAME, favorite.name);
        values.put(FavoritesTable.COLUMN_LATITUDE, favorite.latitude);
        values.put(FavoritesTable.COLUMN_LONGITUDE, favorite.longitude);

        database.insert(FavoritesTable.TABLE_FAVORITES, null, values);
    }

    /**
     * Counts rows by selecting every row and taking cursor.getCount(). As a side effect it assigns
     * the database field, which later insert and update calls depend on.
     */
    public final int getLocationCount() {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.rawQuery(
                "SELECT * FROM "
                        + LocationTable.TABLE_LOCATION, null);
        final int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Same counting approach as getLocationCount but on the current table. A result of 0 means
     * there is no row for updateCurrent to hit.
     */
    public final int getCurrentCount() {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.rawQuery(
                "SELECT * FROM "
                        + CurrentTable.TABLE_CURRENT, null);
        final int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Rewrites every column except _id in the row whose _id is "1". It returns the number of rows
     * changed, which is 0 when that row does not exist, for example on an empty table.
     */
    public final int updateCurrent(CurrentData location) {

        final double latitude = NumberUtils.round(location.latitude, 2);
        final double longitude = NumberUtils.round(location.longitude, 2);

        final ContentValues values = new ContentValues();
        values.put(CurrentTable.COLUMN_LOCATION_ID, location.locationId);
        values.put(CurrentTable.COLUMN_NAME, location.name);
        values.put(CurrentTable.COLUMN_LATITUDE, latitude);
        values.put(CurrentTable.COLUMN_LONGITUDE, longitude);

        return database.update(CurrentTable.TABLE_CURRENT,
                values,
                CurrentTable.COLUMN_ID + " =?",
                new String[]{"1"});
    }

    /**
     * Matches rows by name, so every row with that name is overwritten, including its location_id
     * and coordinates. It returns the number of rows changed, 0 when the name is unknown.
     */
    public final int updateLocation(LocationData location) {

        final double latitude = NumberUtils.round(location.latitude, 2);
        final double longitude = NumberUtils.round(location.longitude, 2);

        final ContentValues values = new ContentValues();
        values.put(LocationTable.COLUMN_LOCATION_ID, location.timestamp);
        values.put(LocationTable.COLUMN_NAME, location.name);
        values.put(LocationTable.COLUMN_COUNTRY, location.country);
        values.put(LocationTable.COLUMN_COUNTRY_CODE, location.countryCode);
        values.put(LocationTable.COLUMN_LATITUDE, latitude);
        values.put(LocationTable.COLUMN_LONGITUDE, longitude);

        return database.update(LocationTable.TABLE_LOCATION,
                values, LocationTable.COLUMN_NAME + " =?",
                new String[]{location.name});
    }

    /**
     * Looks up the current table by exact name and reads only the first matching row. The indexes
     * 0 to 4 follow the order of CurrentTable.COLUMNS.
     */
    public final CurrentData getCurrentByName(String name) {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.query(CurrentTable.TABLE_CURRENT,
                CurrentTable.COLUMNS,
                CurrentTable.COLUMN_NAME + "=?",
                new String[]{name},
                null,
                null,
                null,
                null);

        CurrentData current = null;
        if (cursor != null) {

            try {
                // The result of moveToFirst is not checked. With no match, the first getInt throws
                // CursorIndexOutOfBoundsException, which is caught after current was already
                // created, so an unknown name returns a CurrentData with default fields rather
                // than null.
                cursor.moveToFirst();
                current = new CurrentData();
                current.id = cursor.getInt(0); // ID
                current.locationId = cursor.getLong(1);  // Location ID
                current.name = cursor.getString(2); // Name
                current.latitude = cursor.getDouble(3); // Latitude
                current.longitude = cursor.getDouble(4); // Longitude

            } catch (CursorIndexOutOfBoundsException e) {
            }

            cursor.close();
        }

        return current;
    }

    /**
     * String.valueOf turns a null name into the text "null", so a null argument searches for that
     * literal name. Indexes 0 to 6 follow LocationTable.COLUMNS.
     */
    public final LocationData getLocationByName(final String name) {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.query(LocationTable.TABLE_LOCATION,
                LocationTable.COLUMNS,
                LocationTable.COLUMN_NAME + "=?",
                new String[]{String.valueOf(name)},
                null,
                null,
                null,
                null);

        LocationData result = null;
        if (cursor != null) {

            try {
                // As in getCurrentByName, result is created before the first column read, so a
                // missing name gives an empty LocationData instead of null.
                cursor.moveToFirst();
                result = new LocationData();
                result.id = cursor.getInt(0); // ID
                result.timestamp = cursor.getLong(1);  // Location ID
                result.name = cursor.getString(2); // Name
                result.country = cursor.getString(3); // Country
                result.countryCode = cursor.getString(4); // Country Code
                result.latitude = cursor.getDouble(5);  // Latitude
                result.longitude = cursor.getDouble(6);   // Longitude

            } catch (CursorIndexOutOfBoundsException e) {
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Scans the whole location table in cursor order and returns the first row whose
     * GeoUtils.distance from the given point, with unit flag "K", is below 1. It returns null if
     * no row is that close or the table is empty.
     */
    public final LocationData findNearestLocation(final double latitude, final double longitude) {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.rawQuery(
                "SELECT * FROM "
                        + LocationTable.TABLE_LOCATION, null);

        LocationData result = null;
        double distance;
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                do {
                    // SELECT * returns columns in the order of LocationTable's create statement,
                    // which puts latitude at index 5 and longitude at index 6.
                    final Double lat = cursor.getDouble(5);
                    final Double lon = cursor.getDouble(6);

                    distance = GeoUtils.distance(latitude, longitude, lat, lon, "K");
                    if (distance < 1) {

                        result = new LocationData();
                        result.id = cursor.getInt(0); // ID
                        result.timestamp = cursor.getLong(1);  // Location ID
                        result.name = cursor.getString(2); // Name
                        result.country = cursor.getString(3); // Country
                        result.countryCode = cursor.getString(4); // Country Code
                        result.latitude = cursor.getDouble(5);  // Latitude
                        result.longitude = cursor.getDouble(6);   // Longitude

                        // Stops at the first row under the threshold, so a closer row later in the
                        // table is never examined.
                        break;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Rounds the query point with the same NumberUtils.round call the insert and update methods
     * use. The SQL then compares both coordinates by exact equality, so only points stored after
     * the same rounding can match.
     */
    public final boolean locationExists(double lat, double lon) {

        this.database = helper.getReadableDatabase();
        lat = NumberUtils.round(lat, 2);
        lon = NumberUtils.round(lon, 2);

        final Cursor cursor = database.rawQuery("SELECT _id, latitude, longitude FROM "
                        + LocationTable.TABLE_LOCATION
                        + " WHERE latitude =? "
                        + " AND longitude=? ",
                new String[]{String.valueOf(lat), String.valueOf(lon)});

        boolean result = false;
        if (cursor != null) {

            try {
                // moveToFirst returns false on an empty cursor, so the result is true exactly when
                // at least one row matched.
                result = cursor.moveToFirst();

            } catch (CursorIndexOutOfBoundsException e) {
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Tests whether any favorite has exactly this name. Only _id and name are selected, because
     * the query exists just to check that a row is present.
     */
    public final boolean favoriteExists(String favorite) {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database
                .rawQuery("SELECT " + FavoritesTable.COLUMN_ID + ", " + FavoritesTable.COLUMN_NAME
                        + " FROM "
                        + FavoritesTable.TABLE_FAVORITES
                        + " WHERE " + FavoritesTable.COLUMN_NAME + "=?", new String[]{favorite});

        boolean result = false;
        if (cursor != null) {

            try {
                result = cursor.moveToFirst();

            } catch (CursorIndexOutOfBoundsException e) {
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Counts favorites by loading every row, the same way as getLocationCount.
     */
    public final int getFavoriteCount() {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.rawQuery(
                "SELECT * FROM "
                        + FavoritesTable.TABLE_FAVORITES, null);

        final int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Reads the first favorite with this name. As in getCurrentByName, an unknown name yields a
     * FavoriteData with default fields rather than null, because favorite is created before the
     * first column read.
     */
    public final FavoriteData getFavoriteByName(final String name) {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.query(FavoritesTable.TABLE_FAVORITES,
                FavoritesTable.COLUMNS,
                FavoritesTable.COLUMN_NAME + "=?",
                new String[]{name},
                null,
                null,
                null,
                null);

        FavoriteData favorite = null;
        if (cursor != null) {

            try {
                cursor.moveToFirst();
                favorite = new FavoriteData();
                favorite.id = cursor.getInt(0); // ID
                favorite.timestamp = cursor.getLong(1);  // Location ID
                favorite.name = cursor.getString(2); // Name
                favorite.latitude = cursor.getDouble(3);  // Latitude
                favorite.longitude = cursor.getDouble(4);   // Longitude

            } catch (CursorIndexOutOfBoundsException e) {
            }

            cursor.close();
        }

        return favorite;
    }

    /**
     * Reads the location row whose _id is 1, which under AUTOINCREMENT is the first row inserted
     * into an empty table. It does not read the current table.
     */
    public final LocationData getCurrentLocation() {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.query(LocationTable.TABLE_LOCATION,
                LocationTable.COLUMNS,
                LocationTable.COLUMN_ID + "=?",
                new String[]{"1"},
                null,
                null,
                null,
                null);

        LocationData result = null;
        if (cursor != null) {

            try {
                cursor.moveToFirst();
                // Only handed out once every column could be read
                final LocationData location = new LocationData();
                location.id = cursor.getInt(0); // ID
                location.timestamp = cursor.getLong(1);  // Location ID
                location.name = cursor.getString(2); // Name
                location.country = cursor.getString(3); // Country
                location.countryCode = cursor.getString(4); // Country Code
                location.latitude = cursor.getDouble(5);  // Latitude
                location.longitude = cursor.getDouble(6);   // Longitude
                result = location;

            } catch (CursorIndexOutOfBoundsException e) {
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns every favorite ordered by _id ascending, which is insertion order. An empty table
     * gives an empty list; null comes back only if the cursor is null.
     */
    public final List<FavoriteData> getFavorites() {

        this.database = helper.getReadableDatabase();
        final Cursor cursor = database.rawQuery(
                "SELECT * FROM "
                        + FavoritesTable.TABLE_FAVORITES
                        + " ORDER BY "
                        + FavoritesTable.COLUMN_ID +
                        " ASC", null);

        List<FavoriteData> favorites = null;
        if (cursor != null) {
            favorites = new ArrayList<>();

            if (cursor.moveToFirst()) {
                do {

                    final FavoriteData favorite = new FavoriteData();
                    favorite.id = cursor.getInt(0); // ID
                    favorite.timestamp = cursor.getLong(1);  // Location ID
                    favorite.name = cursor.getString(2); // Name
                    favorite.latitude = cursor.getDouble(3);  // Latitude
                    favorite.longitude = cursor.getDouble(4);   // Longitude
                    favorites.add(favorite);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return favorites;
    }

    /**
     * Deletes every favorite with this name. It returns false only when delete throws
     * SQLException, so a name that matches no row still returns true.
     */
    public final boolean deleteFavorite(String name) {

        boolean result = true;

        this.database = helper.getWritableDatabase();
        try {
            database.delete(FavoritesTable.TABLE_FAVORITES,
                    FavoritesTable.COLUMN_NAME + " =?",
                    new String[]{name});
        } catch (SQLException sqle) {
            result = false;
        }

        // Closing the helper leaves the database field pointing at a closed handle. A read method
        // has to reassign it before the next insert or update.
        helper.close();

        return result;
    }
}
