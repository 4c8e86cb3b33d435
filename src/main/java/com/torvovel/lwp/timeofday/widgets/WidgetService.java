/*
 * Runs as a started, never-bound service that feeds weather forecasts to the home-screen widgets.
 * An UPDATE start command either asks BackgroundLocationService for a location, which comes back
 * as a local RECEIVE_LOCATION broadcast, or requests weather at once. requestWeather picks
 * coordinates from a fresh fix, the last saved position or the favorite location, then starts
 * WeatherService with a ServiceResultReceiver. Its result, or the nearest stored forecast from
 * ForecastDatabase as a fallback, is passed to updateReceiver, which hands it to the widget
 * provider chosen by widgetVersion. receiverRegistered records whether the local location
 * registration is live, so that it can be undone exactly once.
 */
package com.torvovel.lwp.timeofday.widgets;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.WeatherService;
import com.torvovel.lwp.timeofday.models.WidgetInfoHolder;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.receivers.WeatherAlarmReceiver;
import com.torvovel.lwp.timeofday.services.BackgroundLocationService;
import com.torvovel.lwp.timeofday.sql.ForecastDatabase;

import java.io.Serializable;

public class WidgetService extends Service {

    /**
     * Static, so it outlives the service instance; onCreate replaces it with a fresh
     * WidgetInfoHolder each time the service is created.
     */
    public static WidgetInfoHolder holder;
    /**
     * The same holder, under the name WidgetProviderLarge reads.
     */
    public static WidgetInfoHolder widgetData;
    /**
     * Set only when a start intent carries widget-version, so it keeps its last value across later
     * commands; 3, 2 and 1 select the Large, Medium and Small providers, and the default 0 selects
     * none.
     */
    private int widgetVersion;
    private static final IntentFilter TIME_FILTER = new IntentFilter();

    static {
        TIME_FILTER.addAction(Intent.ACTION_TIME_TICK);
        TIME_FILTER.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        TIME_FILTER.addAction(Intent.ACTION_TIME_CHANGED);
        // This action is also in the global filter, but onReceive acts on no action other than
        // RECEIVE_LOCATION; UPDATE is handled only when it arrives as a start command.
        TIME_FILTER.addAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
    }

