/*
 * Holds one weather alert, which Gson fills from JSON and Android passes between components as a
 * Parcelable; the parcel carries alertValue before the JSON fields.
 */
package com.torvovel.lwp.timeofday.models.weather.darksky;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Alert implements Parcelable,Serializable {
	@Expose
	@SerializedName(value = "title")
	private String title;
	@Expose
	@SerializedName(value = "expires")
	private long expires;
	@Expose
	@SerializedName(value = "description")
	private String description;
	@Expose
	@SerializedName(value = "uri")
	private String uri;
	
	/**
	 * Not mapped from JSON, but still written to and read back from the parcel.
	 */
	public double alertValue;
	
	public Alert(){}
	
	/**
	 * Reads value, title, description, expiry, uri, which is the order writeToParcel writes them,
	 * not their declaration order; any change must be made in both.
	 */
	protected Alert(Parcel in) {
		alertValue = in.readDouble();
		title = in.readString();
		description = in.readString();
		expires = in.readLong();
		uri = in.readString();
	}
	
	public static final Creator<Alert> CREATOR = new Creator<Alert>() {
		@Override
		public Alert createFromParcel(Parcel in) {
			return new Alert(in);
		}
		
		@Override
		public Alert[] newArray(int size) {
			return new Alert[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(alertValue);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeLong(expires);
		dest.writeString(uri);
	}

}
