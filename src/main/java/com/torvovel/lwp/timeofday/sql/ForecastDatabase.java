/*
 * Stores weather forecasts in six SQLite tables and rebuilds them into Forecast objects, using
 * handles obtained from one SQLiteDatabaseHelper. saveForecast writes one forecast_table row and
 * one row each in currently_table, hourly_table and daily_table. It also writes one item row per
 * hourly and daily DataPoint, and every one of these rows is tagged with the forecast's
 * forecastValue as _key. Reading goes the other way: a forecast_table row is picked by _id, or by
 * being within 3 of given coordinates, and its column 1 value is then the _key for loadCurrently,
 * loadHourly and loadDaily. Every method reassigns the public database field, and all cursor reads
 * rely on column positions rather than names.
 */
package com.torvovel.lwp.timeofday.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import com.torvovel.lwp.timeofday.models.weather.darksky.DataBlock;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.util.GeoUtils;
import com.torvovel.lwp.timeofday.database.CurrentlyTable;
import com.torvovel.lwp.timeofday.database.DailyItemTable;
import com.torvovel.lwp.timeofday.database.DailyTable;
import com.torvovel.lwp.timeofday.database.ForecastTable;
import com.torvovel.lwp.timeofday.database.HourlyItemTable;
import com.torvovel.lwp.timeofday.database.HourlyTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ForecastDatabase class handles all actions to SQLite forecast database
 */
public class ForecastDatabase {
	private static final String TAG = ForecastDatabase.class.getSimpleName();

	/**
	 * Every read method reassigns this field, and so does saveForecast with a writable handle.
	 */
	public SQLiteDatabase database;
	/**
	 * Every database handle used here comes from this helper; it is built once in the constructor,
	 * and each method asks it afresh for a readable or writable handle.
	 */
	public final SQLiteDatabaseHelper dbHelper;

	/**
	 * Constructor
	 * 
	 * @param context The context
	 */
	public ForecastDatabase(Context context) {
		// Only the helper is created here; no table is queried until a method is called.
		this.dbHelper = new SQLiteDatabaseHelper(context);
	}

	/**
	 * Loads daily datablock from database with given key
	 * @param dbKey The key
	 * @return Datablock
	 */
	private DataBlock loadDaily(double dbKey) {
		
		// Reads the block header first and its items second, both filtered by the same _key, which
		// is bound as the text form of the double from String.valueOf.
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(
                "daily_table",
                DailyTable.columns, 
                "_key=?", 
                new String[] {String.valueOf(dbKey)}, 
                null, 
                null, 
                null, 
                null);

		// The DataBlock is created before the header read so that a missing header still yields a
		// non-null block.
		DataBlock daily = new DataBlock();
		if (cursor != null) {
			try { 
				// moveToFirst is not checked. When no header row has the key, the first getDouble
				// throws CursorIndexOutOfBoundsException, and the catch leaves the header fields
				// at their defaults. With several rows for the key, only the first is read.
				cursor.moveToFirst();

				// Column 1 feeds blockValue, column 2 icon and column 3 summary, so these
				// positions must follow the order of DailyTable.columns.
				daily.blockValue	= cursor.getDouble(1);
				daily.summary		= cursor.getString(3);
				daily.icon			= cursor.getString(2);
				
				cursor.close();					
			} catch (CursorIndexOutOfBoundsException e) {
				cursor.close();
			}
		}
		
		ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();
		// The item query runs even when the header was missing, so items can load without a
		// header. No ORDER BY is given, so the list follows whatever order SQLite returns.
		try {
			cursor = database.query(
		            "daily_item_table",
		            DailyItemTable.columns, 
		            "_key=?", 
		            new String[] {String.valueOf(dbKey)}, 
		            null, 
		            null, 
		            null, 
		            null);
			if (cursor != null) {
				
				if (cursor.moveToFirst()) {
					do {
						DataPoint dp = new DataPoint();
						
						// Positions 0 to 29 must follow DailyItemTable.columns. Numeric columns
						// are turned into strings with String.valueOf, so a stored cloud cover of
						// 0.25 arrives as "0.25" and a time as its decimal long.
						dp.pointIndex					= cursor.getInt(0);
						dp.pointValue					= cursor.getDouble(1);
						dp.apparentTemperatureMax		= String.valueOf(cursor.getFloat(2));
						dp.apparentTemperatureMaxTime	= String.valueOf(cursor.getLong(3));
						dp.apparentTemperatureMin		= String.valueOf(cursor.getFloat(4));
						dp.apparentTemperatureMinTime	= String.valueOf(cursor.getLong(5));
						dp.cloudCover					= String.valueOf(cursor.getFloat(6));
						dp.dewPoint						= String.valueOf(cursor.getFloat(7));
						dp.humidity						= String.valueOf(cursor.getFloat(8));
						dp.icon							= cursor.getString(9);
						dp.moonPhase					= String.valueOf(cursor.getFloat(10));
						dp.ozone						= String.valueOf(cursor.getFloat(11));
						dp.precipAccumulation			= String.valueOf(cursor.getFloat(12));
						dp.precipIntensity				= String.valueOf(cursor.getFloat(13));
						dp.precipIntensityMax			= String.valueOf(cursor.getFloat(14));
						dp.precipIntensityMaxTime		= String.valueOf(cursor.getLong(15));
						dp.precipProbability			= String.valueOf(cursor.getFloat(16));
						dp.precipType					= cursor.getString(17);
						dp.pressure						= String.valueOf(cursor.getFloat(18));
						dp.summary						= cursor.getString(19);
						dp.sunriseTime					= String.valueOf(cursor.getLong(20));
						dp.sunsetTime					= String.valueOf(cursor.getLong(21));
						dp.temperatureMax				= String.valueOf(cursor.getFloat(22));
						dp.temperatureMaxTime			= String.valueOf(cursor.getLong(23));
						dp.temperatureMin				= String.valueOf(cursor.getFloat(24));
						dp.temperatureMinTime			= String.valueOf(cursor.getLong(25));
						dp.time							= String.valueOf(cursor.getLong(26));
						dp.visibility					= String.valueOf(cursor.getFloat(27));
						dp.windBearing					= String.valueOf(cursor.getFloat(28));
						dp.windSpeed					= String.valueOf(cursor.getFloat(29));
						
						dataPoints.add(dp);		
					} while (cursor.moveToNext()); 
				}	
				cursor.close();
			}
		} catch(CursorIndexOutOfBoundsException e) {			
		}
		
		// An empty result leaves data as an empty list, never null.
		daily.data = dataPoints;
		return daily;
	}