    public WidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered with the service context for the service's whole life and paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(updateReceiver, TIME_FILTER);
        widgetData = holder = new WidgetInfoHolder();
        // WeatherAlarmReceiver is enabled only while the service exists; onDestroy disables it
        // again.
        setAlarmReceiverEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
        // updateReceiver may also be registered with the local broadcaster, so that registration
        // and BackgroundLocationService are torn down here as well.
        stopLocationUpdates(this);
        setAlarmReceiverEnabled(false);
    }

    private LocalBroadcastManager localBroadcaster;
    private boolean receiverRegistered;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is ignored apart from returning
        // START_STICKY.
        if (intent!=null) {
            if (intent.hasExtra("widget-version")) {
                widgetVersion = intent.getIntExtra("widget-version", 0);
            }
            if (intent.getAction() != null && intent.getAction().equals("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE")) {
                if (usesCurrentPosition(getApplicationContext())) {
                    Context context = getApplicationContext();
                    // A location request still pending is torn down first, so the receiver is not
                    // registered twice and the old location service is stopped.
                    if (receiverRegistered) stopLocationUpdates(context);
                    localBroadcaster = LocalBroadcastManager.getInstance(context);
                    IntentFilter filterUpdate = new IntentFilter();
                    filterUpdate.addAction("com.torvovel.lwp.timeofday.RECEIVE_LOCATION");
                    // The same receiver object also listens locally, but only for
                    // RECEIVE_LOCATION.
                    localBroadcaster.registerReceiver(updateReceiver, filterUpdate);
                    Intent startIntent = new Intent(context, BackgroundLocationService.class);
                    context.startService(startIntent);
                    // Tells stopLocationUpdates that there is a registration and a running service
                    // to undo.
                    receiverRegistered = true;
                } else {
                    //not using location, request weather
                    requestWeather(getApplicationContext(), null);
                }
            }
        }
        return START_STICKY;
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.torvovel.lwp.timeofday.RECEIVE_LOCATION")) {
                    // An intent with this action but no location-key extra would throw
                    // NullPointerException on the next line.
                    Location receivedLocation = intent.getParcelableExtra("location-key");
                    new StringBuilder("Got location: ").append(receivedLocation.getLatitude()).append(",").append(receivedLocation.getLongitude());
                    // One fix is enough, so updates stop before weather is requested.
                    stopLocationUpdates(context);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
                    // Records when the last location arrived, in epoch milliseconds.
                    sharedPreferences.edit().putLong("LAST_LOCATION_UPDATE_TIME", System.currentTimeMillis()).apply();
                    requestWeather(context, receivedLocation);
                }
            } else {
                //filter by action null (intended to be passed over from our-App code as an intent extra, rather than be seen as an Intent action)
                if (intent.getSerializableExtra("forecast-object-key") != null) {
                    // Action-less intents reach this branch only through direct onReceive calls
                    // from ServiceResultReceiver.
                    Forecast forecast = (Forecast) intent.getSerializableExtra("forecast-object-key");
                    // Any other widgetVersion, including the default 0, drops the forecast without
                    // updating a widget.
                    if (widgetVersion==3) {
                        WidgetProviderLarge.updateWidgets(context, forecast);
                    } else if (widgetVersion==2) {
                        WidgetProviderMedium.updateWidgets(context, forecast);
                    } else if (widgetVersion==1) {
                        WidgetProviderSmall.updateWidgets(context, forecast);
                    }
                }
            }
        }
    };

    /**
     * Guarded by receiverRegistered, so repeated calls from onDestroy, onStartCommand and
     * onReceive unregister only once.
     */
    private void stopLocationUpdates(Context context) {
        if(receiverRegistered) {
            localBroadcaster.unregisterReceiver(updateReceiver);
            Intent stopIntent = new Intent(context, BackgroundLocationService.class);
            context.stopService(stopIntent);
            receiverRegistered = false;
        }
    }

    private void requestWeather(Context context, Location receivedLocation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
        // Stays 1 when neither current position nor a favorite is set, in which case location
        // remains null and is sent that way; 3 marks the favorite location.
        int locationRetrieval = 1;
        // While weather updates are blocked, nothing is started and the last-call preference is
        // left unchanged.
        if (!App.isWeatherUpdateBlocked()) {
            Intent fetchIntent = new Intent(context, WeatherService.class);
            // new Handler() binds to the calling thread's Looper, so onReceiveResult runs on that
            // thread.
            fetchIntent.putExtra("com.torvovel.lwp.timeofday.RECEIVER", new ServiceResultReceiver(new Handler()));
            Location location = null;
            if (usesCurrentPosition(context)) {
                locationRetrieval = 1;
                if (null==receivedLocation) {
                    location = new Location("LOCATION");
                    // Coordinates are stored as strings with "0" as the default; if no position
                    // was saved, both parse to 0 and the method returns without starting
                    // WeatherService.
                    String latitude = sharedPreferences.getString("LAST_LATITUDE", "0");
                    String longitude = sharedPreferences.getString("LAST_LONGITUDE", "0");
                    double dlatitude = Double.parseDouble(latitude);
                    double dlongitude = Double.parseDouble(longitude);
                    // A real position of exactly 0,0 is treated the same as no saved position.
                    if (dlatitude!=0 || dlongitude!=0) {
                        location.setLatitude(dlatitude);
                        location.setLongitude(dlongitude);
                    } else {
                        return;
                    }
                } else {
                    location = receivedLocation;
                }
            } else {
                //retrieve the favorite location's coords from preferences
                if (context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE).getBoolean(context.getString(R.string.prefs_position_favorite_key), false)) {
                    locationRetrieval = 3;
                    location = new Location("FAVORITE");
                    // Unlike the current-position branch, missing favorite coordinates default to
                    // 0,0 and are still sent.
                    double favLat = Double.parseDouble(sharedPreferences.getString(context.getString(R.string.prefs_current_picked_favorite_location_latitude_key), "0"));
                    double favLon = Double.parseDouble(sharedPreferences.getString(context.getString(R.string.prefs_current_picked_favorite_location_longitude_key), "0"));
                    location.setLatitude(favLat);
                    location.setLongitude(favLon);
                }
            }
            // Written before WeatherService starts, so the stored mode matches this request even
            // if the call fails.
            sharedPreferences.edit().putInt(context.getString(R.string.prefs_last_api_call_with_position_key), locationRetrieval).apply();
            fetchIntent.putExtra("use-location-key", locationRetrieval);
            fetchIntent.putExtra("location-key", location);
            fetchIntent.putExtra("called-from-key", WidgetService.class.getSimpleName());
            context.startService(fetchIntent);
        }
    }

    /**
     * Toggles the manifest component itself; DONT_KILL_APP keeps the app process running while the
     * state changes.
     */
    private void setAlarmReceiverEnabled(boolean enabled) {
        ComponentName receiver = new ComponentName(getApplicationContext(), WeatherAlarmReceiver.class);
        PackageManager pm = getApplicationContext().getPackageManager();
        if (enabled) {
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private static boolean usesCurrentPosition(Context context) {
        // A missing preference counts as using the current position.
        return context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE).getBoolean(context.getString(R.string.prefs_position_key), true);
    }

    @SuppressLint("ParcelCreator")
    class ServiceResultReceiver extends ResultReceiver {

        ServiceResultReceiver(Handler handler) {
            super(handler);
        }

        @Override protected void onReceiveResult(int resultCode, Bundle data) {
            Context context = getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
            // getInt returns 0 when the key is absent, and 0 matches no inner case, so such a
            // success is ignored.
            int okFrom = data.getInt("weather-service-key");

            switch (resultCode) {
                // error
                case 2:
                    if (data.containsKey("error-msg-key")) {
                        String error_msg = data.getString("error-msg-key");
                    }
                    break;
                // success
                case 1:
                    // 1 delivers a fresh forecast; 12 and 404 fall back to the stored forecast
                    // nearest the reported coordinates; any other value is ignored.
                    switch (okFrom) {
                        case 1:
                            if (data.containsKey("service-forecast-parcel-key")) {
                                Forecast parcel = data.getParcelable("service-forecast-parcel-key");
                                assert parcel != null;
                                // Stores the forecast's forecastValue as a string preference.
                                sharedPreferences.edit().putString("weather_forecast_selected_key", String.valueOf(parcel.forecastValue)).apply();
                                Intent broadcastIntent = new Intent();
                                // Put as a Serializable so that onReceive finds it with
                                // getSerializableExtra under the same key.
                                broadcastIntent.putExtra("forecast-object-key", (Serializable) parcel);
                                // Called directly rather than broadcast; the intent has no action,
                                // so onReceive takes its forecast branch.
                                updateReceiver.onReceive(getApplicationContext(), broadcastIntent);
                            }
                            break;
                        // fall back to the stored forecast nearest to the location
                        case 12:
                        case 404:
                            double lat;
                            double lon;
                            String loc;
                            // getDouble returns 0.0 for a missing key, so absent coordinates
                            // search near 0,0.
                            lat = data.getDouble("location-latitude-key");
                            lon = data.getDouble("location-longitude-key");
                            loc = data.getString("location-name-key");
                            ForecastDatabase db = new ForecastDatabase(getApplicationContext());
                            Forecast forecast = null;
                            // Searches only when the database holds forecasts and the position is
                            // near a stored location; pair[0] is parsed as the forecast id.
                            if (db.countForecasts()>0 && db.isNearAnyLocation(lat, lon)) {
                                String[] pair = db.findNearestForecastKey(lat, lon);
                                forecast = db.loadForecastById(Integer.parseInt(pair[0]));
                            }
                            // The helper is closed whether or not a forecast was found.
                            db.dbHelper.close();
                            // When nothing is found, the widgets keep what they were last showing.
                            if (forecast!=null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.putExtra("forecast-object-key", (Serializable) forecast);
                                updateReceiver.onReceive(getApplicationContext(), broadcastIntent);
                            }
                            break;
                    } //switch
                    break;
            }
        }

    }

}
