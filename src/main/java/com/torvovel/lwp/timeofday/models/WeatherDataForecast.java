/*
 * Bundles a forecast for parcelling as one unit: three lists of entries, the current conditions,
 * and location, timing and count values. The lists go first, then the nested WeatherDataCurrent,
 * then the scalars, and the protected constructor reads them back in that order. writeList writes
 * each list element as a typed value, and readList rebuilds it with the given class loader, so
 * every element type must be one that Parcel.writeValue can handle.
 */
package com.torvovel.lwp.timeofday.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WeatherDataForecast implements Parcelable {

    private static final String TAG = WeatherDataForecast.class.getSimpleName();

    private List<WeatherDataForecastItem> items = new ArrayList<WeatherDataForecastItem>();
    private List<WeatherDataDaily> dailyItems = new ArrayList<WeatherDataDaily>();
    private List<HourlyItem> hourlyItems = new ArrayList<HourlyItem>();
    private WeatherDataCurrent currently;
    private int offset;
    private double latitude;
    private String timezone;
    private int dataVersion;
    private String summary;
    private double longitude;
    private double elevation;
    private String icon;
    private float windSpeed;
    private float windGust;
    private int cloudCover;
    private long fetchedAt;
    private String source;
    private int hourlyCount;
    private int dailyCount;
    private int alertCount;
    private long expires;
    private long updatedAt;

    public WeatherDataForecast() {
    }

    protected WeatherDataForecast(Parcel in) {
        // readList appends into the list it is given, so each list must exist and be empty before
        // reading; a fresh ArrayList ensures both.
        items = new ArrayList<>();
        dailyItems = new ArrayList<>();
        hourlyItems = new ArrayList<>();
        // The class loader lets Parcel resolve each element's CREATOR from the class name stored
        // with it.
        in.readList(items, WeatherDataForecastItem.class.getClassLoader());
        in.readList(dailyItems, WeatherDataDaily.class.getClassLoader());
        in.readList(hourlyItems, HourlyItem.class.getClassLoader());
        // currently may be null: writeParcelable records the null, and readParcelable returns null
        // for it.
        currently = in.readParcelable(WeatherDataCurrent.class.getClassLoader());
        offset = in.readInt();
        latitude = in.readDouble();
        timezone = in.readString();
        dataVersion = in.readInt();
        summary = in.readString();
        longitude = in.readDouble();
        elevation = in.readDouble();
        icon = in.readString();
        windSpeed = in.readFloat();
        windGust = in.readFloat();
        cloudCover = in.readInt();
        fetchedAt = in.readLong();
        source = in.readString();
        hourlyCount = in.readInt();
        dailyCount = in.readInt();
        alertCount = in.readInt();
        expires =in.readLong();
        updatedAt = in.readLong();
    }

    public static final Creator<WeatherDataForecast> CREATOR = new Creator<WeatherDataForecast>() {
        @Override
        public WeatherDataForecast createFromParcel(Parcel in) {
            return new WeatherDataForecast(in);
        }

        @Override
        public WeatherDataForecast[] newArray(int size) {
            return new WeatherDataForecast[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes the element count before the elements, and readList uses that count to
        // know how many to rebuild.
        dest.writeList(items);
        dest.writeList(dailyItems);
        dest.writeList(hourlyItems);
        // The incoming flags are passed on to the nested current-conditions object unchanged.
        dest.writeParcelable(currently, flags);
        dest.writeInt(offset);
        dest.writeDouble(latitude);
        dest.writeString(timezone);
        dest.writeInt(dataVersion);
        dest.writeString(summary);
        dest.writeDouble(longitude);
        dest.writeDouble(elevation);
        dest.writeString(icon);
        dest.writeFloat(windSpeed);
        dest.writeFloat(windGust);
        dest.writeInt(cloudCover);
        dest.writeLong(fetchedAt);
        dest.writeString(source);
        dest.writeInt(hourlyCount);
        dest.writeInt(dailyCount);
        dest.writeInt(alertCount);
        dest.writeLong(expires);
        dest.writeLong(updatedAt);
    }
}