	/**
	 * Loads hourly datablock from database with given key
	 * @param dbKey The key
	 * @return Datablock
	 */
	private DataBlock loadHourly(double dbKey) {
		
		// Same two-step read as loadDaily, against hourly_table and hourly_item_table and relying
		// on the column orders of HourlyTable and HourlyItemTable.
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(
                "hourly_table",
                HourlyTable.columns, 
                "_key=?", 
                new String[] {String.valueOf(dbKey)}, 
                null, 
                null, 
                null, 
                null);

		DataBlock hourly = new DataBlock();
		if (cursor != null) {
			try { 
				// moveToFirst is unchecked here too. A missing header row ends in the caught
				// CursorIndexOutOfBoundsException and leaves blockValue, summary and icon at their
				// defaults.
				cursor.moveToFirst();

				hourly.blockValue	= cursor.getDouble(1);
				hourly.summary		= cursor.getString(3);
				hourly.icon			= cursor.getString(2);
				
				cursor.close();					
			} catch (CursorIndexOutOfBoundsException e) { 
				cursor.close();
			}
		}
		
		ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();
		try {
			// As in loadDaily, items are read even when the header row is absent, and the list is
			// empty rather than null when no row matches.
			cursor = database.query(
		            "hourly_item_table",
		            HourlyItemTable.columns, 
		            "_key=?", 
		            new String[] {String.valueOf(dbKey)}, 
		            null, 
		            null, 
		            null, 
		            null);
			if (cursor != null) {
				
				if (cursor.moveToFirst()) {
					do {
						DataPoint dp = new DataPoint();
						
						// Positions 0 to 18 must follow HourlyItemTable.columns. Hourly items
						// carry a single temperature and apparentTemperature instead of the daily
						// minimum and maximum fields.
						dp.pointIndex					= cursor.getInt(0);
						dp.pointValue					= cursor.getDouble(1);
						dp.apparentTemperature			= String.valueOf(cursor.getFloat(2));
						dp.cloudCover					= String.valueOf(cursor.getFloat(3));
						dp.dewPoint						= String.valueOf(cursor.getFloat(4));
						dp.humidity						= String.valueOf(cursor.getFloat(5));
						dp.icon							= cursor.getString(6);
						dp.ozone						= String.valueOf(cursor.getFloat(7));
						dp.precipAccumulation			= String.valueOf(cursor.getFloat(8));
						dp.precipIntensity				= String.valueOf(cursor.getFloat(9));
						dp.precipProbability			= String.valueOf(cursor.getFloat(10));
						dp.precipType					= cursor.getString(11);
						dp.pressure						= String.valueOf(cursor.getFloat(12));
						dp.summary						= cursor.getString(13);
						dp.temperature					= String.valueOf(cursor.getFloat(14));
						dp.time							= String.valueOf(cursor.getLong(15));
						dp.visibility					= String.valueOf(cursor.getFloat(16));
						dp.windBearing					= String.valueOf(cursor.getFloat(17));
						dp.windSpeed					= String.valueOf(cursor.getFloat(18));
						
						dataPoints.add(dp);		
					} while (cursor.moveToNext()); 
				}	
				cursor.close();
			}
		} catch(CursorIndexOutOfBoundsException e) {			
		}
		
		hourly.data = dataPoints;
		return hourly;
	}

