/*
 * Fetches a weather forecast for one location from the Dark Sky forecast endpoint and stores it in
 * ForecastDatabase, or hands back the cached forecast when no fetch is needed. The constructor
 * makes that choice up front from shared preferences: it compares the distance to, and the time
 * since, the last call, and it checks a RUNNING flag that marks a fetch in progress. run() then
 * either answers from the cache or queues one Volley GET. The response listener maps the JSON to a
 * Forecast, turns its times into milliseconds and its fractions into percentages, writes it to the
 * database, records timestamps and calls the WeatherCallback.
 */
package com.torvovel.lwp.timeofday.weather;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.interfaces.WeatherCallback;
import com.torvovel.lwp.timeofday.json.DateTypeAdapter;
import com.torvovel.lwp.timeofday.json.JsonConfig;
import com.torvovel.lwp.timeofday.json.JsonMapper;
import com.torvovel.lwp.timeofday.models.LocationData;
import com.torvovel.lwp.timeofday.models.weather.darksky.Alert;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.sql.ForecastDatabase;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.NumberUtils;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The skip decision is fixed in the constructor, so each instance runs once against the preference
 * state that held when it was built.
 */
public class ForecastApiCall implements Runnable {
    static final String TAG = ForecastApiCall.class.getSimpleName();

    private LocationData location;
    private String units;
    private SharedPreferences prefs;
    /**
     * This one editor is shared by the constructor, run() and both Volley listeners. Each apply()
     * writes every put made on it since the last apply.
     */
    SharedPreferences.Editor editor;
    private Context context;
    final WeatherCallback callback;
    /**
     * Set in the constructor only; run() reads it to choose between the cached answer and a
     * network fetch.
     */
    private boolean skipFetch;
    /**
     * Only 1 and 3 get their own last-updated timestamp after a successful fetch; other values
     * update only the shared PREVIOUS_TIME_STAMP.
     */
    int locationType;

    /**
     * Reads the state left by the previous call and sets skipFetch. A fetch is skipped when the
     * new point is under 2000 m from the last one and that call is under 20 minutes old, or when
     * RUNNING is 1.
     */
    public ForecastApiCall(Context c, LocationData l, int locationType, final WeatherCallback callback) {
        this.context = c;
        this.location = l;
        this.callback = callback;
        this.locationType = locationType;
        App.log("ApiCall~" + TAG);
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        editor = prefs.edit();
        // Coordinates are kept as strings, with "0.0" as the default. On first use the timestamp
        // default of 0 makes the age check pass, so the first call fetches unless RUNNING is 1.
        double lastLat = Double.parseDouble(prefs.getString("PREVIOUS_LATITUDE_API_CALL", "0.0"));
        double lastLon = Double.parseDouble(prefs.getString("PREVIOUS_LONGITUDE_API_CALL", "0.0"));
        long lastTimeStamp = prefs.getLong("PREVIOUS_TIME_STAMP", 0);
        int running = prefs.getInt("RUNNING", 0);
        String distanceType = prefs.getString(c.getResources().getString(R.string.prefs_distance_unit_key), "1");
        float[] results = new float[1];
        double lat = location.latitude;
        double lon = location.longitude;
        long currentTime = System.currentTimeMillis();
        // A stored time later than now means the clock went back. Resetting it to 61 minutes ago
        // makes the 20-minute check below pass, so a fetch is not blocked until the clock catches
        // up.
        if (lastTimeStamp > currentTime) {
            lastTimeStamp = currentTime - 3600000 - 60000;
            editor.putLong("PREVIOUS_TIME_STAMP", lastTimeStamp).apply();
        }
        // True once more than 1,200,000 ms have passed. For example, a last call at 10:00 gives
        // false at 10:15 and true at 10:21.
        boolean timeLastUpdated = currentTime > lastTimeStamp + 20 * 60000;
        new StringBuilder("WEATHER TIMING; \nCurr Time: ").append(DateUtils.formatDateTime(c, currentTime))
                .append("\nLast Time: ").append(DateUtils.formatDateTime(c, lastTimeStamp))
                .append("\nTime Last Updated: ").append(timeLastUpdated);
        // Location.distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(lastLat, lastLon, lat, lon, results);
        // Both conditions must hold: a point 500 m away and 15 minutes on is skipped, while 500 m
        // away and 25 minutes on is fetched, as is 3 km away at any age.
        if (results[0] < 2000 && !timeLastUpdated) {
            skipFetch = true;
        }
        // RUNNING is read here, not in run(), so a fetch marked as running when this instance is
        // built forces the cached path.
        if (running == 1) {
            skipFetch = true;
        } else {
            // Whenever no fetch is marked as running, the current point becomes the reference for
            // the next distance check. This happens even when this call is skipped for distance.
            editor.putString("PREVIOUS_LATITUDE_API_CALL", String.valueOf(location.latitude))
                    .putString("PREVIOUS_LONGITUDE_API_CALL", String.valueOf(location.longitude)).apply();
        }
        switch (distanceType) {
            default:
                break;
            case "1":
                units = "si";
                break;
            case "2":
                units = "si";
                break;
        }
    }

