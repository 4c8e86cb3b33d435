/*
 * Carries one current reading, made of a code, a timestamp, a name and coordinates, across Android
 * parcels. writeToParcel and the private Parcel constructor handle the same five fields in the
 * same order, and the read side depends on that order.
 */
package com.torvovel.lwp.timeofday.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentData implements Parcelable {

    public int code;
    // id and locationId are the current table's columns (see TimeDataStore); not parcelled.
    public int id;
    public long locationId;
    public long timestamp;
    public String name;
    public double latitude;
    public double longitude;

    public CurrentData() {

    }

    /**
     * Fields are read in the exact order and types they were written; a new field must go into the
     * same slot here and in writeToParcel.
     */
    private CurrentData(Parcel in) {
        code = in.readInt();
        timestamp = in.readLong();
        // name may be null; writeString and readString pass a null through unchanged.
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Android's Parcel machinery looks up this public static CREATOR field to rebuild instances
     * and arrays.
     */
    public static final Creator<CurrentData> CREATOR = new Creator<CurrentData>() {
        @Override
        public CurrentData createFromParcel(Parcel in) {
            return new CurrentData(in);
        }

        @Override
        public CurrentData[] newArray(int size) {
            return new CurrentData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeLong(timestamp);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