	/**
	 * Loads currently datapoint from database with given key
	 * @param dbKey The key
	 * @return Datapoint
	 */
	private DataPoint loadCurrently(double dbKey) {
				
		// Reads a single row. When none has the key, the first getter throws inside the try and a
		// DataPoint with default fields is returned. Positions 0 to 19 must follow
		// CurrentlyTable.columns.
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(
                "currently_table",
                CurrentlyTable.columns, 
                "_key=?", 
                new String[] {String.valueOf(dbKey)}, 
                null, 
                null, 
                null, 
                null);
		
		DataPoint currently = new DataPoint();
		if (cursor != null) {
			try {
				cursor.moveToFirst();

				currently.pointIndex			= cursor.getInt(0);
				currently.pointValue			= cursor.getDouble(1);
				currently.apparentTemperature	= String.valueOf(cursor.getFloat(2));
				currently.cloudCover			= String.valueOf(cursor.getFloat(3));
				currently.dewPoint				= String.valueOf(cursor.getFloat(4));
				currently.humidity				= String.valueOf(cursor.getFloat(5));
				currently.icon					= cursor.getString(6);
				currently.nearestStormBearing	= String.valueOf(cursor.getFloat(7));
				currently.nearestStormDistance	= String.valueOf(cursor.getFloat(8));
				currently.ozone					= String.valueOf(cursor.getFloat(9));
				currently.precipIntensity		= String.valueOf(cursor.getFloat(10));
				currently.precipProbability		= String.valueOf(cursor.getFloat(11));
				currently.precipType			= cursor.getString(12);
				currently.pressure				= String.valueOf(cursor.getFloat(13));
				currently.summary				= cursor.getString(14);
				currently.temperature			= String.valueOf(cursor.getFloat(15));
				currently.time					= String.valueOf(cursor.getLong(16));
				currently.visibility			= String.valueOf(cursor.getFloat(17));
				currently.windBearing			= String.valueOf(cursor.getFloat(18));
				currently.windSpeed				= String.valueOf(cursor.getFloat(19));
				
				cursor.close();
			} catch (CursorIndexOutOfBoundsException e) {
				cursor.close();
			}
		}
						
		return currently;
	}
	
	/**
	 * Counts forecasts saved in database
	 * @return Number of forecasts
	 */
	public final int countForecasts() {
		// getCount on the full SELECT * result gives the number of forecast_table rows, 0 for an
		// empty table.
		database = dbHelper.getReadableDatabase();
		String query = "SELECT * FROM forecast_table";
		Cursor cursor = database.rawQuery(query, null);
	
		int forecasts = cursor.getCount();
		cursor.close();
		
		return forecasts;
	}
	
