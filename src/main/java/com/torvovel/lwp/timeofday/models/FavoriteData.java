/*
 * Plain mutable record with no logic or validation; every field is public and stays zero or null
 * until filled.
 */
package com.torvovel.lwp.timeofday.models;

/**
 * A row of the favorites table (see TimeDataStore); timestamp is stored in its location_id column.
 * type (3 for a favourite) and selectionState (1 selected, 2 not) are set by the location screen.
 */
public class FavoriteData {

    public int id;
    public long timestamp;
    public String name;
    public double latitude;
    public double longitude;
    public int type;
    public int selectionState;
}
