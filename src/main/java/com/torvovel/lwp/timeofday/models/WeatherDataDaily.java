/*
 * A Parcelable with no state: writeToParcel writes nothing and createFromParcel reads nothing, so
 * a round trip uses no bytes and yields a fresh empty instance. Any added field must be written
 * and read in the same order in both places.
 */
package com.torvovel.lwp.timeofday.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A daily entry of WeatherDataForecast. It holds no values yet, so its parcel is empty.
 */
public class WeatherDataDaily implements Parcelable {

    public WeatherDataDaily() {
    }

    public static final Creator<WeatherDataDaily> CREATOR = new Creator<WeatherDataDaily>() {
        @Override
        public WeatherDataDaily createFromParcel(Parcel in) {
            return new WeatherDataDaily();
        }

        @Override
        public WeatherDataDaily[] newArray(int size) {
            return new WeatherDataDaily[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
