/*
 * Holds one forecast entry, with weather code, temperatures, wind, precipitation, sky, sun and
 * moon values, and parcels it. The protected Parcel constructor reads the 26 fields in the order
 * and with the types that writeToParcel writes, so the two methods together define one format.
 */
package com.torvovel.lwp.timeofday.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherDataForecastItem implements Parcelable {


    private static final String TAG = WeatherDataForecastItem.class.getSimpleName();

    private int weatherCode;
    private double temperature;
    private String summary;
    private long time;
    private float windSpeed;
    private float windGust;
    private float precipIntensity;
    private float precipProbability;
    private float humidity;
    private float dewPoint;
    private float pressure;
    /**
     * cloudCover is a float here and goes through writeFloat, while WeatherDataCurrent keeps it as
     * an int.
     */
    private float cloudCover;
    /**
     * windBearing is an int here but a String in WeatherDataCurrent.
     */
    private int windBearing;
    private String icon;
    private String precipType;
    private String summaryShort;
    private float temperatureHigh;
    private float temperatureLow;
    private float apparentHigh;
    private float apparentLow;
    private float uvIndex;
    private String timezone;
    private long sunrise;
    private long sunset;
    private String moonPhaseName;
    private int moonPhase;

    public WeatherDataForecastItem() {
    }

    /**
     * Reads follow the write order exactly; temperature is the only double, so reading it with
     * readFloat would misalign all later fields.
     */
    protected WeatherDataForecastItem(Parcel in) {
        weatherCode = in.readInt();
        temperature = in.readDouble();
        summary = in.readString();
        time = in.readLong();
        windSpeed = in.readFloat();
        windGust = in.readFloat();
        precipIntensity = in.readFloat();
        precipProbability = in.readFloat();
        humidity = in.readFloat();
        dewPoint = in.readFloat();
        pressure = in.readFloat();
        cloudCover = in.readFloat();
        windBearing = in.readInt();
        icon = in.readString();
        precipType = in.readString();
        summaryShort = in.readString();
        temperatureHigh = in.readFloat();
        temperatureLow = in.readFloat();
        apparentHigh = in.readFloat();
        apparentLow = in.readFloat();
        uvIndex = in.readFloat();
        timezone = in.readString();
        sunrise = in.readLong();
        sunset = in.readLong();
        moonPhaseName = in.readString();
        moonPhase = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the constructor at the same position and
        // with the same type.
        dest.writeInt(weatherCode);
        dest.writeDouble(temperature);
        dest.writeString(summary);
        dest.writeLong(time);
        dest.writeFloat(windSpeed);
        dest.writeFloat(windGust);
        dest.writeFloat(precipIntensity);
        dest.writeFloat(precipProbability);
        dest.writeFloat(humidity);
        dest.writeFloat(dewPoint);
        dest.writeFloat(pressure);
        dest.writeFloat(cloudCover);
        dest.writeInt(windBearing);
        dest.writeString(icon);
        dest.writeString(precipType);
        dest.writeString(summaryShort);
        dest.writeFloat(temperatureHigh);
        dest.writeFloat(temperatureLow);
        dest.writeFloat(apparentHigh);
        dest.writeFloat(apparentLow);
        dest.writeFloat(uvIndex);
        dest.writeString(timezone);
        dest.writeLong(sunrise);
        dest.writeLong(sunset);
        dest.writeString(moonPhaseName);
        dest.writeInt(moonPhase);
    }

    /**
     * Parcel looks up CREATOR by name to rebuild entries and arrays of them.
     */
    public static final Creator<WeatherDataForecastItem> CREATOR = new Creator<WeatherDataForecastItem>() {
        @Override
        public WeatherDataForecastItem createFromParcel(Parcel in) {
            return new WeatherDataForecastItem(in);
        }

        @Override
        public WeatherDataForecastItem[] newArray(int size) {
            return new WeatherDataForecastItem[size];
        }
    };
}
