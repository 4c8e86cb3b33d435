/*
 * Holds a group of forecast data points with a summary and icon; Gson fills it from JSON, and it
 * crosses Android parcels with each point written by the point's own Parcelable code.
 */
package com.torvovel.lwp.timeofday.models.weather.darksky;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DataBlock implements Parcelable,Serializable {
	@Expose
	@SerializedName(value = "summary")
	public String summary;

	@Expose
	@SerializedName(value = "icon")
	public String icon;

	@Expose
	@SerializedName(value = "data")
	public ArrayList<DataPoint> data;

	/**
	 * Not mapped from JSON, but parcelled ahead of the other fields.
	 */
	public double blockValue;

	public DataBlock() {
	}

	/**
	 * Must read in writeToParcel's order; the list is rebuilt through DataPoint.CREATOR, so it
	 * depends on DataPoint's own read and write order matching.
	 */
	protected DataBlock(Parcel in) {
		blockValue = in.readDouble();
		summary = in.readString();
		icon = in.readString();
		data = in.createTypedArrayList(DataPoint.CREATOR);
	}

	public static final Creator<DataBlock> CREATOR = new Creator<DataBlock>() {
		@Override
		public DataBlock createFromParcel(Parcel in) {
			return new DataBlock(in);
		}

		@Override
		public DataBlock[] newArray(int size) {
			return new DataBlock[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(blockValue);
		dest.writeString(summary);
		dest.writeString(icon);
		// Writes a length and then each point through its writeToParcel; a null list is written as
		// a marker that createTypedArrayList turns back into null.
		dest.writeTypedList(data);
	}
}
