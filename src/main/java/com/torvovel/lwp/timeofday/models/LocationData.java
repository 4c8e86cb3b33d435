/*
 * Plain mutable record; unset fields stay null or zero, as in the test that stores a location with
 * only its name.
 */
package com.torvovel.lwp.timeofday.models;

/**
 * A row of the location table (see TimeDataStore). type and state are set by the location screen:
 * type 1 is the device position, state 1 shown as active and 2 as inactive.
 */
public class LocationData {

    public int id;
    public long timestamp;
    public String name;
    public String country;
    public String countryCode;
    public double latitude;
    public double longitude;
    public int type;
    public int state;
}
