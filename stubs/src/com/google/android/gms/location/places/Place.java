package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' place: the name and coordinates of a place that place search
 * handed back.
 */
public class Place {

    public final String name;
    public final double latitude, longitude;

    public Place(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
