/*
 * Wallpaper service that ties location tracking, weather refreshes and the weather notification to
 * the wallpaper's life. Location fixes arrive by local broadcast from BackgroundLocationService
 * into lastLocation; refreshWeather picks the device position or a saved favorite and starts
 * WeatherService with a ResultReceiver. Results come back through ServiceResultReceiver, which
 * stores the forecast, persists it, shows an ongoing notification and pushes it to enabled
 * widgets. Refreshes start from three places: a RefreshTask that repeats every 30 minutes, a
 * location broadcast once the stored GPS update time is an hour old, and the wallpaper becoming
 * visible. Visibility also starts and stops the location service and the receiver, and all
 * settings go through App.preferences and App.editor.
 */
package com.torvovel.lwp.timeofday.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.NotificationCompat;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.WeatherService;
import com.torvovel.lwp.timeofday.models.CurrentData;
import com.torvovel.lwp.timeofday.models.LocationData;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.ServerApi;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.util.WeatherUtils;
import com.torvovel.lwp.timeofday.widgets.WidgetProviderLarge;
import com.torvovel.lwp.timeofday.widgets.WidgetProviderMedium;
import com.torvovel.lwp.timeofday.widgets.WidgetProviderSmall;
import com.lostpolygon.unity.livewallpaper.UnityWallpaperService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Live wallpaper service that tracks the location, refreshes the weather and shows the weather notification.
 */

public class LiveWallpaperService extends UnityWallpaperService {

	private static final String TAG = LiveWallpaperService.class.getSimpleName();

	/**
	 * Returns the instance stored by onCreate; it stays null until the first onCreate has run.
	 */
	public static LiveWallpaperService getInstance() {

		return LiveWallpaperService.instance;
	}

	public static LiveWallpaperService instance = null;

	/**
	 * Set only in onCreate: always true below Marshmallow, and on Marshmallow and later only when
	 * fine location is granted, so a later grant is seen only after the service is created again.
	 */
	boolean hasLocationPermission;
	private LocalBroadcastManager localBroadcastManager;
	private ServiceResultReceiver resultReceiver;

	/**
	 * Written only by locationReceiver; while null in position mode, refreshWeather returns
	 * without starting anything.
	 */
	Location lastLocation;
	long lastLocationTime;
	/**
	 * Last forecast delivered by WeatherService; the refreshType 12 branch redisplays it without a
	 * new fetch.
	 */
	Forecast forecast;