	/**
	 * Finds a daily datapoint for target epoch day
	 * @param epochDay Epoch time on target day
	 * @return Datapoint for day
	 */
	public final DataPoint findDailyItemByDate(long epochDay) {

		database = dbHelper.getReadableDatabase();
		// The scan covers the items of every saved forecast. Those of the forecast whose current
		// time is epochDay, as callers pass it, come first, and the latest saved first.
		String query = "SELECT * FROM daily_item_table"
				+ " ORDER BY _key IN (SELECT _key FROM currently_table WHERE time = ?) DESC, _id DESC";
		// The single placeholder feeds the subquery, where epochDay must equal
		// currently_table.time exactly. The loop below only compares calendar days.
		Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(epochDay)});
		
		DataPoint dp = new DataPoint();
		if (cursor != null) { 
			if (cursor.moveToFirst()) {
				do {
					// Column 26 is the item time, the same position loadDaily maps to dp.time.
					long time = cursor.getLong(26);
	
					Date in = new Date(epochDay);
					Date out = new Date(time);
					// Pattern "yyyyDDD" is the year and the day of year, so 1 February 2024 formats
					// as "2024032". Only that number is compared, and both times are read as
					// milliseconds in the default time zone.
					SimpleDateFormat sdf =  new SimpleDateFormat("yyyyDDD", Locale.getDefault());
					
					int inDay = Integer.parseInt(sdf.format(in));
					int outDay = Integer.parseInt(sdf.format(out));
					
					// The first matching row in that order wins. With no match, the blank
					// DataPoint created above is returned.
					if (inDay == outDay) {
						// This copy mirrors loadDaily's item mapping column for column, so a
						// change to DailyItemTable.columns must be made in both places.
						dp.pointIndex					= cursor.getInt(0);
						dp.pointValue					= cursor.getDouble(1);
						dp.apparentTemperatureMax		= String.valueOf(cursor.getFloat(2));
						dp.apparentTemperatureMaxTime	= String.valueOf(cursor.getLong(3));
						dp.apparentTemperatureMin		= String.valueOf(cursor.getFloat(4));
						dp.apparentTemperatureMinTime	= String.valueOf(cursor.getLong(5));
						dp.cloudCover					= String.valueOf(cursor.getFloat(6));
						dp.dewPoint						= String.valueOf(cursor.getFloat(7));
						dp.humidity						= String.valueOf(cursor.getFloat(8));
						dp.icon							= cursor.getString(9);
						dp.moonPhase					= String.valueOf(cursor.getFloat(10));
						dp.ozone						= String.valueOf(cursor.getFloat(11));
						dp.precipAccumulation			= String.valueOf(cursor.getFloat(12));
						dp.precipIntensity				= String.valueOf(cursor.getFloat(13));
						dp.precipIntensityMax			= String.valueOf(cursor.getFloat(14));
						dp.precipIntensityMaxTime		= String.valueOf(cursor.getLong(15));
						dp.precipProbability			= String.valueOf(cursor.getFloat(16));
						dp.precipType					= cursor.getString(17);
						dp.pressure						= String.valueOf(cursor.getFloat(18));
						dp.summary						= cursor.getString(19);
						dp.sunriseTime					= String.valueOf(cursor.getLong(20));
						dp.sunsetTime					= String.valueOf(cursor.getLong(21));
						dp.temperatureMax				= String.valueOf(cursor.getFloat(22));
						dp.temperatureMaxTime			= String.valueOf(cursor.getLong(23));
						dp.temperatureMin				= String.valueOf(cursor.getFloat(24));
						dp.temperatureMinTime			= String.valueOf(cursor.getLong(25));
						dp.time							= String.valueOf(cursor.getLong(26));
						dp.visibility					= String.valueOf(cursor.getFloat(27));
						dp.windBearing					= String.valueOf(cursor.getFloat(28));
						dp.windSpeed					= String.valueOf(cursor.getFloat(29));
					
						break;
					}
				} while (cursor.moveToNext());
			}
			// The cursor is closed whether the loop ended by a match or by running out of rows.
			cursor.close();
		}			
		return dp;		
	}		
	
	/**
	 * Loads forecast object from database with given ID
	 * @param forecastId ID of forecast
	 * @return Forecast object
	 */
	public final Forecast loadForecastById(int forecastId) {

		// Looks up the row by _id, then hands its column 1 value to the three loaders as the
		// shared _key.
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(
	            "forecast_table",
	            ForecastTable.columns, 
	            "_id=?", 
	            new String[] {String.valueOf(forecastId)}, 
	            null, 
	            null, 
	            null, 
	            null);

		Forecast fc = new Forecast();
		if (cursor != null) {
			try { 
				// An unknown forecastId makes the first getter throw, which is caught. fc then
				// keeps its default fields, and the loaders run with whatever forecastValue holds
				// by default.
				cursor.moveToFirst();
				
				fc.forecastId	= cursor.getInt(0);
				fc.forecastValue    = cursor.getDouble(1);
				fc.locationName  = cursor.getString(2);
	    		fc.country     = cursor.getString(3);
	    		// Latitude, longitude and offset are kept as strings; saveForecast parses them
	    		// back with Double.parseDouble.
	    		fc.latitude     = String.valueOf(cursor.getDouble(4));
	    		fc.longitude    = String.valueOf(cursor.getDouble(5));
	    		fc.generatedTime= cursor.getLong(6);
	    		fc.timezone     = cursor.getString(7);
	    		fc.offset       = String.valueOf(cursor.getFloat(8));	
				
				cursor.close();					
			} catch (CursorIndexOutOfBoundsException e) { 
				cursor.close();
			}
		}

		// Each loader opens its own cursor, closes it and reassigns database, and none depends on
		// another's result, so their order does not change the returned Forecast.
		double dbKey = fc.forecastValue;
		fc.currently = loadCurrently(dbKey);
		fc.hourly = loadHourly(dbKey);
		fc.daily = loadDaily(dbKey);
	    	    		
		return fc;
	}
	
	/**
	 * Saves forecast object to database
	 * @param forecast Forecast object
	 */
	public final void saveForecast(Forecast forecast) {
	
		// No transaction wraps the inserts, so each stands on its own. The forecast_table row goes
		// in first, so an exception in a later step leaves it and any rows already written in
		// place. insert reports a failed row by returning -1 rather than throwing.
		database = dbHelper.getWritableDatabase();
		ContentValues forecastValues = new ContentValues();
		
		// Every child row below is tagged with this same key. Nothing here removes earlier rows,
		// so saving a key already present adds a second set of rows, and loadDaily and loadHourly
		// then return the items of both sets.
		double dbKey = forecast.forecastValue;		
		
		forecastValues.put("_key",			dbKey);
		forecastValues.put("location",		forecast.locationName);
		forecastValues.put("country",		forecast.country);
		// Double.parseDouble throws NullPointerException on a null string and
		// NumberFormatException on text that is not a number; the same holds for longitude and
		// offset.
		forecastValues.put("latitude",		Double.parseDouble(forecast.latitude));
		forecastValues.put("longitude",		Double.parseDouble(forecast.longitude));
		forecastValues.put("time",			forecast.generatedTime);	
		forecastValues.put("time_zone",		forecast.timezone);
		forecastValues.put("time_offset",	Double.parseDouble(forecast.offset));
	
		database.insert("forecast_table", null, forecastValues);	
	
// write currently datas to db
		ContentValues currentlyValues	= new ContentValues();
		
		// Most values come from DataPoint getters, while icon and summary use the raw fields. time
		// must be a long in text form for Long.parseLong.
		currentlyValues.put("_key",						dbKey);
		currentlyValues.put("apparent_temperature",		forecast.currently.getApparentTemperature());
		currentlyValues.put("cloud_cover",				forecast.currently.getCloudCover());
		currentlyValues.put("dew_point",				forecast.currently.getDewPoint());
		currentlyValues.put("humidity",					forecast.currently.getHumidity());
		currentlyValues.put("icon",						forecast.currently.icon);
		currentlyValues.put("nearest_storm_beraring",	forecast.currently.getNearestStormBearing());
		currentlyValues.put("nearest_storm_distance",	forecast.currently.getNearestStormDistance());
		currentlyValues.put("ozone",					forecast.currently.getOzone());
		currentlyValues.put("precip_intensity",			forecast.currently.getPrecipIntensity());
		currentlyValues.put("precip_probability",		forecast.currently.getPrecipProbability());
		currentlyValues.put("precip_type",				forecast.currently.getPrecipType());
		currentlyValues.put("pressure",					forecast.currently.getPressure());
		currentlyValues.put("summary",					forecast.currently.summary);
		currentlyValues.put("temperature",				forecast.currently.getTemperature());
		// This stored time is what findDailyItemByDate's subquery matches against its epochDay
		// argument.
		currentlyValues.put("time",						Long.parseLong(forecast.currently.time));
		currentlyValues.put("visibility",				forecast.currently.getVisibility());
		currentlyValues.put("wind_bearing",				forecast.currently.getWindBearing());
		currentlyValues.put("wind_speed",				forecast.currently.getWindSpeed());
		
		database.insert("currently_table", null, currentlyValues);
			
// write hourly main data point to db
		    	
		ContentValues hourlyValues = new ContentValues();
	
		// Only _key, icon and summary are written for the hourly block header.
		hourlyValues.put("_key",	dbKey);
		hourlyValues.put("icon",	forecast.hourly.icon);
		hourlyValues.put("summary",	forecast.hourly.summary);
			
		database.insert("hourly_table", null, hourlyValues);	
			
// write hourly data point to db						
		for (DataPoint dp : forecast.hourly.data) {
		    		
			// One hourly_item_table row is written per DataPoint, in list order, and an empty list
			// writes none. hasHourlyItem later finds these rows by _key and exact time.
			ContentValues dpValues = new ContentValues();

			dpValues.put("_key",					dbKey);
			dpValues.put("apparent_temperature",	dp.getApparentTemperature());
			dpValues.put("cloud_cover",				dp.getCloudCover());
			dpValues.put("dew_point",				dp.getDewPoint());
			dpValues.put("humidity",				dp.getHumidity());
			dpValues.put("icon",					dp.icon);
			dpValues.put("ozone",					dp.getOzone());				
			dpValues.put("precip_accumulation",		dp.getPrecipAccumulation());			
			dpValues.put("precip_intensity",		dp.getPrecipIntensity());
			dpValues.put("precip_probability",		dp.getPrecipProbability());	
			dpValues.put("precip_type",				dp.getPrecipType());	
			dpValues.put("pressure",				dp.getPressure());
			dpValues.put("summary",					dp.summary);
			dpValues.put("temperature",				dp.getTemperature());
			// Long.parseLong throws on a null or non-numeric time, which stops the save after the
			// rows already inserted.
			dpValues.put("time",					Long.parseLong(dp.time));			
			dpValues.put("visibility",				dp.getVisibility());
			dpValues.put("wind_bearing",			dp.getWindBearing());
			dpValues.put("wind_speed",				dp.getWindSpeed());
			
			database.insert("hourly_item_table", null, dpValues);
		}
	
// write daily main data point to db
	   		    	
		ContentValues dailyValues = new ContentValues();

		// As with hourly_table, the daily header row carries only _key, icon and summary.
		dailyValues.put("_key",		dbKey);
		dailyValues.put("icon",		forecast.daily.icon);
		dailyValues.put("summary",	forecast.daily.summary);
	   			
		database.insert("daily_table", null, dailyValues);			
					
// write daily data point to db						
		for (DataPoint dp : forecast.daily.data) {
				    		
			// One daily_item_table row is written per DataPoint. findDailyItemByDate and
			// getRecentPrecipStats read these rows by position: time at 26, and the values
			// loadDaily maps to precipAccumulation at 12 and temperatureMin at 24.
			ContentValues dpValues = new ContentValues();

			dpValues.put("_key",							dbKey);
			dpValues.put("apparent_temperature_max",		dp.getApparentTemperatureMax());
			dpValues.put("apparent_temperature_max_time",	dp.getApparentTemperatureMaxTime());
		    dpValues.put("apparent_temperature_min",		dp.getApparentTemperatureMin());
		    dpValues.put("apparent_temperature_min_time",	dp.getApparentTemperatureMinTime());
		    dpValues.put("cloud_cover",						dp.getCloudCover());					
		    dpValues.put("dew_point",						dp.getDewPoint());
		    dpValues.put("humidity",						dp.getHumidity());			
		    dpValues.put("icon",							dp.icon);
		    dpValues.put("moon_phase",						dp.getMoonPhase());					
		    dpValues.put("ozone",							dp.getOzone());				
		    dpValues.put("precip_accumulation",				dp.getPrecipAccumulation());		
		    dpValues.put("precip_intensity",				dp.getPrecipIntensity());
		    dpValues.put("precip_intensity_max",			dp.getPrecipIntensityMax());			
		    dpValues.put("precip_intensity_max_time",		dp.getPrecipIntensityMaxTime());			
		    dpValues.put("precip_probability",				dp.getPrecipProbability());			
		    dpValues.put("precip_type",						dp.getPrecipType());			
		    dpValues.put("pressure",						dp.getPressure());					
		    dpValues.put("summary",							dp.summary);
		    dpValues.put("sunrise_time",					dp.getSunriseTime());					
		    dpValues.put("sunset_time",						dp.getSunsetTime());
		    dpValues.put("temperature_max",					dp.getTemperatureMax());			
		    dpValues.put("temperature_max_time",			dp.getTemperatureMaxTime());		
		    dpValues.put("temperature_min",					dp.getTemperatureMin());
		    dpValues.put("temperature_min_time",			dp.getTemperatureMinTime());	
		    dpValues.put("time",							Long.parseLong(dp.time));			
		    dpValues.put("visibility",						dp.getVisibility());
		    dpValues.put("wind_bearing",					dp.getWindBearing());
		    dpValues.put("wind_speed",						dp.getWindSpeed());
				
			database.insert("daily_item_table", null, dpValues);
		}
	}
	
	/**
	 * Checks if saved forecast location is near given coordinates
	 * @param latitude The latitude
	 * @param longitude The longitude
	 * @return Whether the location is near
	 */
	public final boolean isNearAnyLocation(double latitude, double longitude) {

		// Scans every forecast_table row and stops at the first whose stored latitude and
		// longitude (columns 4 and 5) give a GeoUtils.distance with unit "K" below 3. An empty
		// table, or no row that close, returns false.
		database = dbHelper.getReadableDatabase();
		boolean isNear = false;
		String query = "SELECT * FROM forecast_table";
		Cursor cursor = database.rawQuery(query, null);
	
		if (cursor != null) { 
			if (cursor.moveToFirst()) {
				do {
	
					Double tmpLat = cursor.getDouble(4);
					Double tmpLon = cursor.getDouble(5);
					Double distance = GeoUtils.distance(latitude, longitude, tmpLat, tmpLon, "K");
					if (distance < 3) {
						isNear = true;
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return isNear;				
	}	
	
	/**
	 * Checks if database has hourly item for given date
	 * @param dbKey Key for the item
	 * @param time Epoch time
	 * @return Whether database has item for given date
	 */
	public final boolean hasHourlyItem(double dbKey, long time) {

		// Both _key and time must match exactly, so time must be in the same units and value as
		// saveForecast stored it. The orderBy "time" does not change the answer, which is only
		// whether any row exists.
		database = dbHelper.getReadableDatabase();
		
		Cursor cursor = database.query(
                "hourly_item_table",
                HourlyItemTable.columns, 
                "_key =? AND time =?", 
                new String[] {String.valueOf(dbKey), String.valueOf(time)}, 
                null, 
                null, 
                "time", 
                null);

		boolean hasDataPoint = false;
		if (cursor != null) {
			try {
				// moveToFirst returns false on an empty result, so that case yields false without
				// reaching the catch.
				hasDataPoint = cursor.moveToFirst();
			} catch (CursorIndexOutOfBoundsException e) {	
			}
			cursor.close();
		}
		return hasDataPoint;
	}

	/**
	 * Gathers data about recent weather
	 * @param dbKey Key for the item
	 * @return Precipitation day count, precipitation sum and a low temperature flag for the last three days
	 */
	public final float[] getRecentPrecipStats(double dbKey) {
		
		// Only daily items with this key and a time up to now are read, in ascending time order.
		// Now is read again for timeAgo, so the two instants can differ by the time between the
		// calls.
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(
                "daily_item_table",
                DailyItemTable.columns, 
                "_key = ? AND time <= ?", 
                new String[] {String.valueOf(dbKey), String.valueOf(System.currentTimeMillis())}, 
                null, 
                null, 
                "time", 
                null);

		float precipSum = 0.0f;
		float precipCount = 0.0f;
		float summerMax = 0.0f;

		List<Float> lowTemps = new ArrayList<Float>();
		// 72 hours back
		long timeAgo = System.currentTimeMillis() - 259200000L;
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyyDDD", Locale.getDefault());
		int timeAgoDay = Integer.parseInt(sdf.format(new Date(timeAgo)));

		if (cursor != null) {
			try {
				// moveToFirst is unchecked. With no matching rows the first getLong throws, the
				// catch closes the cursor, and all three stats stay 0.
				cursor.moveToFirst();
				
				do {

					long dayLong = cursor.getLong(26);
					Date day = new Date(dayLong);
					int dayDay = Integer.parseInt(sdf.format(day));
					
					// Days are compared by year and day of year in the default time zone. With
					// today as day 100 of 2024, timeAgoDay is 2024097, and only rows dated on days
					// 98 to 100 of 2024 count. The query has already dropped rows later than now.
					if (dayDay > timeAgoDay) {
						// Column 12 is the value loadDaily maps to precipAccumulation. Only
						// positive amounts are summed and counted, so amounts 0, 2.5 and 1 give a
						// count of 2 and a sum of 3.5.
						float precipAmount = cursor.getFloat(12);
						if (precipAmount > 0) {
							precipSum += precipAmount;
							precipCount++;							
						}
						// Column 24 is the value loadDaily maps to temperatureMin; every day in
						// the window adds one entry, wet or dry.
						float dayLow = cursor.getFloat(24);
						lowTemps.add(dayLow);
					}
				} while (cursor.moveToNext());
						
				cursor.close();					
			} catch (CursorIndexOutOfBoundsException e) {	
				cursor.close();
			}
		}
		
		// The flag is set by the last low, in time order, that decides it. A low of at least 1
		// with precipSum under 1 sets 1; otherwise a low of at most 1 sets 0; a low above 1 with
		// precipSum of 1 or more keeps the previous value. For example, lows 5, 0.5 and 3 with sum
		// 0 step 1, 0, 1, giving 1, while lows 5 and 3 with sum 2 keep the starting 0.
		for(float f : lowTemps) {
			if (f >= 1 && precipSum < 1) {
				summerMax = 1.0f;
			} else if (f <= 1) {
				summerMax = 0f;
			}
 		}	
		
		// The order is fixed: index 0 is the wet-day count, 1 the precipitation sum and 2 the
		// flag, so callers must read by position.
		float[] stats = { precipCount, precipSum, summerMax };
		
		return stats;
	}

	/**
	 * Finds nearest forecast for given coordinates
	 * @param latitude The latitude
	 * @param longitude The longitude
	 * @return Active forecast
	 */
	public final Forecast findNearestForecast(double latitude, double longitude) {
	
		// Uses the same scan and distance test as isNearAnyLocation, but turns the first close row
		// into a full Forecast with its children loaded by that row's column 1 key. With no close
		// row, the Forecast is returned as constructed, with no field read from the database.
		database = dbHelper.getReadableDatabase();
		Forecast activeForecast = new Forecast();
		String query = "SELECT * FROM forecast_table";
		Cursor cursor = database.rawQuery(query, null);
	
		if (cursor != null) { 
			if (cursor.moveToFirst()) {
				do {
					Double tmpLat = cursor.getDouble(4);
					Double tmpLon = cursor.getDouble(5);
					Double distance = GeoUtils.distance(latitude, longitude, tmpLat, tmpLon, "K");
					if (distance < 3) {										
						activeForecast.forecastId	= cursor.getInt(0);
						activeForecast.forecastValue    = cursor.getDouble(1);
						activeForecast.locationName  = cursor.getString(2);
			    		activeForecast.country     = cursor.getString(3);
			    		activeForecast.latitude     = String.valueOf(cursor.getDouble(4));
			    		activeForecast.longitude    = String.valueOf(cursor.getDouble(5));
			    		activeForecast.generatedTime= cursor.getLong(6);
			    		activeForecast.timezone     = cursor.getString(7);
			    		activeForecast.offset       = String.valueOf(cursor.getFloat(8));	
			    		
			    		double dbKey = activeForecast.forecastValue;
			    		// The loaders run while the outer cursor is still open, just before the
			    		// break ends the scan and the cursor is closed.
			    		activeForecast.currently = loadCurrently(dbKey);
			    		activeForecast.hourly = loadHourly(dbKey);
			    		activeForecast.daily = loadDaily(dbKey);
		    		
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return activeForecast;
	}
	
	/**
	 * Finds nearest forecast key for given coordinates
	 * @param latitude The latitude
	 * @param longitude The longitude
	 * @return Active forecast key
	 */
	public final String[] findNearestForecastKey(double latitude, double longitude) {
	
		// Applies the same first-row-within-3 rule as findNearestForecast, but returns only the
		// row's _id and its column 1 key instead of loading the forecast.
		database = dbHelper.getReadableDatabase();
		String query = "SELECT * FROM forecast_table";
		Cursor cursor = database.rawQuery(query, null);

		int fID = -1;
		double fKey = -1.0;
		
		if (cursor != null) { 
			if (cursor.moveToFirst()) {
				do {
					// fID and fKey are read on every row and put back to -1 when the row is not
					// within 3, so the -1 defaults are returned when no row is.
					fID = cursor.getInt(0);
					fKey = cursor.getDouble(1);
					Double tmpLat = cursor.getDouble(4);
					Double tmpLon = cursor.getDouble(5);
					Double distance = GeoUtils.distance(latitude, longitude, tmpLat, tmpLon, "K");

					if (distance < 3)
						break;
					fID = -1;
					fKey = -1.0;
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		// Both values are returned as strings, so no row within 3 gives {"-1", "-1.0"}. Callers
		// must parse the key back to a double to use it as _key.
		return new String[] { String.valueOf(fID), String.valueOf(fKey) };
	}
}
