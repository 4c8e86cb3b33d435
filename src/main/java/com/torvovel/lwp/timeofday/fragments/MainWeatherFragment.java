/*
 * Shows the current weather from the hosting activity's forecast, along with a ticking clock,
 * buttons that switch to other fragments, a banner ad and an interstitial ad offered through a
 * remove-ads card. newInstance stores a position and a title in the arguments, and onCreate reads
 * them back and binds mainActivity. onCreateView builds the interstitial, binds every view and
 * listener, and fills the views when a forecast already exists. onResume asks the host through the
 * callback to refresh when the stored timestamp counts as expired, then rebuilds the ads and
 * repaints. A background thread started in onViewCreated posts the time to the UI thread once a
 * second until onDestroyView interrupts it.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.interfaces.FragmentCallback;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.NumberUtils;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.util.ThemeColors;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App's main fragment.
 */
public class MainWeatherFragment extends BaseFragment {
    // Helper
    private static final String TAG = MainWeatherFragment.class.getSimpleName();
    // Controls
    private TextView countryTextView, cityTextView, timeTextView, tempTextView, tempUnitTextView,
            conditionTextView, apparentTempTextView, apparentTempUnitTextView,
            windspeedTextView, precipitationTextView;
    /**
     * Public and assigned only in onCreateView, so these are null until the view has been created.
     */
    public TextView noDataTextView, refreshTextView;
    private AppCompatButton applyWallpaperButton, viewButton, removeAdsButton;
    private LinearLayout wallpaperHolder, viewHolder;
    public AppCompatImageButton refreshImageButton;
    private ImageView wallpaperIcon;
    private AdView adView;
    // Data
    public LinearLayout noWeatherDataHolder;
    /**
     * Set in onAttach from the host context; refresh and navigation requests go through it.
     */
    private FragmentCallback callback;
    private CardView removeAdsView;
    /**
     * Replaced by a new instance each time setupAds runs, which happens in both onCreateView and
     * onResume.
     */
    InterstitialAd interstitialAd;
    /**
     * Holds only the thread from the latest onViewCreated, so onDestroyView can interrupt that
     * one.
     */
    private Thread clockThread;
    // Listeners
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.refresh_weather_image_button: {
                    callback.refreshWeather();
                    break;
                }
                // Open wallpaper page
                case R.id.btn_wallpaper_holder:
                // The holder layout and the button inside it share this case, so tapping either
                // opens the same fragment.
                case R.id.btn_apply_wallpaper: {
                    callback.switchFragment(8, null, null);
                    break;
                }
                case R.id.btn_view_holder:
                // As with the wallpaper pair, the holder and its button fall through to one call.
                case R.id.btn_view: {
                    callback.switchFragment(10, null, null);
                    break;
                }

                // Display interstitial ad
                case R.id.btn_remove_ads: {
                    // isLoaded is false while the request from loadInterstitialAd is still pending
                    // or has failed, so the user gets a short message instead of an ad.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        // The snackbar is attached to the activity's main_content view rather than
                        // this fragment's root.
                        Snackbar.make(mainActivity.findViewById(R.id.main_content),
                                getString(R.string.STRING_no_ad_to_display_error), Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * The framework recreates fragments through this public empty constructor. That path skips the
     * private constructor, so mainActivity is assigned in onCreate.
     */
    public MainWeatherFragment() {
    }

    /**
     * keys and values each need at least two entries: index 0 is the position and index 1
     * the title. onCreate reads the keys "fragment-position" and "fragment-title", so other keys
     * make it read 0.
     */
    public static MainWeatherFragment newInstance(MainActivity activity,
                                                  String[] keys,
                                                  int[] values) {
        // Uses the private constructor so mainActivity is set at once; for example, keys
        // {"fragment-position", "fragment-title"} with values {2, 5} store 2 and 5 under those
        // keys.
        MainWeatherFragment fragment = new MainWeatherFragment(activity);
        Bundle args = new Bundle();
        args.putInt(keys[0], values[0]); // Frag String pos to stack of View position
        args.putInt(keys[1], values[1]); // Frag String title to stack of Title String references
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Lint flags fragments with non-default constructors because the framework cannot call them;
     * this one is reached only through newInstance.
     */
    @SuppressLint("ValidFragment")
    private MainWeatherFragment(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Needs an attached activity because of getActivity and getString, so it is called only from
     * onCreateView and onResume.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading at once gives the next tap on the remove-ads button an ad that may
                // already be loaded.
                loadInterstitialAd(); // Reload ad
                /* Remember that ads were removed today */
                App.editor.putBoolean(getString(R.string.prefs_remove_ads_today), true)
                        .putLong(getString(R.string.prefs_remove_ads_today_start_ts), System.currentTimeMillis()).apply();
                /* Hide remove ads button */
                removeAdsView.setVisibility(View.GONE);
            }
        });
        // Starts the first load right away; the ad can be shown only after this request finishes.
        loadInterstitialAd();
    }

