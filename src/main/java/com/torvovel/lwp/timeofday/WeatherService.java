package com.torvovel.lwp.timeofday;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torvovel.lwp.timeofday.interfaces.WeatherCallback;
import com.torvovel.lwp.timeofday.models.CurrentData;
import com.torvovel.lwp.timeofday.models.FavoriteData;
import com.torvovel.lwp.timeofday.models.LocationData;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.ConnectivityChecker;
import com.torvovel.lwp.timeofday.util.GeoUtils;
import com.torvovel.lwp.timeofday.util.NumberUtils;
import com.torvovel.lwp.timeofday.util.WeatherUtils;
import com.torvovel.lwp.timeofday.sql.ForecastDatabase;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;
import com.torvovel.lwp.timeofday.weather.ForecastApiCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * IntentService used to establish a valid location and fetch weather data for it.
 *
 */
public class WeatherService extends IntentService implements WeatherCallback {

    //region Declarations
    private static final String TAG = WeatherService.class.getSimpleName();
    /**
     * Static, so the pool outlives each service instance. ForecastApiCall runs here and calls back
     * into the intent's callback() after onHandleIntent has returned.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    // Extracted from the intent in onHandleIntent
    private String calledFrom;
    private int locationMode;
    private LocationData location;
    /**
     * Set from the intent before any sendResult call, and every send goes through it.
     */
    protected ResultReceiver resultReceiver;

    // Set when no last location name was stored yet.
    private boolean firstLocation;
    //endregion

    //region Service Initialization
    public WeatherService() {
        // The name is used for the IntentService worker thread.
        super(TAG);
    }
    //endregion

    //region receiver logic

    /**
     * Use the already initialized 'resultReceiver' object to send any 'resultBundle' back to
     * the receiver.
     *
     * @param resultCode result code passed to the receiver
     * @param forecast may be null
     */
    private void sendResult(int resultCode, Bundle bundleResult, Forecast forecast) {

        // Only pass Forecast object when given.
        if (forecast != null) {
            // The receiver reads the forecast under this key.
            bundleResult.putParcelable("service-forecast-parcel-key", forecast);
        }

        // Runs before every send, including the progress notice, so one intent can mark the
        // service finished more than once.
        App.serviceFinished();
        resultReceiver.send(resultCode, bundleResult);
    }

    //endregion

    //region Database logic
    //=============================================================================================

    /**
     * Persist the location and its current data.
     */
    private void saveLocation(LocationData l) {

        TimeDataStore dB = new TimeDataStore(this);

        // Update when any row exists, otherwise insert. This path never adds a second row.
        if (dB.getLocationCount() > 0) {
            dB.updateLocation(l);
        } else {
            dB.insertLocation(l);
        }

        CurrentData cd = new CurrentData();
        cd.name = l.name;
        cd.latitude = l.latitude;
        cd.longitude = l.longitude;

        if (dB.getCurrentCount() > 0) {
            dB.updateCurrent(cd);
        } else {
            dB.insertCurrent(cd);
        }

        dB.helper.close();
    }

    //endregion

    //region Weather logic
    //=============================================================================================

    /**
     * Tell the receiver to show its progress indicator.
     */
    private void showProgress() {

        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("show-progress-value-key", true);

        // Code 66 marks a progress-only result with no forecast or location data.
        sendResult(66, resultBundle, null);
    }

