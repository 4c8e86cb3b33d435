package com.torvovel.lwp.timeofday;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceActivity;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torvovel.lwp.timeofday.adapters.NavLocationAdapter;
import com.torvovel.lwp.timeofday.fragments.AboutFragment;
import com.torvovel.lwp.timeofday.fragments.BaseDialogFragment;
import com.torvovel.lwp.timeofday.fragments.BaseFragment;
import com.torvovel.lwp.timeofday.fragments.MainWeatherFragment;
import com.torvovel.lwp.timeofday.fragments.PermissionDialogFragment;
import com.torvovel.lwp.timeofday.fragments.SettingsFragment;
import com.torvovel.lwp.timeofday.fragments.WeatherFragment;
import com.torvovel.lwp.timeofday.interfaces.FragmentCallback;
import com.torvovel.lwp.timeofday.models.DailyItem;
import com.torvovel.lwp.timeofday.models.FavoriteData;
import com.torvovel.lwp.timeofday.models.NavMenuItem;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.services.BackgroundLocationService;
import com.torvovel.lwp.timeofday.services.LiveWallpaperService;
import com.torvovel.lwp.timeofday.sql.ForecastDatabase;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.util.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * The launcher screen: the current weather page, the weather details, About, and the drawer of
 * locations (the device position and the favourites). The notification and the widgets open it
 * with the int extra "extra_widget_click" = 1.
 */
public class MainActivity extends AppCompatActivity implements FragmentCallback, BaseDialogFragment.Callback {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String[] PAGE_KEYS = {"fragment-position", "fragment-title"};

