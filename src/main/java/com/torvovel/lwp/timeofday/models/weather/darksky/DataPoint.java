/*
 * Holds one forecast data point whose values all arrive from JSON as strings; typed getters parse
 * them into Float, Long or String on each call. Several getters replace a missing value with "0"
 * (or "null" for precipitation type) and store it back in the field, so a later parcel carries the
 * replacement instead of null. Float getters without that guard throw NullPointerException on a
 * missing value and Long ones NumberFormatException, and every numeric getter throws
 * NumberFormatException on text that does not parse. The parcel carries pointValue first, then
 * every string field in one fixed order shared by the private constructor and writeToParcel.
 */
package com.torvovel.lwp.timeofday.models.weather.darksky;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataPoint implements Parcelable,Serializable {
  

	/**
	 * Gson keeps a JSON number's literal text in these String fields, e.g. 1509000000 becomes
	 * "1509000000", and the getters parse it later.
	 */
	@Expose
	@SerializedName(value = "time")
	public String time;
	@Expose
	@SerializedName(value = "summary")
	public String summary;
	@Expose
	@SerializedName(value = "icon")
	public String icon;
	
	@Expose
	@SerializedName(value = "sunsetTime")
	public String sunsetTime;
	@Expose
	@SerializedName(value = "sunriseTime")
	public String sunriseTime;
	@Expose
	@SerializedName(value = "moonPhase")
	public String moonPhase;
	@Expose
	@SerializedName(value = "nearestStormDistance")
	public String nearestStormDistance;
	@Expose
	@SerializedName(value = "nearestStormBearing")
	public String nearestStormBearing;
	/**
	 * The precipitation fields get guarded getters, so a point that has no precipitation data
	 * reads as 0.
	 */
	@Expose
	@SerializedName(value = "precipIntensity")
	public String precipIntensity;
	@Expose
	@SerializedName(value = "precipIntensityMax")
	public String precipIntensityMax;
	@Expose
	@SerializedName(value = "precipIntensityMaxTime")
	public String precipIntensityMaxTime;
	@Expose
	@SerializedName(value = "precipProbability")
	public String precipProbability;
	@Expose
	@SerializedName(value = "precipType")
	public String precipType;
	@Expose
	@SerializedName(value = "precipAccumulation")
	public String precipAccumulation;
	/**
	 * The temperature fields have unguarded getters, so a point without them throws when they are
	 * read.
	 */
	@Expose
	@SerializedName(value = "temperature")
	public String temperature;
	@Expose
	@SerializedName(value = "temperatureMin")
	public String temperatureMin;
	@Expose
	@SerializedName(value = "temperatureMinTime")
	public String temperatureMinTime;
	@Expose
	@SerializedName(value = "temperatureMax")
	public String temperatureMax;
	@Expose
	@SerializedName(value = "temperatureMaxTime")
	public String temperatureMaxTime;
	@Expose
	@SerializedName(value = "apparentTemperature")
	public String apparentTemperature;
	@Expose
	@SerializedName(value = "apparentTemperatureMin")
	public String apparentTemperatureMin;
	@Expose
	@SerializedName(value = "apparentTemperatureMinTime")
	public String apparentTemperatureMinTime;
	@Expose
	@SerializedName(value = "apparentTemperatureMax")
	public String apparentTemperatureMax;
	@Expose
	@SerializedName(value = "apparentTemperatureMaxTime")
	public String apparentTemperatureMaxTime;
	@Expose
	@SerializedName(value = "dewPoint")
	public String dewPoint;
	@Expose
	@SerializedName(value = "windSpeed")
	public String windSpeed;
	@Expose
	@SerializedName(value = "windBearing")
	public String windBearing;
	@Expose
	@SerializedName(value = "cloudCover")
	public String cloudCover;
	@Expose
	@SerializedName(value = "humidity")
	public String humidity;
	@Expose
	@SerializedName(value = "pressure")
	public String pressure;
	@Expose
	@SerializedName(value = "visibility")
	public String visibility;
	@Expose
	@SerializedName(value = "ozone")
	public String ozone;
	
	/**
	 * Neither mapped from JSON nor parcelled, so it comes back as 0 after a parcel round trip;
	 * Java serialization, as used by Forecast, does carry it.
	 */
	public int pointIndex;
	/**
	 * Not mapped from JSON; it is the first value in the parcel.
	 */
	public double pointValue;
	
	public DataPoint() {
	}

	/**
	 * Must read exactly in writeToParcel's order; all fields are strings, so a swap raises no
	 * error and silently puts values into the wrong fields.
	 */
	private DataPoint(Parcel in) {
		pointValue = in.readDouble();
		time = in.readString();
		summary = in.readString();
		icon = in.readString();
		sunsetTime = in.readString();
		sunriseTime = in.readString();
		moonPhase = in.readString();
		nearestStormDistance = in.readString();
		nearestStormBearing = in.readString();
		precipIntensity = in.readString();
		precipIntensityMax = in.readString();
		precipIntensityMaxTime = in.readString();
		precipProbability = in.readString();
		precipType = in.readString();
		precipAccumulation = in.readString();
		temperature = in.readString();
		temperatureMin = in.readString();
		temperatureMinTime = in.readString();
		temperatureMax = in.readString();
		temperatureMaxTime = in.readString();
		apparentTemperature = in.readString();
		apparentTemperatureMin = in.readString();
		apparentTemperatureMinTime = in.readString();
		apparentTemperatureMax = in.readString();
		apparentTemperatureMaxTime = in.readString();
		dewPoint = in.readString();
		windSpeed = in.readString();
		windBearing = in.readString();
		cloudCover = in.readString();
		humidity = in.readString();
		pressure = in.readString();
		visibility = in.readString();
		ozone = in.readString();
	}



	/**
	 * Unguarded: a missing pressure throws NullPointerException from Float.parseFloat.
	 */
	public final Float getPressure() {
		return Float.parseFloat(pressure);
	}

	public final Float getVisibility() {
		// Stores "0" back into the field, so a missing visibility returns 0.0 now and is parcelled
		// as "0" later.
		if(visibility == null)
			visibility = "0";
		return Float.parseFloat(visibility);
	}

	/**
	 * Unguarded: a missing ozone value throws NullPointerException.
	 */
	public final Float getOzone() {
		return Float.parseFloat(ozone);
	}

	/**
	 * Long.parseLong accepts whole numbers only. Text such as "15.0" or "1.5E9" throws
	 * NumberFormatException. A missing time, on a day the sun neither rises nor sets, becomes "0".
	 */
	public final Long getSunsetTime() {
		if(sunsetTime == null) sunsetTime = "0";
		return Long.parseLong(sunsetTime);
	}

	public final Long getSunriseTime() {
		// Same rule as sunset: a missing value becomes "0" and returns 0, and only whole-number
		// text parses.
		if(sunriseTime == null) sunriseTime = "0";
		return Long.parseLong(sunriseTime);
	}

	/**
	 * Unguarded: a missing moon phase throws NullPointerException.
	 */
	public final Float getMoonPhase() {
		return Float.parseFloat(moonPhase);
	}

	public final Float getNearestStormDistance() {
		// A missing distance is stored as "0" and read as 0.0, the same value as a storm at zero
		// distance.
		if(this.nearestStormDistance == null) this.nearestStormDistance = "0";
		return Float.parseFloat(nearestStormDistance);
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public final Float getNearestStormBearing() {
		// A missing bearing becomes "0" and reads as 0.0.
		if(this.nearestStormBearing == null) nearestStormBearing = "0";
		return Float.parseFloat(nearestStormBearing);
	}

	public final Float getPrecipIntensity() {
		// A missing intensity becomes "0", so the method returns 0.0 rather than throwing.
		if(precipIntensity == null) precipIntensity = "0";
		return Float.parseFloat(precipIntensity);
	}

	public final Float getPrecipIntensityMax() {
		// A missing maximum becomes "0" and reads as 0.0.
		if(precipIntensityMax == null) precipIntensityMax = "0";
		return Float.parseFloat(precipIntensityMax);
	}

	public final Long getPrecipIntensityMaxTime() {
		// A missing time becomes "0"; text with a fraction or exponent, such as "1.5E9", throws
		// NumberFormatException.
		if(precipIntensityMaxTime == null) precipIntensityMaxTime = "0";
		return Long.parseLong(precipIntensityMaxTime);
	}

	public final Float getPrecipProbability() {
		// A missing probability becomes "0", so it reads as 0.0.
		if(precipProbability == null) precipProbability = "0";
		return Float.parseFloat(precipProbability);
	}

	public final String getPrecipType() {
		// Stores and returns the four-letter text "null", not a null reference, so callers must
		// compare with equals instead of testing for null.
		if(precipType == null) precipType = "null";
		return precipType;
	}

	/**
	 * Snow has no field of its own: it is the precipitation intensity of a point whose type is snow.
	 */
	public final Float getSnowIntensity() {
		// Callers must check getPrecipType for snow themselves; like getPrecipIntensity, it fills
		// a missing value with "0".
		return getPrecipIntensity();
	}

	public final Float getPrecipAccumulation() {
		// A missing accumulation becomes "0" and reads as 0.0.
		if(precipAccumulation == null) precipAccumulation = "0";
		return Float.parseFloat(precipAccumulation);
	}

	public final Float getTemperature() {
		// Unguarded: a missing temperature throws NullPointerException from Float.parseFloat.
		return Float.parseFloat(temperature);
	}

	public final Float getTemperatureMin() {
		return Float.parseFloat(temperatureMin);
	}

	public final Long getTemperatureMinTime() {
		// Unguarded: a missing time reaches Long.parseLong as null, which throws
		// NumberFormatException.
		return Long.parseLong(temperatureMinTime);
	}

	public final Float getTemperatureMax() {
		return Float.parseFloat(temperatureMax);
	}

	public final Long getTemperatureMaxTime() {
		// Same as the other time getters: only whole-number text parses, and null throws
		// NumberFormatException.
		return Long.parseLong(temperatureMaxTime);
	}

	public final Float getApparentTemperature() {
		// The apparent temperature getters and their time getters follow the same unguarded rules
		// as the plain temperature ones.
		return Float.parseFloat(apparentTemperature);
	}

	public final Float getApparentTemperatureMin() {
		return Float.parseFloat(apparentTemperatureMin);
	}

	public final Long getApparentTemperatureMinTime() {
		return Long.parseLong(apparentTemperatureMinTime);
	}

	public final Float getApparentTemperatureMax() {
		return Float.parseFloat(apparentTemperatureMax);
	}

	public final Long getApparentTemperatureMaxTime() {
		return Long.parseLong(apparentTemperatureMaxTime);
	}

	public final Float getDewPoint() {
		// The dew point, wind and cloud cover getters are unguarded, so a missing value throws
		// NullPointerException.
		return Float.parseFloat(dewPoint);
	}

	public final Float getWindSpeed() {
		return Float.parseFloat(windSpeed);
	}

	public final Float getWindBearing() {
		return Float.parseFloat(windBearing);
	}

	public final Float getCloudCover() {
		return Float.parseFloat(cloudCover);
	}

	public final Float getHumidity() {
		// A missing humidity becomes "0" and reads as 0.0.
		if(humidity == null) humidity = "0";
		return Float.parseFloat(humidity);
	}

	/**
	 * Writes pointValue and then each string in the constructor's order; pointIndex is left out.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(pointValue);
		dest.writeString(time);
		dest.writeString(summary);
		dest.writeString(icon);
		dest.writeString(sunsetTime);
		dest.writeString(sunriseTime);
		dest.writeString(moonPhase);
		dest.writeString(nearestStormDistance);
		dest.writeString(nearestStormBearing);
		dest.writeString(precipIntensity);
		dest.writeString(precipIntensityMax);
		dest.writeString(precipIntensityMaxTime);
		dest.writeString(precipProbability);
		// This writes "null" text if getPrecipType ran first, or a null string otherwise.
		dest.writeString(precipType);
		dest.writeString(precipAccumulation);
		dest.writeString(temperature);
		dest.writeString(temperatureMin);
		dest.writeString(temperatureMinTime);
		dest.writeString(temperatureMax);
		dest.writeString(temperatureMaxTime);
		dest.writeString(apparentTemperature);
		dest.writeString(apparentTemperatureMin);
		dest.writeString(apparentTemperatureMinTime);
		dest.writeString(apparentTemperatureMax);
		dest.writeString(apparentTemperatureMaxTime);
		dest.writeString(dewPoint);
		dest.writeString(windSpeed);
		dest.writeString(windBearing);
		dest.writeString(cloudCover);
		dest.writeString(humidity);
		dest.writeString(pressure);
		dest.writeString(visibility);
		dest.writeString(ozone);
	}

	/**
	 * Android uses this to rebuild points, including every item of a DataBlock list written with
	 * writeTypedList.
	 */
	public static final Creator<DataPoint> CREATOR = new Creator<DataPoint>() {
		@Override
		public DataPoint createFromParcel(Parcel in) {
			return new DataPoint(in);
		}

		@Override
		public DataPoint[] newArray(int size) {
			return new DataPoint[size];
		}
	};
}
