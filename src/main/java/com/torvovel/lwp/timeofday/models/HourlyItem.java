package com.torvovel.lwp.timeofday.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable hour entry. The icon Drawable is not written to the parcel, so a copy made from a
 * parcel has a null icon.
 */
public class HourlyItem implements Parcelable {
    public int index;

    public String time;
    public long timestamp;
    public String summary;
    public String precipType;
    public String precipIntensity;
    private int humidityLevel;
    private int cloudCover;
    public String units;
    public String windBearing;
    public String pressure;
    public String ozone;

    public boolean daytime;
    public String visibility;
    public String uvIndex;
    private String day;
    public int dayIndex;

    public Drawable icon;

    public int count;
    public int rank;

    public long sunrise;
    public long sunset;

    public String nextAction;
    public String moonPhase;

    /**
     * Maps the English weekday name to 0 for Monday through 6 for Sunday. Any other name leaves
     * dayIndex unchanged. A null name throws a NullPointerException, because a switch on a null
     * String does.
     */
    public final void setDay(String nextDay) {
        day = nextDay;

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
     * Reads must follow writeToParcel in the same order. rank comes before count there, which
     * differs from the order the fields are declared in.
     */
    private HourlyItem(Parcel in) {
        index = in.readInt();
        time = in.readString();
        timestamp = in.readLong();
        summary = in.readString();
        precipType = in.readString();
        precipIntensity = in.readString();
        humidityLevel = in.readInt();
        cloudCover = in.readInt();
        units = in.readString();
        windBearing = in.readString();
        pressure = in.readString();
        ozone = in.readString();
        // The boolean travels as one byte, where any value other than 0 means true.
        daytime = in.readByte() != 0;
        visibility = in.readString();
        uvIndex = in.readString();
        day = in.readString();
        dayIndex = in.readInt();
        sunrise = in.readLong();
        sunset = in.readLong();
        nextAction = in.readString();
        moonPhase = in.readString();
        rank = in.readInt();
        count = in.readInt();
    }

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

    /**
     * Every field written here needs a matching read at the same point in the Parcel constructor,
     * or every field after it is read wrong.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(time);
        dest.writeLong(timestamp);
        dest.writeString(summary);
        dest.writeString(precipType);
        dest.writeString(precipIntensity);
        dest.writeInt(humidityLevel);
        dest.writeInt(cloudCover);
        dest.writeString(units);
        dest.writeString(windBearing);
        dest.writeString(pressure);
        dest.writeString(ozone);
        dest.writeByte((byte) (daytime ? 1 : 0));
        dest.writeString(visibility);
        dest.writeString(uvIndex);
        dest.writeString(day);
        dest.writeInt(dayIndex);
        dest.writeLong(sunrise);
        dest.writeLong(sunset);
        dest.writeString(nextAction);
        dest.writeString(moonPhase);
        dest.writeInt(rank);
        dest.writeInt(count);
    }
}