    private void updateLocation(LocationData dto) {

        // A null location sends nothing to the receiver. This can happen when the rounded lookup
        // finds no stored row.
        if (dto != null) {

            // Keep it for the callbacks.
            location = dto;

            // Save current values to Prefs
            SharedPreferences sharedPrefs = getSharedPreferences(
                    "com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPrefs.edit();

            // Look up the last location by name.
            TimeDataStore dB = new TimeDataStore(getApplicationContext());
            String lastLocationName = sharedPrefs.getString(
                    getString(R.string.prefs_last_location_name),
                    ""
            );

            // An empty stored name means no location was recorded yet.
            if (!lastLocationName.equals("")) {
                dB.getLocationByName(lastLocationName);
            } else {

                // No location was stored before.
                firstLocation = true;
            }

            // Close dB.
            dB.helper.close();


            // Update the last location name.
            editor.putString(getString(R.string.prefs_last_location_name), dto.name);
            editor.apply();

            // Check whether a forecast is stored for these coordinates.
            double latitude = dto.latitude;
            double longitude = dto.longitude;
            ForecastDatabase dBD = new ForecastDatabase(getApplicationContext());
            boolean forecastExists = dBD.isNearAnyLocation(latitude, longitude);
            dBD.dbHelper.close();

            // Gets the date of a stored forecast near these coordinates to check whether or not
            // to update the weather.
            ForecastDatabase dateChecker = new ForecastDatabase(getApplicationContext());
            double currlatitude = dto.latitude;
            double currlongitude = dto.longitude;
            dateChecker.database = dateChecker.dbHelper.getReadableDatabase();
            // Scans every forecast row. Columns 4 and 5 are read as coordinates, and column 6 as
            // the stored time in milliseconds. The first row within the distance limit wins, and
            // dateCheck stays 0 when none matches.
            Cursor cursor = dateChecker.database.rawQuery("SELECT * FROM forecast_table", null);
            long dateCheck = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        double rowLatitude = cursor.getDouble(4);
                        double rowLongitude = cursor.getDouble(5);
                        // The threshold is 3.0 in the unit GeoUtils selects with "K".
                        if (GeoUtils.distance(currlatitude, currlongitude,
                                rowLatitude, rowLongitude, "K") < 3.0) {
                            dateCheck = cursor.getLong(6);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            dateChecker.dbHelper.close();

            // Offline, the stored forecast is always used, whatever its age.
            if (ConnectivityChecker.isOnline(this)) {

                if (!forecastExists) {

                    // Reset the stored current coordinates.
                    editor = getSharedPreferences(
                            "com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE
                    ).edit();
                    // Coordinates are stored as strings, and "0" is the reset value.
                    editor.putString(getString(R.string.prefs_location_current_latitude), "0");
                    editor.putString(getString(R.string.prefs_location_current_longitude), "0");
                    editor.apply();

                    // If there isn't already a forecast for this location, get a new one.
                    showProgress();
                    // The result arrives through the WeatherCallback methods on an executor
                    // thread, not through this call.
                    executor.execute(new ForecastApiCall(getBaseContext(), dto, locationMode, callback()));

                } else {

                    // Example: if the matched row was stored at 10:00, a run at 10:30 uses the
                    // cache because 11:00 is after 10:30, and a run at 11:05 refetches. A
                    // dateCheck of 0 means no nearby row and always forces a fetch.
                    Date dateCurr = new Date(System.currentTimeMillis());

                    // Take the time to live in 1 hour.
                    long oneHourTTL = TimeUnit.HOURS.toMillis(1);
                    Date dateInOneHour = new Date(dateCheck + oneHourTTL);

                    // Format both dates.
                    String sDateCurr = DateUtils.getDateTimeFormat(getApplicationContext())
                            .format(dateCurr);

                    String sDateOneHour = DateUtils.getDateTimeFormat(getApplicationContext())
                            .format(dateInOneHour);

                    // Update check; if over 1 hour old update the database.
                    boolean update = false;

                    // Check if over 1 hour old or no date is stored; if so, need to update!
                    if (dateInOneHour.after(dateCurr) && dateCheck != 0) {
                        update = false;
                    } else {
                        update = true;
                    }

                    // If it's over an hour old, we need to update.
                    if (update) {

                        showProgress();
                        executor.execute(new ForecastApiCall(getBaseContext(), dto, locationMode, callback()));

                    } else {

                        // Use the stored forecast.
                        sendCachedForecast();
                    }
                }
            } else {

                // Not connected: use the stored forecast.
                sendCachedForecast();
            }
        }
    }

    /**
     * The callback of one fetch: a WeatherService on the same context that keeps this intent's
     * location, mode and receiver, which the next intent handled here would overwrite.
     */
    private WeatherService callback() {
        WeatherService callback = new WeatherService();
        callback.attachBaseContext(getBaseContext());
        callback.location = location;
        callback.locationMode = locationMode;
        callback.resultReceiver = resultReceiver;
        return callback;
    }

    // Save whether snow should be shown for this forecast.
    private void saveSnowPreference(Forecast forecast) {
        // Retrieves the snow check.
        ForecastDatabase dBForecast = new ForecastDatabase(this);
        // Only indices 1 (precipitation sum) and 2 (the check) are read, so the array needs at
        // least three entries.
        float[] checks = dBForecast.getRecentPrecipStats(forecast.forecastValue);
        float precipSum = checks[1];
        float snow = checks[2];

        // A check value of 1 turns the snow off.
        if (snow == 1.0f) {
            snow = 0.0f;
        } else {
            snow = precipSum;
        }

        // Close dBForecast.
        dBForecast.dbHelper.close();

        // Store whether there's snow.
        App.editor.putBoolean(getString(R.string.prefs_forecast_show_snow), snow > 0).apply();
    }

    // Send the stored forecast for the current location.
    @Override
    public final void sendCachedForecast() {

        Bundle resultBundle = new Bundle();
        // Both result paths use result code 1. The value under "weather-service-key" tells them
        // apart: 12 for cached, 1 for freshly fetched.
        resultBundle.putInt("weather-service-key", 12);
        resultBundle.putString("location-name-key", location.name);
        resultBundle.putDouble("location-latitude-key", location.latitude);
        resultBundle.putDouble("location-longitude-key", location.longitude);

        ForecastDatabase dBForecast = new ForecastDatabase(WeatherService.this);
        Forecast optional = dBForecast.findNearestForecast(
                location.latitude,
                location.longitude);
        dBForecast.dbHelper.close();

        // Check for background snow.
        saveSnowPreference(optional);

        // No Forecast is attached here. The receiver gets only the name and coordinates.
        sendResult(1, resultBundle, null);
    }

    @Override
    public final void onForecastReceived(Forecast forecast) {

        Bundle resultBundle;
        resultBundle = new Bundle();
        resultBundle.putInt("weather-service-key", 1);

        TimeDataStore dB = new TimeDataStore(getApplicationContext());

        // If the forecast coordinates differ from the location's, update the stored coordinates.
        if (location.latitude != Double.parseDouble(forecast.latitude)
                || location.longitude != Double.parseDouble(forecast.longitude)) {

            double latitude = NumberUtils.round(Double.parseDouble(forecast.latitude), 2);
            double longitude = NumberUtils.round(Double.parseDouble(forecast.longitude), 2);

            // Mode 1 is the current location and mode 3 a favorite. Any other mode leaves stored
            // coordinates unchanged. The intent default is 1.
            switch (locationMode) {

                // Current location.
                case 1:
                    CurrentData cd = dB.getCurrentByName(location.name);
                    cd.latitude = latitude;
                    cd.longitude = longitude;
                    dB.updateCurrent(cd);
                    LocationData ld = dB.getLocationByName(location.name);
                    ld.latitude = cd.latitude;
                    ld.longitude = cd.longitude;
                    dB.updateLocation(ld);
                    break;

                // Favorite location.
                case 3:
                    FavoriteData fd = dB.getFavoriteByName(location.name);
                    fd.latitude = latitude;
                    fd.longitude = longitude;
                    double doubleLatitude = NumberUtils.round(fd.latitude, 2);
                    double doubleLongitude = NumberUtils.round(fd.longitude, 2);
                    ContentValues cv = new ContentValues();
                    cv.put("location_id", fd.timestamp);
                    cv.put("name", fd.name);
                    cv.put("latitude", doubleLatitude);
                    cv.put("longitude", doubleLongitude);
                    // Favorites are matched by name, so every row with this name gets the new
                    // coordinates.
                    dB.database.update("favorites_table", cv, "name =?",
                            new String[]{fd.name});

                    ld = dB.getLocationByName(location.name);
                    ld.latitude = fd.latitude;
                    ld.longitude = fd.longitude;
                    dB.updateLocation(ld);
                    break;

                default:
                    break;
            }
        }

        dB.helper.close();

        // Check for background snow.
        saveSnowPreference(forecast);

        // Runs before the result is sent, so stored data is updated when the receiver handles it.
        WeatherUtils.saveForecastToPreferences(getBaseContext(), forecast);

        sendResult(1, resultBundle, forecast);
    }
    @Override
    public void onDestroy() {

        App.serviceFinished();
        super.onDestroy();
    }

    //endregion

    @Override
    protected void onHandleIntent(Intent intent) {

        // Balanced by serviceFinished in sendResult, onDestroy, onTaskRemoved and stopService.
        App.serviceStarted();

        // Acquire intent accessories.
        resultReceiver = intent.getParcelableExtra("com.torvovel.lwp.timeofday.RECEIVER");
        calledFrom = intent.getStringExtra("called-from-key");
        // Defaults to mode 1, the current location, when the extra is absent.
        locationMode = intent.getIntExtra("use-location-key", 1);
        Location lastLocation = intent.getParcelableExtra("location-key");

        // Without a receiver no work is done, since every outcome is reported through it.
        if (resultReceiver != null) {

            if (lastLocation == null) {

                String errorMessage = getString(R.string.no_location_data_provided);

                ArrayList<String> arrayAddress = new ArrayList<>();
                arrayAddress.add(errorMessage);

                Bundle resultBundle = new Bundle();
                resultBundle.putString("error-msg-key", errorMessage);

                // Code 2 carries the error message.
                sendResult(2, resultBundle, null);

            } else {

                // Check whether the location is already stored.
                TimeDataStore dB = new TimeDataStore(getApplicationContext());
                // The existence check uses the raw coordinates, while the lookup in the else
                // branch uses coordinates rounded to two places.
                boolean locationExists = dB.locationExists(
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude()
                );
                dB.helper.close();

                if (!locationExists) {

                    // For a new location while offline, nothing is saved and no result is sent.
                    if (ConnectivityChecker.isOnline(this)) {

                        // Reverse geocode the location to an address.
                        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                        String errorMessage = "";

                        // Address found using the Geocoder.
                        List<Address> addresses = null;

                        try {

                            // A blocking call, which is acceptable on the IntentService worker
                            // thread.
                            addresses = geocoder.getFromLocation(
                                    lastLocation.getLatitude(),
                                    lastLocation.getLongitude(),
                                    // Get just a single address.
                                    1);
                        } catch (IOException ioException) {

                            // Catch network or other I/O problems.
                            errorMessage = getString(R.string.service_not_available);

                        } catch (IllegalArgumentException
                                illegalArgumentException) {

                            // Catch invalid latitude or longitude values.
                            errorMessage = getString(R.string.invalid_lat_long_used);
                            String errorMessageLog = "" + errorMessage +
                                    ". " +
                                    "Latitude = " +
                                    lastLocation.getLatitude() +
                                    ", Longitude = " +
                                    lastLocation.getLongitude();

                        }

                        // Handle case where no address was found.
                        if (addresses == null || addresses.size() == 0) {

                            // An empty message means no exception was thrown, only an empty
                            // result.
                            if (errorMessage.isEmpty()) {
                                errorMessage = getString(R.string.no_address_found);
                            }

                            ArrayList<String> arrayAddress = new ArrayList<>();
                            arrayAddress.add(errorMessage);

                            Bundle resultBundle = new Bundle();
                            resultBundle.putString("error-msg-key", errorMessage);
                            // Code 2 is sent here, but processing continues. The receiver can get
                            // this error and then a progress or forecast result for the same
                            // intent.
                            sendResult(2, resultBundle, null);

                            // Save a location without a name using the raw coordinates.
                            LocationData ld = new LocationData();
                            // The empty name is also written by updateLocation as the last
                            // location name, so the next run takes the firstLocation path.
                            ld.name = "";
                            ld.countryCode = "";
                            ld.country = "";
                            ld.latitude = lastLocation.getLatitude();
                            ld.longitude = lastLocation.getLongitude();
                            saveLocation(ld);

                            // Continue by retrieving the cached forecast, if any.
                            updateLocation(ld);

                        } else {

                            // Use the first address in the list.
                            Address address = addresses.get(0);
                            ArrayList<String> arrayAddress = new ArrayList<>();

                            // Fetch the address' lines.
                            arrayAddress.add(address.getLocality());
                            // Fixed order: locality, country code, country name, feature name,
                            // latitude, longitude.
                            arrayAddress.add(address.getCountryCode());
                            arrayAddress.add(address.getCountryName());
                            arrayAddress.add(address.getFeatureName());
                            arrayAddress.add(String.valueOf(address.getLatitude()));
                            arrayAddress.add(String.valueOf(address.getLongitude()));

                            String source = "Adress Found ";

                            source +=
                                    arrayAddress.get(0) + ", " +
                                            arrayAddress.get(1) + ", " +
                                            arrayAddress.get(2) + ", " +
                                            arrayAddress.get(3) + ", " +
                                            arrayAddress.get(4) + ", " +
                                            arrayAddress.get(5);

                            // Populate location database object.
                            LocationData ld = new LocationData();
                            // Address.getLocality can return null, and the name is stored as
                            // given.
                            ld.name = address.getLocality();
                            ld.countryCode = address.getCountryCode();
                            ld.country = address.getCountryName();
                            ld.latitude = address.getLatitude();
                            ld.longitude = address.getLongitude();

                            saveLocation(ld);

                            // Update views data.
                            updateLocation(ld);
                        }
                    }
                } else {

                    // Location is not new; use the location already in DB.
                    double latitude = NumberUtils.round(
                            lastLocation.getLatitude(),
                            2
                    );

                    double longitude = NumberUtils.round(
                            lastLocation.getLongitude(),
                            2
                    );

                    // Look up the stored location.
                    TimeDataStore dBLocations = new TimeDataStore(getApplicationContext());
                    LocationData dto = dBLocations.findNearestLocation(latitude, longitude);
                    dBLocations.helper.close();

                    // Proceed to location and weather treatment.
                    updateLocation(dto);
                }

            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        App.serviceFinished();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean stopService(Intent name) {

        App.serviceFinished();
        return super.stopService(name);
    }
}