	/**
	 * Picks a location by preference, records which source was used, and starts WeatherService;
	 * results arrive asynchronously in resultReceiver.
	 */
	public final void refreshWeather() {

		// This check comes before everything else, so a block also skips the emulator seeding
		// below.
		if(App.isWeatherUpdateBlocked()) return;

		Intent weatherIntent = new Intent(this, WeatherService.class);

		weatherIntent.putExtra("com.torvovel.lwp.timeofday.RECEIVER", resultReceiver);
		
		// On an emulator a fixed location and matching current row are written, updating when any
		// row exists and inserting otherwise, and the name goes into prefs; the normal flow then
		// continues.
		if(App.isEmulator()) {
			
			LocationData locationData = new LocationData();
			locationData.id = 1;
			locationData.latitude = 17.0;
			locationData.longitude = 57.0;
			locationData.countryCode = "SE";
			locationData.name = "Earth";

			TimeDataStore timeDataStore = new TimeDataStore(this);
			if(timeDataStore.getLocationCount() > 0)
				timeDataStore.updateLocation(locationData);
			else
				timeDataStore.insertLocation(locationData);

			CurrentData currentData = new CurrentData();
			currentData.name = locationData.name;
			currentData.latitude = locationData.latitude;
			currentData.longitude = locationData.longitude;

			if(timeDataStore.getCurrentCount() > 0)
				timeDataStore.updateCurrent(currentData);
			else
				timeDataStore.insertCurrent(currentData);

			// Closed only after both location and current rows are written.
			timeDataStore.helper.close();

			App.editor.putString(getString(R.string.prefs_current_location_name), locationData.name);
			App.editor.apply();
		}

		// With positioning enabled but no location permission on Lollipop and later, nothing is requested
		if(isPositionEnabled() && !hasLocationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;
		
		// 1 for device position, 3 for a favorite, 0 for neither; the value is saved in prefs and
		// sent as the "use-location-key" extra.
		int useLocationValue = 1;
		Location refreshLocation = null;
		
		if(isPositionEnabled()) {
			
			refreshLocation = lastLocation;

			
		} else if(App.preferences.getBoolean(getString(R.string.prefs_position_favorite_key), false)) {

			useLocationValue = 3;
			refreshLocation = new Location("FAVORITE");
			// Coordinates are stored as strings; a missing key parses as "0", giving 0.0, while
			// text that is not a number makes parseDouble throw NumberFormatException.
			double favoriteLatitude = Double.parseDouble(App.preferences.getString(getString(R.string.prefs_current_picked_favorite_location_latitude_key), "0"));
			double favoriteLongitude = Double.parseDouble(App.preferences.getString(getString(R.string.prefs_current_picked_favorite_location_longitude_key), "0"));
			refreshLocation.setLatitude(favoriteLatitude);
			refreshLocation.setLongitude(favoriteLongitude);
		} else {

			useLocationValue = 0;
		}
		
		// Reached with null both in the 0 case and when no fix has arrived yet, so neither the
		// prefs key is written nor the service started.
		if(refreshLocation == null) return;
		
		App.editor.putInt(getString(R.string.prefs_last_api_call_with_position_key), useLocationValue);
		App.editor.apply();
		
		weatherIntent.putExtra("use-location-key", useLocationValue);
		weatherIntent.putExtra("location-key", refreshLocation);
		weatherIntent.putExtra("called-from-key", TAG);
		startService(weatherIntent);
	}

	/**
	 * Records each fix, persists its coordinates as strings, and refreshes only when position is
	 * enabled, permission is held and the last GPS update is stale.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.torvovel.lwp.timeofday.RECEIVE_LOCATION")) {

				// The extra is assumed present; a broadcast without it fails at getLatitude below.
				final Location location = intent.getParcelableExtra("location-key");

				lastLocation = location;
				lastLocationTime = System.currentTimeMillis();

				App.editor.putString("LAST_LATITUDE", String.valueOf(lastLocation.getLatitude()));
				App.editor.putString("LAST_LONGITUDE", String.valueOf(lastLocation.getLongitude()));
                App.editor.apply();
				
				if (isPositionEnabled() && hasLocationPermission) {

					boolean needsRefresh = true;

					long lastUpdated = App.preferences.getLong(getString(R.string.WEATHER_forecast_gps_last_updated), 0);
					long currentTime = System.currentTimeMillis();

					Date currentTimeDate = new Date(currentTime);
					Date timeMayUpdate = new Date(lastUpdated + TimeUnit.HOURS.toMillis(1));

					String timeStr = DateUtils.getTimeFormat(LiveWallpaperService.this).format(currentTimeDate);
					String timeNextStr = DateUtils.getTimeFormat(LiveWallpaperService.this).format(timeMayUpdate);

					// Worked example: lastUpdated at 10:00 gives a limit of 11:00; at 10:40 the
					// limit is later, so the refresh is skipped, while at exactly 11:00 it is not
					// greater and the refresh runs. A stored 0 always refreshes.
					if(lastUpdated + TimeUnit.HOURS.toMillis(1) > currentTime && lastUpdated != 0)
						needsRefresh = false;

					if (needsRefresh) {

						refreshWeather();
					}
				}
			}
		}
	};

	private RefreshTask refreshTask;
	
	/**
	 * schedule posts the task at once; each run refreshes and reposts itself after 30 minutes on
	 * the main looper, so the chain continues until cancel removes this instance's pending post.
	 */
	final class RefreshTask implements Runnable {

		private final long intervalMillis = TimeUnit.MINUTES.toMillis(30);
		private Handler handler = new Handler(Looper.getMainLooper());
		
		public final void schedule() {
		
			handler.post(this);
		}

		public final void cancel() {

			handler.removeCallbacks(this);
		}
		
		@Override
		public final void run() {
			
			refreshWeather();
			handler.postDelayed(this, intervalMillis);
		}
	}

	/**
	 * Defaults to true when the preference has never been set.
	 */
	public final boolean isPositionEnabled() {

		return App.preferences.getBoolean(getString(R.string.prefs_position_key), true);
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate() {

		super.onCreate();
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		LiveWallpaperService.instance = this;

		// Marshmallow and later need the runtime grant; coarse location alone leaves the flag
		// false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			hasLocationPermission = true;

		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					hasLocationPermission = true;
				}
			}
		}

		// The no-argument Handler binds to the calling thread's looper, so results are handled on
		// the thread running onCreate.
		resultReceiver = new ServiceResultReceiver(new Handler());

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.torvovel.lwp.timeofday.RECEIVE_LOCATION");