    /**
     * Folds a coordinate pair into one number used as the _key across the forecast tables: lat ×
     * 1000 + lon, passed to NumberUtils.round with 1. For lat 51.5 and lon −0.12 the sum is
     * 51499.88 before rounding.
     */
    public static double createKey(double lat, double lon) {
        new StringBuilder("createKey() ").append(lat).append(", ").append(lon);
        return NumberUtils.round((lat * 1000) + lon, 1);
    }

    @Override
    public void run() {
        // The cached path clears RUNNING, so the next instance can fetch.
        if (skipFetch) {
            editor.putInt("RUNNING", 0).apply();
            callback.sendCachedForecast();
        } else {
            // Marks a fetch in progress. Only onResponse or onErrorResponse set it back to 0.
            editor.putInt("RUNNING", 1).apply();
            Context c = context;
            LocationData l = location;
            String mApiKey = "YOUR_DARKSKY_API_KEY";
            // Only the language part of the default locale is matched against the supported codes;
            // any code not in the list falls back to "en".
            String locale = Locale.getDefault().getLanguage();
            boolean localeSupported = false;
            String[] localesSupported = c.getResources().getStringArray(R.array.forecast_supported_languages);
            String[] localesCodesSupported = c.getResources().getStringArray
                    (R.array.forecast_supported_language_codes);
            for (String code : localesCodesSupported) {
                if (code.equals(locale)) {
                    localeSupported = true;
                    break;
                }
            }
            if (!localeSupported) {
                locale = "en";
            }
            // Locale.US keeps the decimal separator a dot. A comma from another locale would break
            // the "lat,lon" path segment. The float cast with %f sends six decimal places. The
            // system property "forecast.url" sets the scheme and host, e.g. a local stand-in server.
            final String url = String.format(Locale.US,
                    "%s/forecast/%s/%f,%f?units=%s&exclude=minutely&lang=%s",
                    System.getProperty("forecast.url", "https://api.darksky.net"), mApiKey, (float)
                            (l.latitude),
                    (float) (l.longitude),
                    units, locale);
            // A fresh queue is built for each call; both listeners stop it once this request is
            // answered.
            RequestQueue queue = Volley.newRequestQueue(c);
            queue.start();
            // A null request body makes Volley send this as a GET. The queue serves this one
            // request, so each answer stops its threads.
            JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {
                    // Stopping the queue first lets its threads end even if the parsing below
                    // throws.
                    queue.stop();
                    new StringBuilder("onResponse() ").append(response.toString());
                    // The factory list is a reversed copy of config.factories, followed by the
                    // hierarchy factories and then any date adapters. A JsonMapper is built from
                    // this list and the config flags.
                    JsonConfig config = new JsonConfig();
                    List<TypeAdapterFactory> factories = new ArrayList<>();
                    factories.addAll(config.factories);
                    Collections.reverse(factories);
                    factories.addAll(config.hierarchyFactories);
                    String datePattern = config.datePattern;
                    int dateStyle = config.dateStyle;
                    int timeStyle = config.timeStyle;
                    DateTypeAdapter dateTypeAdapter;
                    // A non-blank pattern takes precedence over the date and time styles. In
                    // either case the same adapter serves Date, Timestamp and java.sql.Date.
                    if (datePattern != null && !"".equals(datePattern.trim())) {
                        dateTypeAdapter = new DateTypeAdapter(datePattern);
                        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(Date.class), dateTypeAdapter));
                        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(Timestamp.class), dateTypeAdapter));
                        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(java.sql.Date.class),
                                dateTypeAdapter));
                    } else if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
                        // Style-based date adapters only when neither style is the default (2)
                        dateTypeAdapter = new DateTypeAdapter(dateStyle, timeStyle);
                        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(Date.class), dateTypeAdapter));
                        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(Timestamp.class), dateTypeAdapter));
                        factories.add(TreeTypeAdapter.newFactory(TypeToken.get(java.sql.Date.class),
                                dateTypeAdapter));
                    }
                    JsonMapper mapper = new JsonMapper(config.excluder, config.fieldNamingPolicy,
                            config.instanceCreators, config.serializeNulls, config.complexMapKeySerialization,
                            config.generateNonExecutableJson, config.escapeHtmlChars, config.prettyPrinting,
                            config.lenient, config.serializeSpecialFloatingPointValues,
                            config.longSerializationPolicy, factories);
                    String json = response.toString();
                    Object parsed;
                    if (json == null) {
                        parsed = null;
                    } else {
                        // The reader follows the mapper's lenient flag. assertFullConsumption
                        // checks that nothing is left in the text after the Forecast has been
                        // read.
                        JsonReader reader = new JsonReader(new StringReader(json));
                        reader.setLenient(mapper.lenient);
                        parsed = mapper.fromJson(reader, Forecast.class);
                        JsonMapper.assertFullConsumption(parsed, reader);
                    }
                    // Primitives.wrap leaves a non-primitive class unchanged, so this is a checked
                    // cast of the parsed object to Forecast.
                    Forecast forecast = Primitives.wrap(Forecast.class).cast(parsed);
                    // Built from the coordinates the API echoes back, not the requested ones. It
                    // is stamped on every child block so their rows share one _key.
                    double forecastKey = createKey(Double.parseDouble(forecast.latitude), Double.parseDouble
                            (forecast.longitude));
                    // The API reply has no place name, so the name and country come from the
                    // requested LocationData.
                    forecast.locationName = l.name;
                    forecast.country = l.country;
                    forecast.forecastValue = forecastKey;
                    // The API reports times in seconds; appending "000" turns them into milliseconds
                    if (forecast.currently != null) {
                        // Parsing to long first rejects a non-numeric time, and the string
                        // concatenation multiplies by 1000: "1500000000" becomes 1500000000000.
                        // generatedTime and currently.time get the same value.
                        forecast.generatedTime = Long.parseLong(String.valueOf(Long.parseLong(forecast.currently
                                        .time)) +
                                "000");
                        forecast.currently.pointValue = forecastKey;
                        forecast.currently.time = String.valueOf(Long.parseLong(String.valueOf(Long.parseLong
                                (forecast.currently.time))
                                + "000"));
                        // A fraction becomes a percentage string: 0.65 is stored as "65.0". Here
                        // the current block is converted only when the value is present.
                        if (forecast.currently.getHumidity() != null)
                            forecast.currently.humidity = String.valueOf(
                                    forecast.currently.getHumidity().floatValue() * 100);
                        if (forecast.currently.getCloudCover() != null)
                            forecast.currently.cloudCover = String.valueOf(
                                    forecast.currently.getCloudCover().floatValue() * 100);
                    }
                    // Unlike the current block, each hourly point is converted with no null check,
                    // so every point needs humidity and cloud cover here.
                    if (forecast.hourly != null) {
                        forecast.hourly.blockValue = forecastKey;
                        for (
                                DataPoint hour : forecast.hourly.data) {
                            hour.time = String.valueOf(Long.parseLong(String.valueOf(Long.parseLong(hour.time))
                                    + "000"));
                            hour.humidity = String.valueOf(hour.getHumidity().floatValue() * 100);
                            hour.cloudCover = String.valueOf(hour.getCloudCover().floatValue() * 100);
                        }
                    }
                    if (forecast.daily != null) {
                        forecast.daily.blockValue = forecastKey;
                        for (
                                DataPoint day : forecast.daily.data) {
                            day.time = String.valueOf(Long.parseLong(String.valueOf(Long.parseLong(day.time))
                                    + "000"));
                            // Sunrise and sunset are read through their getters and moved from
                            // seconds to milliseconds, like the point's own time.
                            day.sunriseTime = String.valueOf(Long.parseLong(
                                    String.valueOf(day.getSunriseTime().longValue()) + "000"));
                            day.sunsetTime = String.valueOf(Long.parseLong(
                                    String.valueOf(day.getSunsetTime().longValue()) + "000"));
                            day.humidity = String.valueOf(day.getHumidity().floatValue() * 100);
                            day.cloudCover = String.valueOf(day.getCloudCover().floatValue() * 100);
                        }
                    }
                    // Alerts are only tagged with the key; their times are left unconverted.
                    if (forecast.alerts != null) {
                        for (Alert alert : forecast.alerts) {
                            alert.alertValue = forecastKey;
                        }
                    }
                    // Unlike the other blocks, flags is dereferenced with no null check, so the
                    // reply must contain it.
                    forecast.flags.flagValue = forecastKey;
                    ForecastDatabase forecastDatabase = new ForecastDatabase(context);
                    // A match with a stored location reuses that location's rows, and their id and
                    // key win over the freshly computed key. Without a match the whole forecast is
                    // saved as new rows under createKey's value.
                    if (forecastDatabase.isNearAnyLocation(Double.parseDouble(forecast.latitude),
                            Double.parseDouble(forecast
                                    .longitude))) {
                        //It is near an existing location
                        String[] forecastKeys = forecastDatabase.findNearestForecastKey(Double.parseDouble(forecast
                                        .latitude),
                                Double.parseDouble(forecast.longitude));
                        // findNearestForecastKey returns the id at index 0 and the key at index 1,
                        // both as strings.
                        int id = Integer.parseInt(forecastKeys[0]);
                        double key = Double.parseDouble(forecastKeys[1]);
                        // The selected id, key and last coordinates are staged together and
                        // written with the single apply() below.
                        editor.putInt("weather_forecast_selected_id_key", id);
                        editor.putString("weather_forecast_selected_key", String.valueOf(key));;
                        editor.putString("LAST_LATITUDE", String.valueOf(Double.parseDouble(forecast.latitude)));
                        editor.putString("LAST_LONGITUDE", String.valueOf(Double.parseDouble(forecast.longitude)));
                        editor.apply();
                        forecast.forecastId = id;
                        // Replacing the computed key with the stored one makes every update below
                        // hit the existing rows rather than miss them.
                        forecast.forecastValue = key;
                        ContentValues cvs = new ContentValues();
                        double fKey = forecast.forecastValue;
                        cvs.put("_key", fKey);
                        cvs.put("location", forecast.locationName);
                        cvs.put("country", forecast.country);
                        cvs.put("latitude", Double.parseDouble(forecast.latitude));
                        cvs.put("longitude", Double.parseDouble(forecast.longitude));
                        cvs.put("time", forecast.generatedTime);
                        cvs.put("time_zone", forecast.timezone);
                        cvs.put("time_offset", Double.parseDouble(forecast.offset));
                        // The parent rows for forecast, current, hourly and daily are only
                        // updated. In this branch the currently, hourly and daily blocks must all
                        // be present, since they are dereferenced with no check.
                        forecastDatabase.database.update("forecast_table",
                                cvs, "_key = ?", new String[]{String.valueOf
                                        (fKey)});
                        cvs = new ContentValues();
                        cvs.put("_key", fKey);
                        cvs.put("apparent_temperature", forecast.currently
                                .getApparentTemperature());
                        cvs.put("cloud_cover", forecast.currently.getCloudCover());
                        cvs.put("dew_point", forecast.currently.getDewPoint());
                        cvs.put("humidity", forecast.currently.getHumidity());
                        cvs.put("icon", forecast.currently.icon);
                        cvs.put("nearest_storm_beraring", forecast.currently
                                .getNearestStormBearing());
                        cvs.put("nearest_storm_distance", forecast.currently
                                .getNearestStormDistance());
                        cvs.put("ozone", forecast.currently.getOzone());
                        cvs.put("precip_intensity", forecast.currently
                                .getPrecipIntensity());
                        cvs.put("precip_probability", forecast.currently
                                .getPrecipProbability());
                        cvs.put("precip_type", forecast.currently.getPrecipType());
                        cvs.put("pressure", forecast.currently.getPressure());
                        cvs.put("summary", forecast.currently.summary);
                        cvs.put("temperature", forecast.currently.getTemperature());
                        // Times were already turned into milliseconds above, so rows store
                        // milliseconds.
                        cvs.put("time", Long.parseLong(forecast.currently.time));
                        cvs.put("visibility", forecast.currently.getVisibility());
                        cvs.put("wind_bearing", forecast.currently.getWindBearing());
                        cvs.put("wind_speed", forecast.currently.getWindSpeed());
                        forecastDatabase.database.update("currently_table",
                                cvs, "_key = ?", new String[]{String.valueOf
                                        (fKey)});
                        cvs = new ContentValues();
                        cvs.put("_key", fKey);
                        cvs.put("icon", forecast.hourly.icon);
                        cvs.put("summary", forecast.hourly.summary);
                        forecastDatabase.database.update("hourly_table", cvs,
                                "_key = ?", new String[]{String.valueOf(fKey)});
                        // Hourly rows are matched on key plus time in milliseconds. A re-fetched
                        // hour overwrites its row, and a new hour is added.
                        for (DataPoint single : forecast.hourly.data) {
                            cvs = new ContentValues();
                            cvs.put("_key", fKey);
                            cvs.put("apparent_temperature", single
                                    .getApparentTemperature());
                            cvs.put("cloud_cover", single.getCloudCover());
                            cvs.put("dew_point", single.getDewPoint());
                            cvs.put("humidity", single.getHumidity());
                            cvs.put("icon", single.icon);
                            cvs.put("ozone", single.getOzone());
                            cvs.put("precip_accumulation", single
                                    .getPrecipAccumulation());
                            cvs.put("precip_intensity", single.getPrecipIntensity());
                            cvs.put("precip_probability", single
                                    .getPrecipProbability());
                            cvs.put("precip_type", single.getPrecipType());
                            cvs.put("pressure", single.getPressure());
                            cvs.put("summary", single.summary);
                            cvs.put("temperature", single.getTemperature());
                            cvs.put("time", Long.parseLong(single.time));
                            cvs.put("visibility", single.getVisibility());
                            cvs.put("wind_bearing", single.getWindBearing());
                            cvs.put("wind_speed", single.getWindSpeed());
                            // Existence is checked first here; the daily loop instead relies on
                            // update returning 0 affected rows.
                            if (forecastDatabase.hasHourlyItem(fKey, Long.parseLong(single.time))) {
                                forecastDatabase.database.update("hourly_item_table",
                                        cvs,
                                        "_key = ? AND time = ?",
                                        new String[]{String.valueOf(fKey), String.valueOf(Long.parseLong(single
                                                .time))});
                            } else {
                                forecastDatabase.database.insert("hourly_item_table", null,
                                        cvs);
                            }
                        }
                        cvs = new ContentValues();
                        cvs.put("_key", fKey);
                        cvs.put("icon", forecast.daily.icon);
                        cvs.put("summary", forecast.daily.summary);
                        forecastDatabase.database.update("daily_table", cvs,
                                "_key =?", new String[]{String.valueOf(fKey)});
                        for (DataPoint single : forecast.daily.data) {
                            cvs = new ContentValues();
                            cvs.put("_key", fKey);
                            cvs.put("apparent_temperature_max", single
                                    .getApparentTemperatureMax());
                            cvs.put("apparent_temperature_max_time",
                                    single.getApparentTemperatureMaxTime());
                            cvs.put("apparent_temperature_min",
                                    single.getApparentTemperatureMin());
                            cvs.put("apparent_temperature_min_time",
                                    single.getApparentTemperatureMinTime());
                            cvs.put("cloud_cover", single.getCloudCover());
                            cvs.put("dew_point", single.getDewPoint());
                            cvs.put("humidity", single.getHumidity());
                            cvs.put("icon", single.icon);
                            cvs.put("moon_phase", single.getMoonPhase());
                            cvs.put("ozone", single.getOzone());
                            cvs.put("precip_accumulation", single
                                    .getPrecipAccumulation());
                            cvs.put("precip_intensity", single.getPrecipIntensity());
                            cvs.put("precip_intensity_max", single
                                    .getPrecipIntensityMax
                                            ());
                            cvs.put("precip_intensity_max_time", single
                                    .getPrecipIntensityMaxTime());
                            cvs.put("precip_probability", single
                                    .getPrecipProbability());
                            cvs.put("precip_type", single.getPrecipType());
                            cvs.put("pressure", single.getPressure());
                            cvs.put("summary", single.summary);
                            cvs.put("sunrise_time", single.getSunriseTime());
                            cvs.put("sunset_time", single.getSunsetTime());
                            cvs.put("temperature_max", single.getTemperatureMax());
                            cvs.put("temperature_max_time", single
                                    .getTemperatureMaxTime());
                            cvs.put("temperature_min", single.getTemperatureMin());
                            cvs.put("temperature_min_time", single
                                    .getTemperatureMinTime());
                            cvs.put("time", Long.parseLong(single.time));
                            cvs.put("visibility", single.getVisibility());
                            cvs.put("wind_bearing", single.getWindBearing());
                            cvs.put("wind_speed", single.getWindSpeed());
                            // As for hourly items: an existing day is updated, and a new day is inserted.
                            if (forecastDatabase.database.update("daily_item_table", cvs,
                                    "_key =? AND time =?",
                                    new String[]{String.valueOf(fKey), String.valueOf(Long.parseLong(single.time))}) == 0) {
                                forecastDatabase.database.insert("daily_item_table", null, cvs);
                            }
                        }
                    } else {
                        // saveForecast receives the forecast with the key from createKey and the
                        // converted times.
                        forecastDatabase.saveForecast(forecast);
                    }
                    // The helper is closed after all writes for this forecast, so the
                    // ForecastDatabase instance is not reused after this line.
                    forecastDatabase.dbHelper.close();
                    // Type 1 stamps the GPS forecast time and type 3 the favourite forecast time;
                    // any other type falls through with no stamp.
                    switch (locationType) {
                        case 1:
                            editor.putLong(context.getString(R.string.WEATHER_forecast_gps_last_updated),
                                    System.currentTimeMillis());
                            break;
                        case 3:
                            editor.putLong(context.getString(R.string.WEATHER_forecast_favorite_last_updated),
                                    System.currentTimeMillis());
                            break;
                    }
                    editor.apply();
                    // This timestamp feeds the 20-minute check in the next constructor, so it is
                    // written only after a successful fetch. A failure leaves it as it was, and
                    // the next call may fetch again at once.
                    editor.putLong("PREVIOUS_TIME_STAMP", System.currentTimeMillis()).apply();
                    // RUNNING is still 1 while the callback runs, so any ForecastApiCall built
                    // inside the callback takes the cached path.
                    callback.onForecastReceived(forecast);
                    // Cleared last, after the database writes and the callback, which ends the
                    // in-progress mark for later instances.
                    editor.putInt("RUNNING", 0).apply();
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    queue.stop();
                    new StringBuilder("onErrorResponse() ").append(error.getMessage());
                    // A failed fetch ends the run too; left at 1, RUNNING would skip every later fetch.
                    editor.putInt("RUNNING", 0).apply();
                    // As for a skipped fetch, the stored forecast is answered.
                    callback.sendCachedForecast();
                }
            });
            queue.add(req);
        }
    }
}
