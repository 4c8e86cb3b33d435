/*
 * Shows the weather page: current conditions, a details list, an hourly strip, a daily strip and
 * an optional ad banner, all drawn from the forecast held by MainActivity plus a daily row looked
 * up in ForecastDatabase. updateAll fills the header and the details list, then calls
 * updateHourlyForecast, then builds the daily adapter. onCreateView binds the views, loads or
 * hides the ad and calls updateAll. onResume may ask the host to refresh, redraws, restores the
 * hourly scroll and starts a thread that updates the clock text once a second. onPause and onStop
 * stop that thread, and one click listener handles the refresh button, the two "more" links and
 * the details expander.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.adapters.DailyAdapter;
import com.torvovel.lwp.timeofday.adapters.DetailsAdapter;
import com.torvovel.lwp.timeofday.adapters.HourlyAdapter;
import com.torvovel.lwp.timeofday.interfaces.FragmentCallback;
import com.torvovel.lwp.timeofday.models.DetailsModel;
import com.torvovel.lwp.timeofday.models.HourlyItem;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.sql.ForecastDatabase;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.NumberUtils;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.util.WeatherUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * mainActivity, position and titleId are not declared here, so they come from BaseFragment; the
 * methods below read mainActivity directly and rely on onCreate having set it.
 */
public class WeatherFragment extends BaseFragment {
    /**
     * Appended to "Fragment~" to name the screen reported by App.trackScreen in onCreate.
     */
    private static final String TAG = WeatherFragment.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDetach, but only while it still points at this fragment, so
     * a newer fragment's reference is not wiped by an older one detaching.
     */
    private static WeatherFragment instance = null;
    /**
     * Start angle of the next expand-arrow rotation; the click handler keeps it alternating
     * between 0 and -180.
     */
    private int expandRotation = 0;
    /**
     * True while the details holder is open; the click handler flips it before starting the expand
     * or collapse animation.
     */
    boolean expanded = false;

    // UI
    private LinearLayout expandHolder;
    private ImageView expandImage;
    private LinearLayout detailsHolder;
    private RecyclerView detailsRecycler;
    private RecyclerView hourlyRecycler;
    private RecyclerView dailyRecycler;
    private TextView rainUnitText;
    private TextView snowUnitText;
    private TextView locationText;
    private TextView timeText;
    private TextView tempText;
    private TextView tempUnitText;
    private TextView conditionText;
    private ImageView weatherIcon;
    private TextView lastUpdateText;
    public AppCompatImageButton refreshButton;
    private TextView hourlyMoreButton;
    private TextView dailyMoreButton;
    private AdView adView;

    /**
     * Background ticker that posts updateTime to the UI thread; null means no ticker is running,
     * since onPause and onStop interrupt it and set it to null.
     */
    private Thread clockThread;
    /**
     * Hourly strip position saved in onPause; it starts at the int default 0, so the first draw
     * scrolls to the first item, and a saved RecyclerView.NO_POSITION skips the restore.
     */
    private int scrollPosition;
    /**
     * Pixel offset of that first visible item from the strip's start padding, used with
     * scrollPosition by scrollToPositionWithOffset.
     */
    private int scrollOffset;
    /**
     * Replaced on every updateHourlyForecast and null until the first one, which is why onPause
     * and onResume check it before use.
     */
    private LinearLayoutManager hourlyLayoutManager;

    // listener
    private FragmentCallback callback;

    /**
     * Built in onCreateView, so setRefreshing must not be called before the view exists.
     */
    private ObjectAnimator refreshAnimator;

    /**
     * Rebuilt with a fresh list on every updateHourlyForecast.
     */
    public HourlyAdapter hourlyAdapter;

    /**
     * The forecast behind the hourly strip, handed to WeatherItemActivity when an hour is tapped.
     */
    public final WeatherData weatherData = new WeatherData();

    /**
     * Groups the forecast used by the hourly strip with a details flag; updateHourlyForecast sets
     * forecast on each run.
     */
    public static class WeatherData {
        public boolean detailsOpened;
        public Forecast forecast;
    }

    /**
     * The framework uses this constructor when it re-creates the fragment; mainActivity is then
     * filled in by onCreate.
     */
    public WeatherFragment() {
        // required fragment constructor
    }

    /**
     * Fragments re-created by the framework go through the public no-argument constructor, which
     * leaves mainActivity to onCreate. This constructor is reached only through newInstance.
     */
    @SuppressLint("ValidFragment")
    private WeatherFragment(MainActivity activity) {
        // onCreate overwrites this with getActivity(), so this value only matters before onCreate
        // runs.
        mainActivity = activity;
    }