		// onVisibility unregisters and re-registers this same receiver when the wallpaper becomes
		// visible.
		localBroadcastManager.registerReceiver(locationReceiver, intentFilter);
		
    	if(isPositionEnabled() && hasLocationPermission) {

			startService(new Intent(getApplicationContext(), BackgroundLocationService.class));
    	}

		// The refresh chain starts at creation, before any visibility change.
		refreshTask = new RefreshTask();
		refreshTask.schedule();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
				
		// Balances the registration done on each start command.
		App.unregisterPreferencesListener(App.preferences);
		localBroadcastManager.unregisterReceiver(locationReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Registered on every start command, before the superclass handles it.
		App.registerPreferencesListener(App.preferences);
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Triggered when the wallpaper visibility changes.
	 * When visible, starts positional tracking (if enabled in preferences) and the weather refresh task;
	 * when hidden, stops them.
	 */
	@Override
	public void onVisibility(boolean isVisible) {

		super.onVisibility(isVisible);
      
        if(isVisible) { 

			if(isPositionEnabled() && hasLocationPermission) {

				localBroadcastManager = LocalBroadcastManager.getInstance(this);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.torvovel.lwp.timeofday.RECEIVE_LOCATION");

				// Dropping the registration of onCreate first keeps the receiver registered once.
				localBroadcastManager.unregisterReceiver(locationReceiver);
				localBroadcastManager.registerReceiver(locationReceiver, intentFilter);

				startService(new Intent(getApplicationContext(), BackgroundLocationService.class));
			}

			// Cancelling the old task before replacing it keeps a single 30 minute chain running.
			if(refreshTask != null)
				refreshTask.cancel();

			refreshTask = new RefreshTask();
			refreshTask.schedule();

			// Counts visible events until the user has rated. Worked example: the first visible
			// event reads 0 and writes 1; the second reads 1, writes 2 and stores the applied
			// timestamp; later events only increment.
			if(!App.preferences.getBoolean(getString(R.string.prefs_user_rated), false)) {

				int visibilityCount = App.preferences.getInt(getString(R.string.prefs_wallpaper_visibility_count_key), 0);

				App.editor.putInt(getString(R.string.prefs_wallpaper_visibility_count_key), visibilityCount + 1);
				App.editor.apply();

				if(visibilityCount == 1) {

					App.editor.putLong(getString(R.string.prefs_wallpaper_applied_ts_key), System.currentTimeMillis());
					App.editor.apply();
				}
			}
     	}

        else if( ! isVisible ) {

			// Stopping BackgroundLocationService runs its onDestroy, which clears its boot restart
			// flag and releases its wake lock.
			localBroadcastManager.unregisterReceiver(locationReceiver);
			stopService(new Intent(getApplicationContext(), BackgroundLocationService.class));

			if(refreshTask != null)
				refreshTask.cancel();
        	 
        	// Nulled so the next visible event starts a new task.
        	refreshTask = null;
        }
	}

	/**
	 * Turns the icon drawable into a bitmap, titles the notification with the converted
	 * temperature and city, and posts it as ongoing with id 1, so each call replaces the previous
	 * notification.
	 */
	public final void showWeatherNotification(String weatherIconString, String cityName, String description, float temperature) {


		Drawable weatherIcon = WeatherUtils.getWeatherIconSmall(this, weatherIconString);

		assert weatherIcon != null;
		// From Lollipop on the icon is wrapped and tinted white before it is drawn.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			weatherIcon = DrawableCompat.wrap(weatherIcon);
			DrawableCompat.setTint(weatherIcon, getResources().getColor(R.color.white));
		}
		
		Bitmap weatherIconBitMap;
		
		// An icon that is not a BitmapDrawable, such as the tinting wrapper on API 21 and 22, is
		// drawn into a bitmap sized from screen density. For example, densityDpi 480 gives
		// (int)(480 * 0.9) = 432 px wide and 432 * 36 / 36 = 432 px high.
		if(!(weatherIcon instanceof BitmapDrawable)) {

			float dpAspect = 0.90f;
			int originalWidth = 36;
			int originalHeight = 36;

			int densityDpi = getResources().getDisplayMetrics().densityDpi;

			int pixelWidth = (int)(densityDpi * dpAspect);
			int pixelHeight = pixelWidth * originalHeight / originalWidth;

			int pad = 10;
			weatherIcon.setBounds(pad, pad, pad, pad);

			weatherIconBitMap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(weatherIconBitMap);

			weatherIcon.setBounds(0, 0, pixelWidth, pixelHeight);
			weatherIcon.draw(canvas);

		} else {

			weatherIconBitMap = ((BitmapDrawable)weatherIcon).getBitmap();
		}

		// Built as the converted temperature, a degree sign, " in " and the city name.
		String notificationTitle = String.valueOf(TemperatureUtils.toPreferredTemperature(temperature)) + "\u00ba in " + cityName;

		NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)

