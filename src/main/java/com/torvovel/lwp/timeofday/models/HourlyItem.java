/*
 * Holds one hour of forecast data, mostly as preformatted strings plus timestamps and sunrise and
 * sunset times, and moves it through parcels. writeToParcel and the private Parcel constructor
 * list the same 23 fields in the same order. icon is a Drawable and is left out of the parcel, so
 * it is null after unparcelling. setDay stores a day name and derives a Monday-based dayIndex from
 * it.
 */
package com.torvovel.lwp.timeofday.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class HourlyItem implements Parcelable {
    public int index;

    public String key;
    public long timestamp;
    public String time;
    public String iconCode;
    public String temperature;
    private int humidityLevel;
    private int cloudCover;
    public String precipitation;
    public String windSpeed;
    public String windBearing;
    public String dayMonth;

    public boolean startsNewDate;
    public String summary;
    public String dateTitle;
    private String day;
    public int dayIndex;

    public Drawable icon;

    public int count;
    public int rank;

    public long sunrise;
    public long sunset;

    public String weekday;
    public String moonPhase;

    /**
     * Matching is exact and case-sensitive on English names: "Wednesday" gives 2 and "Sunday"
     * gives 6. Any other string leaves dayIndex as it was, and a null dayName throws
     * NullPointerException at the switch.
     */
    public final void setDay(String dayName) {
        day = dayName;

        switch (day) {
            case "Monday":
                dayIndex = 0;
                break;
            case "Tuesday":
                dayIndex = 1;
                break;
            case "Wednesday":
                dayIndex = 2;
                break;
            case "Thursday":
                dayIndex = 3;
                break;
            case "Friday":
                dayIndex = 4;
                break;
            case "Saturday":
                dayIndex = 5;
                break;
            case "Sunday":
                dayIndex = 6;
                break;
        }
    }

    public HourlyItem() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. rank comes before count in
     * both methods, which is the reverse of their declaration order, so a new field must go at the
     * same place in both.
     */
    private HourlyItem(Parcel in) {
        index = in.readInt();
        key = in.readString();
        timestamp = in.readLong();
        time = in.readString();
        iconCode = in.readString();
        temperature = in.readString();
        humidityLevel = in.readInt();
        cloudCover = in.readInt();
        precipitation = in.readString();
        windSpeed = in.readString();
        windBearing = in.readString();
        dayMonth = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        startsNewDate = in.readByte() != 0;
        summary = in.readString();
        dateTitle = in.readString();
        day = in.readString();
        dayIndex = in.readInt();
        sunrise = in.readLong();
        sunset = in.readLong();
        weekday = in.readString();
        moonPhase = in.readString();
        rank = in.readInt();
        count = in.readInt();
    }

    /**
     * Parcel looks up CREATOR by name to rebuild single items and arrays of them.
     */
    public static final Creator<HourlyItem> CREATOR = new Creator<HourlyItem>() {
        @Override
        public HourlyItem createFromParcel(Parcel in) {
            return new HourlyItem(in);
        }

        @Override
        public HourlyItem[] newArray(int size) {
            return new HourlyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(key);
        dest.writeLong(timestamp);
        dest.writeString(time);
        dest.writeString(iconCode);
        dest.writeString(temperature);
        dest.writeInt(humidityLevel);
        dest.writeInt(cloudCover);
        dest.writeString(precipitation);
        dest.writeString(windSpeed);
        dest.writeString(windBearing);
        dest.writeString(dayMonth);
        dest.writeByte((byte) (startsNewDate ? 1 : 0));
        dest.writeString(summary);
        dest.writeString(dateTitle);
        dest.writeString(day);
        dest.writeInt(dayIndex);
        dest.writeLong(sunrise);
        dest.writeLong(sunset);
        dest.writeString(weekday);
        dest.writeString(moonPhase);
        dest.writeInt(rank);
        dest.writeInt(count);
    }
}