    /**
     * Only keys[0]/values[0] and keys[1]/values[1] are stored, so both arrays need at least two
     * entries; onCreate reads "fragment-position" and "fragment-title", so the keys must be those
     * names or getInt returns 0 for them.
     */
    public static WeatherFragment newInstance(MainActivity activity, String[] keys, int[] values) {
        WeatherFragment fragment = new WeatherFragment(activity);

        Bundle args = new Bundle();
        args.putInt(keys[0], values[0]);
        args.putInt(keys[1], values[1]);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips the update when the fragment has no activity, because the date format needs a Context;
     * it is called from updateAll and from the clock thread's UI-thread posts.
     */
    private void updateTime() {
        if (getActivity() != null) {
            Date now = new Date();
            SimpleDateFormat dateFormat = DateUtils.getDateTimeFormat(getActivity());
            String date = dateFormat.format(now);
            timeText.setText(date);
        }
    }

    /**
     * Builds the hourly list as one current-conditions row followed by each hourly point at or
     * after the present time, then installs a new adapter and horizontal layout manager. It checks
     * only mainActivity, so forecast, currently and hourly must be non-null, and the daily lookup
     * must find a row; updateAll calls it after checking forecast.
     */
    private void updateHourlyForecast() {
        if (mainActivity == null)
            return;
        // Seven colours in Monday-to-Sunday order, handed to HourlyAdapter; updateAll builds the
        // same two arrays for DailyAdapter.
        int[] colors = new int[]{
                getResources().getColor(R.color.DAY_monday),
                getResources().getColor(R.color.DAY_tuesday),
                getResources().getColor(R.color.DAY_wednesday),
                getResources().getColor(R.color.DAY_thursday),
                getResources().getColor(R.color.DAY_friday),
                getResources().getColor(R.color.DAY_saturday),
                getResources().getColor(R.color.DAY_sunday)
        };

        // Alpha variants in the same day order as colors, so both arrays share one index per day.
        int[] filterColors = new int[]{
                getResources().getColor(R.color.DAY_monday_alpha),
                getResources().getColor(R.color.DAY_tuesday_alpha),
                getResources().getColor(R.color.DAY_wednesday_alpha),
                getResources().getColor(R.color.DAY_thursday_alpha),
                getResources().getColor(R.color.DAY_friday_alpha),
                getResources().getColor(R.color.DAY_saturday_alpha),
                getResources().getColor(R.color.DAY_sunday_alpha)
        };

        List<HourlyItem> hourlies = new ArrayList<>();
        // A new database object is made on each call and its helper is closed right after the
        // single lookup.
        ForecastDatabase forecastDatabase = new ForecastDatabase(getActivity());
        // Incremented before each added hourly row, so the first hourly row gets index 2 and
        // skipped past hours use no index.
        int index = 1;

        Forecast forecast = mainActivity.forecast;
        // Keeps weatherData in step with whatever forecast this run drew.
        weatherData.forecast = forecast;
        // currently
        DataPoint currently = forecast.currently;
        // Time fields are numeric text in epoch milliseconds, the same unit as Date(long) and
        // System.currentTimeMillis; non-numeric text throws NumberFormatException. The sunrise and
        // sunset of this one daily row are copied onto every row, including hours on later dates.
        DataPoint daily = forecastDatabase.findDailyItemByDate(Long.parseLong(currently.time));
        forecastDatabase.dbHelper.close();
        // dateTitle gets the day name in the device locale, while weekday gets it in English from
        // the same date.
        SimpleDateFormat localDayOfTheWeek = new SimpleDateFormat("EEEE", Locale.getDefault());
        // One Date feeds every formatted field of the current row; the loop reuses this variable
        // for each hour.
        Date date = new Date(Long.parseLong(currently.time));
        String timeF = DateUtils.getTimeFormat(getActivity()).format(date);
        String dayMonthF = DateUtils.getDayMonthFormat().format(date);
        String dayNameF = DateUtils.getDayNameFormat().format(date);

        // localWeekday is reassigned for each hourly row in the loop below.
        String localWeekday = localDayOfTheWeek.format(date);

        // The current-conditions row fills the same fields as the hourly rows below. Keep both
        // places identical.
        HourlyItem forecastItem = new HourlyItem();
        // This row takes index 666 and key "666"; hourly rows get sequential indexes from 2 and
        // their epoch time as text.
        forecastItem.index = 666;
        forecastItem.key = "666";
        forecastItem.startsNewDate = false;
        // timestamp keeps the raw millis, while time, dayMonth and the day names are display text
        // formatted from it.
        forecastItem.timestamp = Long.parseLong(currently.time);
        forecastItem.time = timeF;
        // startsNewDate is first set false and then replaced. For this row it is true whenever the
        // formatted day-month is non-empty, the same new-day test the hourly rows use.
        forecastItem.startsNewDate = !"".equals(dayMonthF);
        forecastItem.dayMonth = dayMonthF;
        forecastItem.dateTitle = localWeekday;
        forecastItem.setDay(dayNameF);
        forecastItem.summary = currently.summary;
        forecastItem.iconCode = currently.icon;

        // Whole-number temperature in the user's preferred unit, stored as text.
        int tempF = TemperatureUtils.toPreferredTemperature((currently.getTemperature()));

        // Only element 1 of the returned array, the precipitation amount, is used, so the array
        // must have at least two entries.
        String[] precipInfo = WeatherUtils.getPrecipitationInfo(getActivity(), 2, currently);
        forecastItem.temperature = String.valueOf(tempF);
        forecastItem.precipitation = precipInfo[1];
        // A switch on a String throws NullPointerException on null, so the icon code must be set.
        // Only "snow" selects the snow drawable; rain, sleet and every other code get the full
        // precipitation drawable.
        switch (currently.icon) {
            case "rain":
                forecastItem.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_full);
                break;
            case "snow":
                forecastItem.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_snow_full);
                break;
            case "sleet":
                forecastItem.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_full);
                break;
            default:
                forecastItem.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_full);
                break;
        }
        // Wind speed is stored as the forecast gives it, with no mph conversion, unlike the
        // details card in updateAll.
        forecastItem.windSpeed = String.valueOf(currently.getWindSpeed());
        forecastItem.windBearing = String.valueOf(currently.getWindBearing());
        // Both values come from the daily row found for the current time.
        forecastItem.sunrise = daily.getSunriseTime();
        forecastItem.sunset = daily.getSunsetTime();
        // Fixed to English so weekday reads the same on every device, while dateTitle follows the
        // device locale.
        SimpleDateFormat englishDayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        forecastItem.weekday = englishDayOfTheWeek.format(date);
        hourlies.add(forecastItem);
        // Points earlier than the moment each is checked are dropped; the rest keep the order of
        // forecast.hourly.data.
        for (DataPoint hourlyPoint : forecast.hourly.data) {
            // Re-read for each point, so an hour that passes while the loop runs is compared
            // against the later time.
            long now = System.currentTimeMillis();
            // only hours from now on are added to the hourly forecast
            if (Long.parseLong(hourlyPoint.time) >= now) {
                index++;
                date = new Date(Long.parseLong(hourlyPoint.time));
                String time = DateUtils.getTimeFormat(getActivity()).format(date);
                String dayMonth = DateUtils.getDayMonthFormat().format(date);
                String dayName = DateUtils.getDayNameFormat().format(date);

                localWeekday = localDayOfTheWeek.format(date);

                HourlyItem item = new HourlyItem();
                item.index = index;
                // For example, a point at time "1500000000000" gets key "1500000000000"; the
                // current row's "666" cannot collide with a millisecond time in the same range.
                item.key = String.valueOf(Long.parseLong(hourlyPoint.time));
                item.startsNewDate = false;
                item.timestamp = Long.parseLong(hourlyPoint.time);
                item.time = time;
                // marks the first hour of a new day
                item.startsNewDate = !dayMonthF.equals(dayMonth);
                item.dayMonth = dayMonth;
                item.dateTitle = localWeekday;
                item.setDay(dayName);
                item.summary = hourlyPoint.summary;
                item.iconCode = hourlyPoint.icon;
                // Same conversion as the current row, so every row of the strip uses one
                // temperature unit.
                item.temperature = String.valueOf(TemperatureUtils.toPreferredTemperature(hourlyPoint.getTemperature()));
                precipInfo = WeatherUtils.getPrecipitationInfo(getActivity(), 2, hourlyPoint);
                item.precipitation = precipInfo[1];
                // Same icon mapping as the current row; a null icon code throws here too.
                switch (hourlyPoint.icon) {
                    case "rain":
                        item.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_full);
                        break;
                    case "snow":
                        item.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_snow_full);
                        break;
                    case "sleet":
                        item.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_full);
                        break;
                    default:
                        item.icon = getResources().getDrawable(R.drawable.ic_forecast_precip_full);
                        break;
                }
                item.windSpeed = String.valueOf(hourlyPoint.getWindSpeed());
                item.windBearing = String.valueOf(hourlyPoint.getWindBearing());
                // Later-day hours still show the current day's sunrise and sunset, since daily is
                // looked up only once.
                item.sunrise = daily.getSunriseTime();
                item.sunset = daily.getSunsetTime();
                item.weekday = englishDayOfTheWeek.format(date);
                hourlies.add(item);
                // dayMonthF now holds the day-month of the previously added row, so startsNewDate
                // is true only on the first hour whose date differs. Rows at 22:00 and 23:00 on one
                // date and 00:00 on the next mark only the 00:00 row. This holds only while the
                // data points arrive in time order.
                dayMonthF = dayMonth;
            }
        }
        // The adapter receives this fragment along with the list and both colour arrays.
        hourlyAdapter = new HourlyAdapter(this, hourlies, colors, filterColors);
        // A new layout manager each run; onPause reads the saved position from whichever one is
        // current.
        hourlyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        hourlyRecycler.setLayoutManager(hourlyLayoutManager);
        hourlyRecycler.setAdapter(hourlyAdapter);
        // Restores the position saved in onPause, so a redraw does not jump back to the first
        // hour.
        if (scrollPosition != RecyclerView.NO_POSITION) {
            hourlyLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    /**
     * mainActivity must be set; the two requests differ only in setLocation, which is added when a
     * last location is known. Requests from the emulator and the listed device ids are served as
     * test ads.
     */
    private void loadAds() {
        Location lastLocation = mainActivity.location;
        AdRequest adRequest;
        if (lastLocation != null) {
            adRequest = new AdRequest.Builder()
                    .setLocation(lastLocation)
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
        // Called from both onCreateView and onResume, so each resume issues a new ad request.
        adView.loadAd(adRequest);
    }

    /**
     * Returns without drawing when there is no forecast yet; otherwise it draws the header and
     * details card, then the hourly strip, then the daily strip, all on the UI thread.
     */
    public void updateAll() {
        if (mainActivity == null || mainActivity.forecast == null)
            return;
        if (mainActivity != null && mainActivity.forecast != null) {
            Forecast forecast = mainActivity.forecast;
            DataPoint current = forecast.currently;
            ForecastDatabase forecastDatabase = new ForecastDatabase(getActivity());
            // The daily row for the current time supplies sunrise and sunset; it must exist, since
            // its getters are called without a null check.
            DataPoint daily = forecastDatabase.findDailyItemByDate(Long.parseLong(current.time));
            forecastDatabase.dbHelper.close();
            // current
            String tempUnit;
            // Preference value "1" selects the Celsius label; any other value, including
            // unexpected ones, selects Fahrenheit.
            if (App.preferences.getString(App.getContext().getResources().getString(R.string.prefs_temperature_unit_key), "1").equals("1")) {
                // C
                tempUnit = getString(R.string.WEATHER_units_celsius);
            } else {
                // F
                tempUnit = getString(R.string.WEATHER_units_fahrenheit);
            }
            // Header strings are all built first and written to the views after the details list
            // is in place.
            String location = forecast.locationName;
            String tempCurrent = String.valueOf(TemperatureUtils.toPreferredTemperature(current.getTemperature()));
            String tempFeels = String.valueOf(TemperatureUtils.toPreferredTemperature(current.getApparentTemperature()));
            String conditions = current.summary;
            Date sunriseDate = new Date(daily.getSunriseTime());
            Date sunsetDate = new Date(daily.getSunsetTime());
            String sunriseTime = DateUtils.getTimeFormat(getActivity()).format(sunriseDate);
            String sunsetTime = DateUtils.getTimeFormat(getActivity()).format(sunsetDate);
            // The unit string is appended directly after the rounded number, with no space.
            String cloudPercentage = String.valueOf(NumberUtils.round(current.getCloudCover(), 2) + getActivity().getResources().getString(R.string.WEATHER_units_percentage));
            // Starts with ", " because the adapter shows this text after the wind speed.
            String windDirection = ", " + WeatherUtils.getWindDirection(current.getWindBearing());
            String windSpeedUnit = getString(R.string.WEATHER_units_speed_metric);
            String pressure = String.valueOf(current.getPressure());
            String pressureUnit = getString(R.string.WEATHER_units_pressure);
            String humidity = String.valueOf(NumberUtils.round(current.getHumidity(), 2) + getString(R.string.WEATHER_units_percentage));

            // Distance preference "1" keeps metric units; "2" switches precipitation to inches,
            // and any value other than "1" switches wind to mph.
            String unit = App.preferences.getString(getResources().getString(R.string.prefs_distance_unit_key), "1");
            String precipTitle = "";
            String precipValue = "";
            // Read once and converted in place, so the rounding below applies to whichever unit is
            // shown.
            float windSpeed = current.getWindSpeed();
            if (unit.equals("1")) {
                windSpeedUnit = getString(R.string.WEATHER_units_speed_metric);
            } else {
                // 0.44704 metres per second equal one mile per hour; for example 10 / 0.44704 is
                // about 22.37, which the round below trims to two places.
                windSpeed = windSpeed / 0.44704f;    // convert to MPH
                windSpeedUnit = getString(R.string.WEATHER_units_speed_imperial);
            }
            String windSpeedTxt = String.valueOf(NumberUtils.round(windSpeed, 2));
            // mm is the default label; the snow branch replaces it with cm, and the inch cases
            // replace it with inches.
            String precipUnit = getString(R.string.WEATHER_units_precipitation_mm);
            // getPrecipType() must not be null. Rain and sleet use intensity labelled mm; snow
            // uses accumulation labelled cm. Any other type leaves
            // precipTitle empty, and the precipitation row is dropped.
            if (current.getPrecipType().equals("rain")) {
                float number = NumberUtils.round(current.getPrecipIntensity(), 2);
                // The rounding happens before this division and the result is not rounded again,
                // so the inch text can show more decimals than the millimetre text.
                if (unit.equals("2")) {
                    // INCH
                    number = number / 25.4f; // 1 inch = 25.4 mm
                    precipUnit = getString(R.string.WEATHER_units_precipitation_in);
                }
                precipTitle = getString(R.string.hourly_header_precipitation_rain);
                precipValue = String.valueOf(number) + precipUnit;
            } else if (current.getPrecipType().equals("snow")) {
                // Snow reads accumulation, not intensity, which is why its base unit is cm.
                float number = NumberUtils.round(current.getPrecipAccumulation(), 2);
                precipUnit = getString(R.string.WEATHER_units_precipitation_cm);
                if (unit.equals("2")) {
                    // INCH
                    number = number / 2.54f; // 1 inch = 2.54 cm
                    precipUnit = getString(R.string.WEATHER_units_precipitation_in);
                }
                precipTitle = getString(R.string.hourly_header_precipitation_snow);
                precipValue = String.valueOf(number) + precipUnit;
            } else if (current.getPrecipType().equals("sleet")) {
                // Sleet repeats the rain path but uses its own title string.
                float number = NumberUtils.round(current.getPrecipIntensity(), 2);
                precipUnit = getString(R.string.WEATHER_units_precipitation_mm);
                if (unit.equals("2")) {
                    // INCH
                    number = number / 25.4f; // 1 inch = 25.4 mm
                    precipUnit = getString(R.string.WEATHER_units_precipitation_in);
                }
                precipTitle = getString(R.string.hourly_header_precipitation_sleet);
                precipValue = String.valueOf(number) + precipUnit;
            }

            // details card
            List<DetailsModel> items = new ArrayList<>();

            // condition details
            DetailsModel conditionModel = new DetailsModel();
            conditionModel.title = getString(R.string.MODULE_item_name_condition);
            conditionModel.textPrefix = "";
            conditionModel.text = conditions;
            conditionModel.textUnit = "";
            // 0 is passed as the icon resource for this row.
            conditionModel.iconRes = 0;
            items.add(conditionModel);
            // temp details
            DetailsModel tempModel = new DetailsModel();
            tempModel.title = getString(R.string.prefs_temperature_title);
            tempModel.valuePrefix = "";
            tempModel.value = tempCurrent;
            tempModel.valueUnit = tempUnit;
            // The apparent temperature follows this prefix in the text part, with the same unit
            // label as the main value.
            tempModel.textPrefix = getString(R.string.MODULE_apparent_temp_text) + ": ";
            tempModel.text = tempFeels;
            tempModel.textUnit = tempUnit;
            items.add(tempModel);
            // wind details
            DetailsModel windModel = new DetailsModel();
            windModel.title = getString(R.string.MODULE_item_name_wind);
            // The wind row uses windSpeed and windSpeedUnit for the number and text for the
            // direction.
            windModel.windSpeed = windSpeedTxt;
            windModel.windSpeedUnit = windSpeedUnit;
            windModel.text = windDirection;
            items.add(windModel);
            // cloud cover details
            DetailsModel cloudModel = new DetailsModel();
            cloudModel.title = getString(R.string.MODULE_item_name_clouds);
            cloudModel.text = cloudPercentage;
            items.add(cloudModel);
            // humidity details
            DetailsModel humidityModel = new DetailsModel();
            humidityModel.title = getString(R.string.MODULE_item_name_humidity);
            humidityModel.text = humidity;
            humidityModel.textUnit = "";
            items.add(humidityModel);
            // pressure details
            DetailsModel pressureModel = new DetailsModel();
            pressureModel.title = getString(R.string.MODULE_item_name_pressure);
            pressureModel.text = pressure;
            pressureModel.textUnit = pressureUnit;
            items.add(pressureModel);
            // precipitation details
            if (!precipTitle.isEmpty()) {
                DetailsModel precipModel = new DetailsModel();
                precipModel.title = precipTitle;
                precipModel.text = precipValue;
                items.add(precipModel);
            }
            // sunrise
            DetailsModel sunriseModel = new DetailsModel();
            sunriseModel.title = getString(R.string.MODULE_item_name_sunrise);
            sunriseModel.text = sunriseTime;
            sunriseModel.textUnit = "";
            items.add(sunriseModel);
            // sunset
            DetailsModel sunsetModel = new DetailsModel();
            sunsetModel.title = getString(R.string.MODULE_item_name_sunset);
            sunsetModel.text = sunsetTime;
            sunsetModel.textUnit = "";
            items.add(sunsetModel);

            // empty trailing item
            DetailsModel spacer = new DetailsModel();
            spacer.title = "";
            items.add(spacer);

            // A new adapter on each run replaces the old list entirely.
            DetailsAdapter detailsAdapter = new DetailsAdapter(items);
            detailsRecycler.setAdapter(detailsAdapter);
            // ------------
            locationText.setText(location);
            // Sets the clock text right away instead of waiting for the next one-second tick.
            updateTime();
            tempText.setText(tempCurrent);
            tempUnitText.setText(tempUnit);
            conditionText.setText(conditions);
            // Shows when the current data point was taken, formatted by DateUtils.
            String lastUpdated = DateUtils.formatTime(getActivity(), Long.parseLong(current.time));
            lastUpdateText.setText(lastUpdated);
            weatherIcon.setImageDrawable(WeatherUtils.getWeatherIcon(getActivity(), current.icon));
        }
        // Runs after the forecast check above, which updateHourlyForecast itself does not make.
        updateHourlyForecast();

        // add all dailies
        if (mainActivity != null) {
            // Stay empty when the distance preference is neither "1" nor "2", so both unit labels
            // are blanked.
            String precipRainUnit = "";
            String precipSnowUnit = "";
            String unit = App.preferences.getString(getResources().getString(R.string.prefs_distance_unit_key), "1");
            switch (unit) {
                case "1":
                    precipRainUnit = getString(R.string.WEATHER_units_precipitation_mm);
                    precipSnowUnit = getString(R.string.WEATHER_units_precipitation_cm);
                    break;
                case "2":
                    // In imperial mode rain and snow both show inches, matching the conversions in
                    // the details card.
                    precipRainUnit = getString(R.string.WEATHER_units_precipitation_in);
                    precipSnowUnit = getString(R.string.WEATHER_units_precipitation_in);
                    break;
            }
            rainUnitText.setText(precipRainUnit);
            snowUnitText.setText(precipSnowUnit);
            // Same Monday-to-Sunday colours as the hourly strip, so each day keeps one colour
            // across both strips.
            int[] colors = new int[]{
                    getResources().getColor(R.color.DAY_monday),
                    getResources().getColor(R.color.DAY_tuesday),
                    getResources().getColor(R.color.DAY_wednesday),
                    getResources().getColor(R.color.DAY_thursday),
                    getResources().getColor(R.color.DAY_friday),
                    getResources().getColor(R.color.DAY_saturday),
                    getResources().getColor(R.color.DAY_sunday)
            };

            int[] filterColors = new int[]{
                    getResources().getColor(R.color.DAY_monday_alpha),
                    getResources().getColor(R.color.DAY_tuesday_alpha),
                    getResources().getColor(R.color.DAY_wednesday_alpha),
                    getResources().getColor(R.color.DAY_thursday_alpha),
                    getResources().getColor(R.color.DAY_friday_alpha),
                    getResources().getColor(R.color.DAY_saturday_alpha),
                    getResources().getColor(R.color.DAY_sunday_alpha)
            };

            // The daily rows come from MainActivity, and the layout manager set in onCreateView is
            // reused.
            DailyAdapter adapter = new DailyAdapter(this, mainActivity.getDailyItems(), colors, filterColors);
            dailyRecycler.setAdapter(adapter);

        }
    }

    public static void reserved() {
    }

    /**
     * Starts or ends the endless spin of the refresh button; end() jumps to the final 360-degree
     * angle, which looks the same as the start.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            refreshAnimator.start();
        } else {
            refreshAnimator.end();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentCallback; otherwise this rethrows with a message naming
        // the context.
        try {
            callback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces whatever the private constructor stored; a host that is not a MainActivity
        // throws ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        App.trackScreen("Fragment~" + TAG);

        // getArguments() must be non-null; newInstance always sets the bundle, and the framework
        // keeps it across re-creation.
        position = getArguments().getInt("fragment-position");
        titleId = getArguments().getInt("fragment-title");

        // instance points at the most recently created WeatherFragment until it detaches.
        instance = this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only calls through, so this fragment adds no menu items of its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds every view before updateAll runs, because updateAll writes to them; listeners are
     * attached last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);

        rainUnitText = (TextView) view.findViewById(R.id.precip_unit_rain_text_view);
        snowUnitText = (TextView) view.findViewById(R.id.precip_unit_snow_text_view);
        dailyRecycler = (RecyclerView) view.findViewById(R.id.daily_recyclerview);
        // The daily strip keeps this layout manager, while the hourly strip gets a new one in each
        // updateHourlyForecast.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        dailyRecycler.setLayoutManager(layoutManager);
        hourlyRecycler = (RecyclerView) view.findViewById(R.id.hourly_recyclerview);
        locationText = (TextView) view.findViewById(R.id.current_location_text_view);
        timeText = (TextView) view.findViewById(R.id.time_text_view);
        tempText = (TextView) view.findViewById(R.id.temp_text_view);
        tempUnitText = (TextView) view.findViewById(R.id.temp_unit_text_view);
        conditionText = (TextView) view.findViewById(R.id.condition_main_text_tiew);
        weatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
        lastUpdateText = (TextView) view.findViewById(R.id.last_update_value_text);
        expandHolder = (LinearLayout) view.findViewById(R.id.expand_view_holder);
        expandImage = (ImageView) view.findViewById(R.id.expand_image_view);
        detailsHolder = (LinearLayout) view.findViewById(R.id.details_include_holder);
        refreshButton = (AppCompatImageButton) view.findViewById(R.id.refreshWeatherButton);
        hourlyMoreButton = (TextView) view.findViewById(R.id.hourly_more);
        dailyMoreButton = (TextView) view.findViewById(R.id.daily_more);

        // Spins the refresh button from 0 to 360 degrees, restarting each turn until
        // setRefreshing(false) ends it.
        refreshAnimator = ObjectAnimator.ofFloat(refreshButton, "rotation", 0f, 360f);
        refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
        refreshAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // The details list scrolls vertically and must have its layout manager before updateAll
        // sets its adapter.
        detailsRecycler = (RecyclerView) view.findViewById(R.id.details_recyclerview);
        LinearLayoutManager detailsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        detailsRecycler.setLayoutManager(detailsLayoutManager);

        adView = (AdView) view.findViewById(R.id.adView);
        // Decided per call; onResume makes the same check each time the fragment comes back.
        if (mainActivity.shouldShowAds()) {
            loadAds();
        } else {
            adView.setVisibility(View.GONE);
        }
        // Draws from the cached forecast as soon as the view exists.
        updateAll();
        expandHolder.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        hourlyMoreButton.setOnClickListener(clickListener);
        dailyMoreButton.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Compares against this fragment so a newer instance stays referenced.
        if (instance == this)
            instance = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the hourly position for the next updateAll or onResume; for example, a first
        // visible item whose left edge is at -40 px with 16 px of start padding gives an offset of
        // -56.
        if (hourlyLayoutManager != null) {
            scrollPosition = hourlyLayoutManager.findFirstVisibleItemPosition();
            View firstView = hourlyRecycler.getChildAt(0);
            scrollOffset = (firstView == null) ? 0 : firstView.getLeft() - hourlyRecycler.getPaddingStart();
        }
        // Interrupting ends the ticker's loop, and nulling it lets onResume build a new one.
        if (clockThread != null) {
            clockThread.interrupt();
            clockThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are reloaded or hidden on every resume.
        if (mainActivity.shouldShowAds()) {
            loadAds();
        } else {
            adView.setVisibility(View.GONE);
        }
        // Stays 0 when the activity is in neither location mode, and that 0 is passed on to the
        // expiry check.
        long lastLocationUpdate = 0;
        if (mainActivity.isGeoLocationMode()) {
            lastLocationUpdate = App.preferences.getLong(getString(R.string.WEATHER_forecast_gps_last_updated), 0L);
        } else if (mainActivity.isFavoriteLocationMode()) {
            // user selected Favorite location
            lastLocationUpdate = App.preferences.getLong(getString(R.string.WEATHER_forecast_favorite_last_updated), 0L);
        }

        // Only asks the host to refresh; updateAll below still draws the forecast held now.
        if (mainActivity.isForecastExpired(lastLocationUpdate)) {
            callback.refreshWeather();
        }
        updateAll();
        // Repeats the restore with the layout manager that updateAll just created.
        if (scrollPosition != RecyclerView.NO_POSITION && hourlyLayoutManager != null) {
            hourlyLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }

        // Creates a fresh ticker after onPause or onStop cleared the field.
        if (clockThread == null) {
            clockThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // An interrupt during sleep throws InterruptedException and ends the loop;
                        // one that arrives between sleeps is caught by this check.
                        while (!isInterrupted()) {
                            Thread.sleep(1000);
                            // Checked on each tick because the fragment can lose its activity
                            // while the thread still runs.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateTime();
                                    }
                                });
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            clockThread.start();
        } else if (!clockThread.isAlive()) {
            clockThread.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (clockThread != null) {
            // Same stop as onPause, so the ticker is also stopped when the fragment stops without
            // a pause first.
            clockThread.interrupt();
            clockThread = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts a ticker as soon as the view exists and stores it in clockThread, the same field
        // onResume checks before building its own.
        clockThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Same loop as the onResume ticker: one tick per second until interrupted.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTime();
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        clockThread.start();
    }

    /**
     * One listener serves all four clickable views and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.refreshWeatherButton:
                    // start refresh animation
                    setRefreshing(true);
                    callback.refreshWeather();
                    break;
                case R.id.daily_more:
                    // Opens settings page 5 with the same two argument keys that onCreate reads.
                    callback.openSettingsPage(5, new String[]{"fragment-position", "fragment-title"},
                            new int[]{5, R.string.prefs_header_weather});
                    break;
                case R.id.hourly_more:
                    // open hourly settings
                    callback.openSettingsPage(4, new String[]{"fragment-position", "fragment-title"},
                            new int[]{4, R.string.prefs_header_weather});
                    break;
                case R.id.expand_view_holder:
                    // For example, from 0 the arrow turns to 180 and expandRotation becomes -180 %
                    // 360 = -180; the next click turns -180 to 0 and it becomes -360 % 360 = 0.
                    final ObjectAnimator  animation = ObjectAnimator.ofFloat(expandImage, "rotation", expandRotation, expandRotation + 180);
                    animation.setDuration(500);
                    animation.start();
                    expandRotation = expandRotation - 180;
                    expandRotation = expandRotation % 360;
                    if (expanded) {
                        // collapse details view
                        final View v = detailsHolder;
                        expanded = false;
                        // Uses the height the holder has now, so collapsing starts from wherever
                        // it is laid out.
                        final int initialHeight = v.getMeasuredHeight();

                        Animation a = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // At the end the view is hidden instead of left at height 0; its
                                // height stays at the last value set, and expanding re-measures it
                                // anyway.
                                if (interpolatedTime == 1) {
                                    v.setVisibility(View.GONE);
                                } else {
                                    // Shrinks linearly; with 300 px at interpolatedTime 0.5 the
                                    // height is 300 - 150 = 150 px.
                                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                                    v.requestLayout();
                                }
                            }

                            @Override
                            public boolean willChangeBounds() {
                                // Tells the animation framework that the view's bounds change on
                                // each frame.
                                return true;
                            }
                        };

                        // 1dp/ms
                        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
                        v.startAnimation(a);
                    } else {
                        final View v = detailsHolder;
                        expanded = true;
                        // Measured while still hidden, at the width of the holder above it, so
                        // initialHeight is the target height. The height is then forced to 0
                        // before the view becomes visible.
                        v.measure(View.MeasureSpec.makeMeasureSpec(expandHolder.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        final int initialHeight = v.getMeasuredHeight();
                        v.getLayoutParams().height = 0;
                        v.setVisibility(View.VISIBLE);

                        Animation a = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                if (interpolatedTime == 1) {
                                    // Ends on WRAP_CONTENT rather than the measured pixels, so the
                                    // holder still resizes when its content later changes.
                                    v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                } else {
                                    // Grows linearly from 0 toward the measured height; 300 px at
                                    // 0.25 gives 75 px.
                                    v.getLayoutParams().height = (int)(initialHeight * interpolatedTime);
                                }
                                // Layout is requested on every frame, including the last, so the
                                // WRAP_CONTENT switch takes effect.
                                v.requestLayout();
                            }

                            @Override
                            public boolean willChangeBounds() {
                                return true;
                            }
                        };
                        // 1dp/ms
                        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
                        v.startAnimation(a);
                    }
                    break;
            }
        }
    };
}