				.setSmallIcon(R.drawable.ic_notification, 0)
				.setContentTitle(notificationTitle)
				.setContentText(description)
				.setLargeIcon(weatherIconBitMap)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setColor(getResources().getColor(R.color.app_colorPrimary))
				.setOngoing(true);

		Intent intent = new Intent(this, MainActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);

		// Request code 1 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes
		// its extras; the stack opens MainActivity over its parent activities.
		builder.setContentIntent(stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT));

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, builder.build());
	}
	
	/**
	 * Tiny class to handle WeatherService callbacks and make the results available.
	 */
	@SuppressLint("ParcelCreator")
	class ServiceResultReceiver extends ResultReceiver {
		
		/**
		 * resultCode 1 with refreshType 1 carries a new forecast, refreshType 12 redisplays the
		 * stored one, and resultCode 2 carries an optional error message.
		 */
		ServiceResultReceiver(Handler handler) {
			
			super(handler);
		}
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// getInt returns 0 when the key is absent, which matches neither inner case, so
			// nothing happens.
			int refreshType = resultData.getInt("weather-service-key");
			
			switch(resultCode) {
				
				case 1:
			
					switch(refreshType) {
			
						case 12 :
							// Nothing is shown when no forecast has been received yet.
							if(forecast != null) {

								forecast.currently.getApparentTemperature().floatValue();
								showWeatherNotification(forecast.currently.icon, forecast.locationName, forecast.currently.summary, forecast.currently.getTemperature());

								// The enabled flags are Boolean, so the null check comes before
								// unboxing; each widget size updates only when its flag is true.
								if(WidgetProviderLarge.enabled != null && WidgetProviderLarge.enabled) {
									WidgetProviderLarge.updateWidgets(getApplicationContext(), forecast);
								}
								if(WidgetProviderMedium.enabled != null && WidgetProviderMedium.enabled) {
									WidgetProviderMedium.updateWidgets(getApplicationContext(), forecast);
								}
								if(WidgetProviderSmall.enabled != null && WidgetProviderSmall.enabled) {
									WidgetProviderSmall.updateWidgets(getApplicationContext(), forecast);
								}
							}
							
							break;
							
						case 1 :

							// Throws instead of continuing with no forecast.
							if(!resultData.containsKey("service-forecast-parcel-key"))
								throw new IllegalStateException("No ForecastData Retrieved from WeatherService!");
							
							Forecast forecast = resultData.getParcelable("service-forecast-parcel-key");
							
					    	assert forecast != null;
					    	
					        // Stored in the field so a later refreshType 12 result can redisplay
					        // it.
					        LiveWallpaperService.this.forecast = forecast;


					        App.editor.putString(getString(R.string.prefs_last_location_name), forecast.locationName);
					    	App.editor.apply();

							App.editor.putString("weather_forecast_selected_key", String.valueOf(forecast.forecastValue));
							App.editor.apply();

							App.editor.putString("weather_forecast_selected_key", String.valueOf(forecast.forecastValue));
							App.editor.apply();

							WeatherUtils.saveForecastToPreferences(getApplicationContext(), forecast);

							forecast.currently.getApparentTemperature().floatValue();
					    	showWeatherNotification(forecast.currently.icon, forecast.locationName, forecast.currently.summary, forecast.currently.getTemperature());

							// Sends the new location name to the server after the notification is
							// posted.
							ServerApi.registerUser(getApplicationContext(), LiveWallpaperService.this.forecast.locationName);

							if(WidgetProviderLarge.enabled != null && WidgetProviderLarge.enabled) {
								WidgetProviderLarge.updateWidgets(getApplicationContext(), forecast);
							}
							if(WidgetProviderMedium.enabled != null && WidgetProviderMedium.enabled) {
								WidgetProviderMedium.updateWidgets(getApplicationContext(), forecast);
							}
							if(WidgetProviderSmall.enabled != null && WidgetProviderSmall.enabled) {
								WidgetProviderSmall.updateWidgets(getApplicationContext(), forecast);
							}

					        break;
					}
					
					break;
					
				case 2:

					String msg = resultData.containsKey("error-msg-key") ? resultData.getString("error-msg-key") : null;

					break;
			}
		}
	}
}
