/*
 * Holds the response's flags block: source and station lists, a unit name and license and
 * availability strings. Gson fills them by their hyphenated JSON keys, and the block is carried
 * across Android parcels. Every JSON-mapped field is private and the class has no accessors, so
 * flagValue is the only field other classes can read directly.
 */
package com.torvovel.lwp.timeofday.models.weather.darksky;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Flags implements Parcelable,Serializable {
	/**
	 * SerializedName is required here because keys such as "darksky-unavailable" contain hyphens
	 * and cannot be Java field names.
	 */
	@Expose
	@SerializedName(value = "darksky-unavailable")
	private String darkskyUnavailable;
	@Expose
	@SerializedName(value = "darksky-stations")
	private ArrayList<String> darkskyStations;
	@Expose
	@SerializedName(value = "datapoint-stations")
	private ArrayList<String> datapointStations;
	@Expose
	@SerializedName(value = "isd-stations")
	private ArrayList<String> isdStations;
	@Expose
	@SerializedName(value = "lamp-stations")
	private ArrayList<String> lampStations;
	@Expose
	@SerializedName(value = "madis-stations")
	private ArrayList<String> madisStations;
	@Expose
	@SerializedName(value = "metar-stations")
	private ArrayList<String> metarStations;
	@Expose
	@SerializedName(value = "metno-license")
	private String metnoLicense;
	@Expose
	@SerializedName(value = "sources")
	private ArrayList<String> sources;
	@Expose
	@SerializedName(value = "units")
	private String units;
	
	/**
	 * Not mapped from JSON; it is the first value in the parcel.
	 */
	public double flagValue;
	
	public Flags(){}
	
	/**
	 * Reads in writeToParcel's order; createStringArrayList returns null for a list that was null
	 * when writeStringList wrote it.
	 */
	protected Flags(Parcel in) {
		flagValue = in.readDouble();
		darkskyUnavailable = in.readString();
		darkskyStations = in.createStringArrayList();
		datapointStations = in.createStringArrayList();
		isdStations = in.createStringArrayList();
		lampStations = in.createStringArrayList();
		madisStations = in.createStringArrayList();
		metarStations = in.createStringArrayList();
		metnoLicense = in.readString();
		sources = in.createStringArrayList();
		units = in.readString();
	}
	
	public static final Creator<Flags> CREATOR = new Creator<Flags>() {
		@Override
		public Flags createFromParcel(Parcel in) {
			return new Flags(in);
		}
		
		@Override
		public Flags[] newArray(int size) {
			return new Flags[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(flagValue);
		dest.writeString(darkskyUnavailable);
		// Each list is written as a count followed by its strings, and a null list is written as a
		// marker.
		dest.writeStringList(darkskyStations);
		dest.writeStringList(datapointStations);
		dest.writeStringList(isdStations);
		dest.writeStringList(lampStations);
		dest.writeStringList(madisStations);
		dest.writeStringList(metarStations);
		dest.writeString(metnoLicense);
		dest.writeStringList(sources);
		dest.writeString(units);
	}
}
