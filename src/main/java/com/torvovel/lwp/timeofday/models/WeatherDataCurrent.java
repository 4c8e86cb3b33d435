/*
 * Holds a full set of current conditions, from temperature and wind to precipitation, sun times,
 * alerts and station details, and passes it between components as a Parcelable. writeToParcel
 * writes 41 fields and the protected Parcel constructor reads them back in the same sequence and
 * with the same types. Every field is private and this class has no accessors, so the values move
 * only through the parcel.
 */
package com.torvovel.lwp.timeofday.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherDataCurrent implements Parcelable {

    private static final String TAG = WeatherDataCurrent.class.getSimpleName();

    private int weatherCode;
    private double temperature;
    private String summary;
    private long time;
    private double dewPoint;
    private double pressure;
    private int cloudCover;
    private String icon;
    /**
     * windBearing is a String, while windBearingDegrees holds the bearing as a float; each is
     * parcelled separately.
     */
    private String windBearing;
    private float windSpeed;
    private float windGust;
    private float precipIntensity;
    private float precipProbability;
    private float precipAccumulation;
    private float uvIndex;
    private float ozone;
    private float visibility;
    private float nearestStormDistance;
    private float nearestStormBearing;
    private float windBearingDegrees;
    private long expires;
    private float apparentLow;
    private long sunrise;
    private long sunset;
    private String timezone;
    private int moonPhase;
    private String precipType;
    private String precipTypeDetail;
    private String alerts;
    private String flags;
    private float temperatureMin;
    private String units;
    private String color;
    private String label;
    private String text;
    private String status;
    private String location;
    private String station;
    /**
     * latitude and longitude are floats here and go through writeFloat and readFloat, while
     * WeatherDataForecast keeps its coordinates as doubles.
     */
    private float latitude;
    private float longitude;
    private String name;

    public WeatherDataCurrent() {
    }

    /**
     * The read sequence follows the write, not the declarations: sunrise, timezone, sunset and
     * then expires, where the fields are declared as expires, apparentLow, sunrise, sunset,
     * timezone. If expires were read first, it would take sunrise's bytes and every later value
     * would shift.
     */
    protected WeatherDataCurrent(Parcel in) {
        weatherCode = in.readInt();
        temperature = in.readDouble();
        summary = in.readString();
        time = in.readLong();
        dewPoint = in.readDouble();
        pressure = in.readDouble();
        cloudCover = in.readInt();
        icon = in.readString();
        windBearing = in.readString();
        windSpeed = in.readFloat();
        windGust = in.readFloat();
        precipIntensity = in.readFloat();
        precipProbability = in.readFloat();
        precipAccumulation = in.readFloat();
        uvIndex = in.readFloat();
        ozone = in.readFloat();
        visibility = in.readFloat();
        nearestStormDistance = in.readFloat();
        nearestStormBearing = in.readFloat();
        windBearingDegrees = in.readFloat();
        apparentLow = in.readFloat();
        sunrise = in.readLong();
        timezone = in.readString();
        sunset = in.readLong();
        expires = in.readLong();
        moonPhase = in.readInt();
        precipType = in.readString();
        precipTypeDetail = in.readString();
        alerts = in.readString();
        flags = in.readString();
        temperatureMin = in.readFloat();
        units = in.readString();
        color = in.readString();
        label = in.readString();
        text = in.readString();
        status = in.readString();
        location = in.readString();
        station = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with a read of the same type at the same step; a double written here
        // and read back with readFloat would misalign every field after it.
        dest.writeInt(weatherCode);
        dest.writeDouble(temperature);
        dest.writeString(summary);
        dest.writeLong(time);
        dest.writeDouble(dewPoint);
        dest.writeDouble(pressure);
        dest.writeInt(cloudCover);
        dest.writeString(icon);
        dest.writeString(windBearing);
        dest.writeFloat(windSpeed);
        dest.writeFloat(windGust);
        dest.writeFloat(precipIntensity);
        dest.writeFloat(precipProbability);
        dest.writeFloat(precipAccumulation);
        dest.writeFloat(uvIndex);
        dest.writeFloat(ozone);
        dest.writeFloat(visibility);
        dest.writeFloat(nearestStormDistance);
        dest.writeFloat(nearestStormBearing);
        dest.writeFloat(windBearingDegrees);
        dest.writeFloat(apparentLow);
        dest.writeLong(sunrise);
        dest.writeString(timezone);
        dest.writeLong(sunset);
        dest.writeLong(expires);
        dest.writeInt(moonPhase);
        dest.writeString(precipType);
        dest.writeString(precipTypeDetail);
        dest.writeString(alerts);
        // The parameter named flags hides the field of the same name, so this.flags is needed to
        // reach the string field; a bare flags would refer to the int parcel flags.
        dest.writeString(this.flags);
        dest.writeFloat(temperatureMin);
        dest.writeString(units);
        dest.writeString(color);
        dest.writeString(label);
        dest.writeString(text);
        dest.writeString(status);
        dest.writeString(location);
        dest.writeString(station);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(name);
    }


    /**
     * Parcel looks up CREATOR by name to rebuild instances and arrays.
     */
    public static final Creator<WeatherDataCurrent> CREATOR = new Creator<WeatherDataCurrent>() {
        @Override
        public WeatherDataCurrent createFromParcel(Parcel in) {
            return new WeatherDataCurrent(in);
        }

        @Override
        public WeatherDataCurrent[] newArray(int size) {
            return new WeatherDataCurrent[size];
        }
    };

}