    public Toolbar toolbar;
    public View headerView;
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView navRecyclerView;
    /** The pages shown, the main page first; each page removes itself when it detaches. */
    public Stack<Fragment> fragmentStack = new Stack<>();
    public Forecast forecast;
    /** The last device position received; both names stand for it. */
    public Location location;
    private ResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        headerView = findViewById(R.id.header);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navRecyclerView = (RecyclerView) findViewById(R.id.nav_recycler_view);
        navRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupDrawerToggle();
        // Back on the main page, the header and the drawer button that About hid come back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    headerView.setVisibility(View.VISIBLE);
                    setupDrawerToggle();
                }
            }
        });
        resultReceiver = new ServiceResultReceiver(new Handler());
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("com.torvovel.lwp.timeofday.RECEIVE_LOCATION"));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, BackgroundLocationService.class));
        } else if (isGeoLocationMode()) {
            PermissionDialogFragment dialog = new PermissionDialogFragment();
            dialog.callback = this;
            dialog.show(getSupportFragmentManager(), TAG);
        }
        updateNavMenu();
        switchFragment(0, PAGE_KEYS, new int[]{0, R.string.app_name});
    }

    /** Back from Locations, the place picked there is listed and shown. */
    @Override
    protected void onRestart() {
        super.onRestart();
        updateNavMenu();
        refreshWeather();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    private void setupDrawerToggle() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navRecyclerView)) {
            drawerLayout.closeDrawer(navRecyclerView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.title_locations);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.prefs_header_general);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.prefs_header_about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                startActivity(new Intent(this, LocationActivity.class));
                return true;
            case 2:
                openSettingsPage(1, PAGE_KEYS, new int[]{1, R.string.prefs_header_general});
                return true;
            case 3:
                switchFragment(3, PAGE_KEYS, new int[]{3, R.string.prefs_header_about});
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /** Ads show unless an ad was watched today to remove them. */
    public boolean shouldShowAds() {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        long removedAt = App.preferences.getLong(getString(R.string.prefs_remove_ads_today_start_ts), 0);
        return !(App.preferences.getBoolean(getString(R.string.prefs_remove_ads_today), false)
                && day.format(new Date(removedAt)).equals(day.format(new Date())));
    }

    /** True while the weather of the device position is shown, the default. */
    public boolean isGeoLocationMode() {
        return App.preferences.getBoolean(getString(R.string.prefs_position_key), true);
    }

    /** True while the weather of the picked favourite is shown. */
    public boolean isFavoriteLocationMode() {
        return !isGeoLocationMode() && App.preferences.getBoolean(getString(R.string.prefs_position_favorite_key), false);
    }

    /** A forecast fetched at lastUpdated is refreshed an hour later; 0 means never fetched. */
    public boolean isForecastExpired(long lastUpdated) {
        return lastUpdated + TimeUnit.HOURS.toMillis(1) <= System.currentTimeMillis();
    }

    /** One row for each day of the forecast shown. */
    public List<DailyItem> getDailyItems() {
        List<DailyItem> items = new ArrayList<>();
        SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        for (DataPoint day : forecast.daily.data) {
            DailyItem item = new DailyItem();
            item.title = dayOfTheWeek.format(new Date(Long.parseLong(day.time)));
            item.colorIndex = WeatherUtils.getDayIndex(item.title);
            item.icon = WeatherUtils.getWeatherIconSmall(this, day.icon);
            item.high = String.valueOf(TemperatureUtils.toPreferredTemperature(day.getTemperatureMax()));
            item.low = String.valueOf(TemperatureUtils.toPreferredTemperature(day.getTemperatureMin()));
            String[] precipInfo = WeatherUtils.getPrecipitationInfo(this, 3, day);
            item.precipitation = precipInfo[1];
            item.precipitationIcon = getResources().getDrawable("snow".equals(precipInfo[3])
                    ? R.drawable.ic_forecast_precip_snow_full : R.drawable.ic_forecast_precip_full);
            items.add(item);
        }
        return items;
    }

    /**
     * Shows the weather of the place chosen in the drawer: type 1 is the device position, any other
     * type the favourite with this id, name and coordinates (as LocationActivity keeps them).
     */
    public void showLocation(int type, int id, String title, double latitude, double longitude) {
        LocationActivity.pickLocation(type, id, title, latitude, longitude);
        refreshWeather();
    }

    /** Rebuilds the drawer: its title row, the device position, then each favourite. */
    private void updateNavMenu() {
        List<NavMenuItem> items = new ArrayList<>();
        NavMenuItem titleRow = new NavMenuItem();
        titleRow.isTitle = true;
        items.add(titleRow);
        // The device position the screen received; LAST_* also take each fetched favourite's.
        items.add(navItem(1, 0, null,
                location != null ? location.getLatitude() : Double.parseDouble(App.preferences.getString("LAST_LATITUDE", "0")),
                location != null ? location.getLongitude() : Double.parseDouble(App.preferences.getString("LAST_LONGITUDE", "0"))));
        TimeDataStore store = new TimeDataStore(this);
        for (FavoriteData favorite : store.getFavorites()) {
            items.add(navItem(3, favorite.id, favorite.name, favorite.latitude, favorite.longitude));
        }
        store.database.close();
        navRecyclerView.setAdapter(new NavLocationAdapter(this, items));
    }

    /**
     * A drawer row, with the temperature and condition of the stored forecast near it; the device
     * position's row (no title) takes that forecast's place name.
     */
    private NavMenuItem navItem(int type, int id, String title, double latitude, double longitude) {
        NavMenuItem item = new NavMenuItem();
        item.type = type;
        item.locationId = id;
        item.title = title != null ? title : getString(R.string.location_current_title);
        item.latitude = latitude;
        item.longitude = longitude;
        ForecastDatabase forecastDatabase = new ForecastDatabase(this);
        Forecast stored = forecastDatabase.findNearestForecast(latitude, longitude);
        forecastDatabase.dbHelper.close();
        if (stored.currently != null) {
            item.title = title != null ? title : stored.locationName;
            item.icon = WeatherUtils.getWeatherIconSmall(this, stored.currently.icon);
            item.subtitle = String.valueOf(TemperatureUtils.toPreferredTemperature(stored.currently.getTemperature()));
            item.description = stored.currently.summary;
        }
        return item;
    }

    /**
     * Starts WeatherService for the device position or the picked favourite, as the live
     * wallpaper does, unless a fetch is running; its answers arrive in resultReceiver.
     */
    @Override
    public void refreshWeather() {
        if (App.isWeatherUpdateBlocked()) return;
        int useLocationValue = 1;
        Location refreshLocation = location;
        if (isFavoriteLocationMode()) {
            useLocationValue = 3;
            refreshLocation = new Location("FAVORITE");
            refreshLocation.setLatitude(Double.parseDouble(App.preferences.getString(getString(R.string.prefs_current_picked_favorite_location_latitude_key), "0")));
            refreshLocation.setLongitude(Double.parseDouble(App.preferences.getString(getString(R.string.prefs_current_picked_favorite_location_longitude_key), "0")));
        }
        // Until the first device position arrives there is nothing to fetch.
        if (refreshLocation == null) return;
        App.editor.putInt(getString(R.string.prefs_last_api_call_with_position_key), useLocationValue).apply();
        Intent weatherIntent = new Intent(this, WeatherService.class);
        weatherIntent.putExtra("com.torvovel.lwp.timeofday.RECEIVER", resultReceiver);
        weatherIntent.putExtra("use-location-key", useLocationValue);
        weatherIntent.putExtra("location-key", refreshLocation);
        weatherIntent.putExtra("called-from-key", TAG);
        startService(weatherIntent);
    }

    /**
     * 10 shows the weather details, 8 the system's live wallpaper chooser, 3 About, and any other
     * position the main weather page. Null keys and values give the page its position and no title.
     */
    @Override
    public void switchFragment(int position, String[] keys, int[] values) {
        if (position == 8) {
            startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class)));
            return;
        }
        if (keys == null) {
            keys = PAGE_KEYS;
            values = new int[]{position, R.string.app_name};
        }
        BaseFragment fragment = position == 10 ? WeatherFragment.newInstance(this, keys, values)
                : position == 3 ? AboutFragment.newInstance(this, keys, values)
                : MainWeatherFragment.newInstance(this, keys, values);
        fragmentStack.push(fragment);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (position != 0) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** Opens the settings on their General page, whichever page asks. */
    @Override
    public void openSettingsPage(int position, String[] keys, int[] values) {
        Bundle args = new Bundle();
        args.putString("page", "page1");
        startActivity(new Intent(this, PreferencesActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args));
    }

    /** OK in the permission dialog asks for the location permission. */
    @Override
    public void onPositiveButtonClick() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    @Override
    public void onNegativeButtonClick() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, BackgroundLocationService.class));
        }
    }

    /** Keeps each device position received, as the live wallpaper does; the first fetches its weather. */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean first = location == null;
            location = intent.getParcelableExtra("location-key");
            App.editor.putString("LAST_LATITUDE", String.valueOf(location.getLatitude()))
                    .putString("LAST_LONGITUDE", String.valueOf(location.getLongitude())).apply();
            if (first && isGeoLocationMode()) {
                refreshWeather();
            }
        }
    };

    /**
     * WeatherService's answers: code 1 with a new forecast (type 1) or the stored one (type 12),
     * which the pages shown then draw; code 2 with an error text, which is shown; progress is not.
     */
    private class ServiceResultReceiver extends ResultReceiver {

        ServiceResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 1:
                    if (resultData.containsKey("service-forecast-parcel-key")) {
                        forecast = resultData.getParcelable("service-forecast-parcel-key");
                    } else {
                        ForecastDatabase forecastDatabase = new ForecastDatabase(MainActivity.this);
                        Forecast stored = forecastDatabase.findNearestForecast(resultData.getDouble("location-latitude-key"),
                                resultData.getDouble("location-longitude-key"));
                        forecastDatabase.dbHelper.close();
                        forecast = stored.currently != null ? stored : forecast;
                    }
                    break;
                case 2:
                    Snackbar.make(findViewById(R.id.main_content),
                            resultData.getString("error-msg-key"), Snackbar.LENGTH_LONG).show();
                    break;
                default:
                    return;
            }
            for (Fragment fragment : fragmentStack) {
                if (fragment instanceof MainWeatherFragment && fragment.getView() != null) {
                    ((MainWeatherFragment) fragment).updateWeatherViews();
                } else if (fragment instanceof WeatherFragment && fragment.getView() != null) {
                    ((WeatherFragment) fragment).updateAll();
                    ((WeatherFragment) fragment).setRefreshing(false);
                }
            }
            updateNavMenu();
        }
    }
}