    /**
     * Devices added with addTestDevice, including the emulator, receive test ads instead of live
     * ones.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        // The activity's location is attached only when it is non-null; otherwise the same request
        // is built without it.
        if (mainActivity.location != null) {
            adRequest = new AdRequest.Builder()
                    .setLocation(mainActivity.location)
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A1DB73E3DE933CCC9C4C4FF8296EC1BF")
                    .addTestDevice("4D467C73E9781CB3C4AA3EA4A6F32ECA")
                    .addTestDevice("1F3E63FDED5731212889B9287D29B24B")
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A1DB73E3DE933CCC9C4C4FF8296EC1BF")
                    .addTestDevice("4D467C73E9781CB3C4AA3EA4A6F32ECA")
                    .addTestDevice("1F3E63FDED5731212889B9287D29B24B")
                    .build();
        }
        // The load runs asynchronously; its result shows up only through interstitialAd.isLoaded.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Update big weather icon to match current conditions.
     */
    private void updateWeatherIcon() {
        // Stays null for any icon code not listed below, and setImageDrawable(null) then clears
        // the image.
        Drawable weatherIcon = null;
        // Reads the icon code of the current conditions, so forecast.currently must be present.
        switch (mainActivity.forecast.currently.icon) {
            case "clear-day": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_sun_clear_sky);
                break;
            }
            case "clear-night": {
                // clear-night and partly-cloudy-night use the same drawable, as do rain and sleet.
                weatherIcon = getResources().getDrawable(R.drawable.filter_night_some_clouds);
                break;
            }
            case "cloudy": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_sun_cloudy);
                break;
            }
            case "fog": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_fog);
                break;
            }
            case "partly-cloudy-day": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_sun_some_clouds);
                break;
            }
            case "partly-cloudy-night": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_night_some_clouds);
                break;
            }
            case "rain": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_sun_rain);
                break;
            }
            case "sleet": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_sun_rain);
                break;
            }
            case "snow": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_day_snow);
                break;
            }
            case "thunderstorm": {
                weatherIcon = getResources().getDrawable(R.drawable.filter_day_storm);
                break;
            }
            case "wind": {
                // wind has no dedicated drawable here and shows the no-data image.
                weatherIcon = getResources().getDrawable(R.drawable.filter_no_data_available);
                break;
            }
        }
        wallpaperIcon.setImageDrawable(weatherIcon);
    }

    /**
     * Builds the same request as loadInterstitialAd, with or without location, but loads it into
     * the banner view.
     */
    private void loadBannerAd() {
        AdRequest adRequest;
        if (mainActivity.location != null) {
            adRequest = new AdRequest.Builder()
                    .setLocation(mainActivity.location)
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A1DB73E3DE933CCC9C4C4FF8296EC1BF")
                    .addTestDevice("4D467C73E9781CB3C4AA3EA4A6F32ECA")
                    .addTestDevice("1F3E63FDED5731212889B9287D29B24B")
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A1DB73E3DE933CCC9C4C4FF8296EC1BF")
                    .addTestDevice("4D467C73E9781CB3C4AA3EA4A6F32ECA")
                    .addTestDevice("1F3E63FDED5731212889B9287D29B24B")
                    .build();
        }
        // Loads asynchronously; callers make the banner visible only when shouldShowAds is true.
        adView.loadAd(adRequest);
    }

    /**
     * Update views for current weather
     */
    public final void updateWeatherViews() {
        // Exit if no activity or forecast
        if (mainActivity != null && mainActivity.forecast != null) {
            // The fields written below are bound in onCreateView, so this must not run before the
            // view exists; the guard above makes it do nothing without an activity or forecast.
            String temperatureUnit;
            String distanceUnit;
            Forecast forecast = mainActivity.forecast;
            /* Read preferred units */
            temperatureUnit = App.preferences.getString(App.getContext().getResources().getString(R.string.prefs_temperature_unit_key), "1");
            // Both preferences default to "1"; a temperature value of "1" picks the Celsius label
            // and anything else Fahrenheit, while only the distance value "2" switches to the
            // converted units below.
            distanceUnit = App.preferences.getString(getResources().getString(R.string.prefs_distance_unit_key), "1");
            String temperatureUnitLabel;
            // Only the unit label is chosen here; TemperatureUtils converts the numbers
            // themselves.
            if (temperatureUnit.equals("1")) {
                temperatureUnitLabel = getString(R.string.WEATHER_units_celsius);
            } else {
                temperatureUnitLabel = getString(R.string.WEATHER_units_fahrenheit);
            }
            /* Create control data from forecast */
            String cityValue = forecast.locationName;
            String countryValue = forecast.country;
            // Integer.parseInt below needs this text to be a whole number such as "21"; text like
            // "21.0" would make it throw.
            String tempValue = String.valueOf(TemperatureUtils.toPreferredTemperature(forecast.currently.getTemperature()));
            String apparentTempValue = String.valueOf(TemperatureUtils.toPreferredTemperature(forecast.currently.getApparentTemperature()));
            String conditionValue = forecast.currently.summary;
            float windspeed = forecast.currently.getWindSpeed();
            // Dividing by 0.44704 turns metres per second into miles per hour before rounding to
            // two places, so 4.4704 becomes 10.0.
            String windspeedValue = String.valueOf(NumberUtils.round(distanceUnit.equals("2") ? windspeed / 0.44704f : windspeed, 2));
            String precipitationValue = "";
            // getPrecipType must not be null for these equals calls; a type matching none of the
            // four branches leaves the text empty and keeps the previous drawable.
            if (forecast.currently.getPrecipType().equals("rain")) {
                float precipitation = forecast.currently.getPrecipIntensity();
                // Dividing by 25.4 turns millimetres into inches, so an intensity of 5.08 shows as
                // 0.2.
                precipitationValue = String.valueOf(distanceUnit.equals("2") ? forecast.currently.getPrecipIntensity() / 25.4f : precipitation);
                precipitationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_forecast_precip_full), null);
            } else if (forecast.currently.getPrecipType().equals("sleet")) {
                float precipitation = forecast.currently.getPrecipIntensity();
                precipitationValue = String.valueOf(distanceUnit.equals("2") ? forecast.currently.getPrecipIntensity() / 25.4f : precipitation);
                precipitationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_forecast_precip_full), null);
            } else if (forecast.currently.getPrecipType().equals("snow")) {
                float precipitation = forecast.currently.getPrecipAccumulation();
                // Snow shows accumulation instead of intensity, and dividing by 2.54 turns
                // centimetres into inches, so 5.08 shows as 2.0.
                precipitationValue = String.valueOf(distanceUnit.equals("2") ? forecast.currently.getPrecipAccumulation() / 2.54f : precipitation);
                precipitationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_forecast_precip_snow_full), null);
            } else if (forecast.currently.getPrecipType().equals("null")) {
                precipitationValue = "0";
                precipitationTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_forecast_precip_full), null);
            }
            /* Populate views with data */
            precipitationTextView.setText(precipitationValue);
            cityTextView.setText(cityValue);
            countryTextView.setText(countryValue);
            tempTextView.setText(tempValue);
            // The text colour is picked from the whole-number temperature through ThemeColors.
            tempTextView.setTextColor(ThemeColors.getTemperatureColor(getActivity(), Integer.parseInt(tempValue)));
            tempUnitTextView.setText(temperatureUnitLabel);
            conditionTextView.setText(conditionValue);
            apparentTempTextView.setText(apparentTempValue);
            apparentTempTextView.setTextColor(ThemeColors.getTemperatureColor(getActivity(), Integer.parseInt(apparentTempValue)));
            apparentTempUnitTextView.setText(temperatureUnitLabel);
            windspeedTextView.setText(windspeedValue);
            // Hide no data message
            noWeatherDataHolder.setVisibility(View.GONE);
            // Update big weather icon
            updateWeatherIcon();
        }
    }

    /**
     * Runs before onCreate, so callback is set before any click or onResume can use it; a host
     * that is not a FragmentCallback fails here with a clearer message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (FragmentCallback) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity and throws ClassCastException for any other
        // activity.
        mainActivity = (MainActivity) getActivity();
        position = getArguments().getInt("fragment-position");
        titleId = getArguments().getInt("fragment-title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves adding the view to the container up to the framework.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        /* Initialize ads */
        setupAds();
        /* Setup views */
        cityTextView = rootView.findViewById(R.id.city_text_view);
        countryTextView = rootView.findViewById(R.id.country_text_view);
        timeTextView = rootView.findViewById(R.id.time_text_view);
        tempTextView = rootView.findViewById(R.id.temp_text_view);
        tempUnitTextView = rootView.findViewById(R.id.temp_unit_text_view);
        conditionTextView = rootView.findViewById(R.id.condition_main_text_tiew);
        apparentTempTextView = rootView.findViewById(R.id.temp_apparent_value);
        apparentTempUnitTextView = rootView.findViewById(R.id.temp_apparent_unit);
        windspeedTextView = rootView.findViewById(R.id.windspeed_text_view);
        precipitationTextView = rootView.findViewById(R.id.precipitation_text_view);
        noWeatherDataHolder = rootView.findViewById(R.id.no_weather_data_available_holder);
        noDataTextView = rootView.findViewById(R.id.no_data_available);
        wallpaperIcon = rootView.findViewById(R.id.wallpaper_icon);
        applyWallpaperButton = rootView.findViewById(R.id.btn_apply_wallpaper);
        wallpaperHolder = rootView.findViewById(R.id.btn_wallpaper_holder);
        viewButton = rootView.findViewById(R.id.btn_view);
        viewHolder = rootView.findViewById(R.id.btn_view_holder);
        refreshImageButton = rootView.findViewById(R.id.refresh_weather_image_button);
        refreshTextView = rootView.findViewById(R.id.refresh_weather_text_view);
        adView = rootView.findViewById(R.id.adView);
        removeAdsView = rootView.findViewById(R.id.remove_ads_view);
        // Hidden by default and made visible below only when the activity says ads should show.
        removeAdsView.setVisibility(View.GONE);
        removeAdsButton = rootView.findViewById(R.id.btn_remove_ads);
        removeAdsButton.setOnClickListener(buttonClickListener);
        /* Load banner ad if needed */
        if (mainActivity.shouldShowAds()) {
            removeAdsView.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else {
            // With ads off, the banner is hidden and the remove-ads card keeps the GONE state set
            // above.
            adView.setVisibility(View.GONE);
        }
        /* Set action bar title */
        setTitle(getString(R.string.app_name));
        /* Setup click listeners */
        applyWallpaperButton.setOnClickListener(buttonClickListener);
        wallpaperHolder.setOnClickListener(buttonClickListener);
        viewButton.setOnClickListener(buttonClickListener);
        viewHolder.setOnClickListener(buttonClickListener);
        refreshImageButton.setOnClickListener(buttonClickListener);

        /* Update views */
        if (mainActivity != null && mainActivity.forecast != null) {
            // Runs only after every view above is bound, which updateWeatherViews depends on.
            updateWeatherViews();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update action bar title
        setTitle(getString(R.string.app_name));
        // Stays 0 when neither location mode is active or when no timestamp has been stored; that
        // value is passed to isForecastExpired as is.
        long lastLocationUpdate = 0;
        if (mainActivity.isGeoLocationMode()) { // GeoLoc
            lastLocationUpdate = App.preferences.getLong(getString(R.string.WEATHER_forecast_gps_last_updated), 0);
        } else if (mainActivity.isFavoriteLocationMode()) { // Favorite Loc
            lastLocationUpdate = App.preferences.getLong(getString(R.string.WEATHER_forecast_favorite_last_updated), 0);
        }
        /* Refresh weather if the cached forecast is expired */
        if (mainActivity.isForecastExpired(lastLocationUpdate)) {
            // The refresh request goes through the host; the views below still show the current
            // cached forecast.
            callback.refreshWeather();
        }
        /* Initialize ads */
        setupAds();
        /* Update views if applicable */
        if (mainActivity != null && mainActivity.forecast != null) {
            /* Check remove ads view state */
            if (mainActivity.shouldShowAds()) {
                // Ad visibility is checked again here only when a forecast exists; without one,
                // the state from onCreateView stays.
                removeAdsView.setVisibility(View.VISIBLE);
                loadBannerAd();
            } else {
                adView.setVisibility(View.GONE);
            }
            /* Update weather content */
            updateWeatherViews();
            updateWeatherIcon();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Update time on main title every second */
        clockThread = new Thread() {
            @Override
            public void run() {
                // The thread sleeps first, so the time appears about one second after the view is
                // created; an interrupt during sleep throws and ends the loop.
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        // getActivity becomes null once the fragment is detached, so no update is
                        // posted then.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because the fragment can
                                    // detach between posting and running.
                                    if (getActivity() != null) {
                                        Date now = new Date();
                                        // The format is fetched again from DateUtils on every tick
                                        // instead of being cached.
                                        SimpleDateFormat dateFormat = DateUtils.getTimeFormat(getActivity());
                                        String dateText = dateFormat.format(now);
                                        timeTextView.setText(dateText);
                                    }
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onDestroyView lands here and ends the thread after
                    // printing the trace.
                    e.printStackTrace();
                }
            }
        };

        // Each onViewCreated call starts a new thread; onDestroyView ends it.
        clockThread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The interrupt wakes the sleeping thread so it exits; without it, ticks would keep
        // writing into the text view of the destroyed layout.
        clockThread.interrupt();
    }
}
