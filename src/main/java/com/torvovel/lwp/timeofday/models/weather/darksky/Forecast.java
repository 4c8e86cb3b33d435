/*
 * Top-level forecast response: Gson fills coordinates, timezone, offset, an id, the current data
 * point, the minutely, hourly and daily blocks, alerts and flags. The parcel holds the plain
 * values first and then the nested objects. DataPoint, DataBlock and Flags go through Java
 * serialization rather than their own Parcelable code, while alerts go as a list of Parcelables.
 * The private constructor and writeToParcel must keep the same order.
 */
package com.torvovel.lwp.timeofday.models.weather.darksky;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Forecast implements Parcelable,Serializable {

	@Expose
	@SerializedName(value = "latitude")
	public String latitude;
	@Expose
	@SerializedName(value = "longitude")
	public String longitude;
	@Expose
	@SerializedName(value = "timezone")
	public String timezone;
	
	/**
	 * Kept as text, with the JSON number's literal form.
	 */
	@Expose
	@SerializedName(value = "offset")
	public String offset; //string
	
	/**
	 * forecastValue, generatedTime, locationName and country are not read from JSON but are still
	 * parcelled.
	 */
	public double 	forecastValue;
	/**
	 * Filled from the JSON key "id"; it is the first value in the parcel.
	 */
	@Expose
	@SerializedName(value = "id")
	public int 		forecastId;
	public long 	generatedTime;
	@Expose
	@SerializedName(value = "currently")
	public DataPoint 		currently;
	/**
	 * Private and without an accessor, so it is reachable only through parcelling and
	 * serialization inside this class.
	 */
	@Expose
	@SerializedName(value = "minutely")
	private DataBlock minutely;
	@Expose
	@SerializedName(value = "hourly")
	public DataBlock 		hourly;
	@Expose
	@SerializedName(value = "daily")
	public DataBlock 		daily;
	@Expose
	@SerializedName(value = "alerts")
	public ArrayList<Alert> alerts;
	@Expose
	@SerializedName(value = "flags")
	public Flags 			flags;
	
	public String locationName;
	public String country;
	
	public Forecast() {
	}
	
	/**
	 * Reads in writeToParcel's order: id, value, names, coordinates, time, timezone, offset, then
	 * the nested objects.
	 */
	protected Forecast(Parcel in) {
		forecastId = in.readInt();
		forecastValue = in.readDouble();
		locationName = in.readString();
		country = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		generatedTime = in.readLong();
		timezone = in.readString();
		offset = in.readString();
		// Java serialization writes every non-transient field of the nested objects, so
		// DataPoint.pointIndex survives here even though DataPoint's own Parcelable code drops it.
		currently = (DataPoint) in.readSerializable();
		minutely = (DataBlock) in.readSerializable();
		hourly = (DataBlock) in.readSerializable();
		daily = (DataBlock) in.readSerializable();
		// readList appends to the list given, so it must exist first; a null list written by
		// writeList reads back as an empty list, not null.
		alerts = new ArrayList<>();
		// The Alert class loader lets the parcel find Alert.CREATOR for each item.
		in.readList(alerts, Alert.class.getClassLoader());
		flags = (Flags) in.readSerializable();
	}
	
	public static final Creator<Forecast> CREATOR = new Creator<Forecast>() {
		@Override
		public Forecast createFromParcel(Parcel in) {
			return new Forecast(in);
		}
		
		@Override
		public Forecast[] newArray(int size) {
			return new Forecast[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(forecastId);
		dest.writeDouble(forecastValue);
		dest.writeString(locationName);
		dest.writeString(country);
		
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeLong(generatedTime);
		dest.writeString(timezone);
		dest.writeString((offset));
		// Each nested object must stay Serializable, along with everything it holds, or
		// writeSerializable fails.
		dest.writeSerializable(currently);
		dest.writeSerializable((minutely));
		dest.writeSerializable(hourly);
		dest.writeSerializable(daily);
		// writeList writes each Alert through its Parcelable code.
		dest.writeList(alerts);
		// "this." is needed because the int parameter named flags hides the field.
		dest.writeSerializable(this.flags);
	}
}
