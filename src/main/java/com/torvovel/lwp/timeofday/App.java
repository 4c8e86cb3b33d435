package com.torvovel.lwp.timeofday;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * The application: holds the default preferences and their editor for the whole app, and the
 * flag that tells whether a WeatherService run is in progress.
 */
public class App extends Application {

    private static final String TAG = "App";

    private static App instance;

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    /** Set by WeatherService while it works; while set, no new weather fetch is started. */
    private static volatile boolean weatherServiceRunning;

    private static final SharedPreferences.OnSharedPreferenceChangeListener preferencesListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    log("Preference changed~" + key);
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        weatherServiceRunning = false;
    }

    public static Context getContext() {
        return instance;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void trackScreen(String screenName) {
        log("Screen~" + screenName);
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
    }

    public static void serviceStarted() {
        weatherServiceRunning = true;
    }

    public static void serviceFinished() {
        weatherServiceRunning = false;
    }

    public static boolean isWeatherUpdateBlocked() {
        return weatherServiceRunning;
    }

    public static void registerPreferencesListener(SharedPreferences sharedPreferences) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferencesListener);
    }

    public static void unregisterPreferencesListener(SharedPreferences sharedPreferences) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferencesListener);
    }
}
