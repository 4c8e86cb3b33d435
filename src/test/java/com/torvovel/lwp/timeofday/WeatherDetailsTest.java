/*
 * Drives the weather details page end to end under Robolectric. openDetailsPage builds
 * MainActivity with a London position, switches to WeatherFragment and runs the WeatherService it
 * started against the local forecast server until activity.forecast is set. Every expected value
 * is then recomputed from that same forecast object, with hours holding its not-yet-past hours in
 * order. row() measures and lays out a RecyclerView by hand so that a scrolled-to holder exists,
 * while detailsRow relies on the main looper having been idled. A second test hands a built
 * Forecast straight to WeatherItemActivity to check how it picks an hour by index.
 */
package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.fragments.WeatherFragment;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataBlock;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The Places shadow makes every Geocoder in the activity and the service answer with the address
 * set in openDetailsPage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubServers.Places.class)
public class WeatherDetailsTest {

    /**
     * controller, activity and fragment are set only by openDetailsPage, which each use below must
     * follow.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WeatherFragment fragment;
    /** The forecast's hours not yet past, as the hourly strip shows them after its first row. */
    private final List<DataPoint> hours = new ArrayList<>();

    /** Opens the details page from the main screen and waits for the stand-in server's forecast. */
    private void openDetailsPage() throws Exception {
        // The server starts before any service runs, so the first request already has its URL.
        StubServers.forecast();
        StubServers.Places.answer("London", 51.5074, -0.1278);
        // setup() takes the activity through create, start and resume before its fields are
        // touched.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The position is put straight into the activity's field, at the same coordinates as the
        // London address answered above.
        activity.location = new Location("gps");
        activity.location.setLatitude(51.5074);
        activity.location.setLongitude(-0.1278);
        // The main screen's "View": the details page finds no forecast yet and asks for one.
        activity.switchFragment(10, null, null);
        // The fragment that switchFragment just pushed is the top of fragmentStack.
        fragment = (WeatherFragment) activity.fragmentStack.peek();
        // The wait ends as soon as the activity holds a forecast, which arrives through the main
        // looper.
        runWeatherService(() -> activity.forecast != null);
        for (DataPoint hour : activity.forecast.hourly.data) {
            // Only hours at or after now are kept, with times compared in milliseconds. The page
            // shows them after its first row, so hours.get(k) is expected at adapter position k +
            // 1.
            if (Long.parseLong(hour.time) >= System.currentTimeMillis()) hours.add(hour);
        }
    }

    /** Runs the WeatherService the app started last, then waits until the page is drawn. */
    private void runWeatherService(BooleanSupplier done) throws InterruptedException {
        // Idling first lets queued main-thread work, including the service start, run before the
        // started-services queue is read.
        ShadowLooper.idleMainLooper();
        Intent intent = null;
        // The whole queue of started services is drained and the last WeatherService intent kept,
        // so a refresh runs the newest request rather than an older one.
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(WeatherService.class.getName())) intent = next;
        }
        // handleIntent does the service's work on this thread; its answer is posted to the main
        // looper, hence the wait that follows.
        Robolectric.buildIntentService(WeatherService.class, intent).create().handleIntent();
        StubServers.awaitMainLooper(done);
    }

    private View row(int id, int position) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(id);
        // A scroll only takes effect at the next layout, so the list is measured at 1080 px wide
        // with free height and laid out at that height before the holder is looked up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The details card lays out all its rows at once. */
    private View detailsRow(int position) {
        // No layout is forced here; callers idle the main looper first so the details rows are
        // bound.
        return ((RecyclerView) fragment.getView().findViewById(R.id.details_recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String time(DataPoint point) {
        // point.time is milliseconds held as a string, formatted with the same DateUtils time
        // format the rows are compared against.
        return DateUtils.getTimeFormat(activity).format(new Date(Long.parseLong(point.time)));
    }

    @Test
    public void detailsPageShowsTheServersForecastAndOpensAnHour() throws Exception {
        openDetailsPage();
        View page = fragment.getView();
        assertEquals("London", text(page, R.id.current_location_text_view));
        // intValue truncates toward zero: 12.7 is expected as "12", and -0.5 as "0".
        assertEquals(String.valueOf(activity.forecast.currently.getTemperature().intValue()), text(page, R.id.temp_text_view));
        assertEquals(activity.forecast.currently.summary, text(page, R.id.condition_main_text_tiew));

        // Hourly strip: the current conditions, then one row per hour, each showing its hour.
        assertEquals(hours.size() + 1, ((RecyclerView) page.findViewById(R.id.hourly_recyclerview)).getAdapter().getItemCount());
        // Position 0 is the current conditions, showing their own time.
        assertEquals(time(activity.forecast.currently), text(row(R.id.hourly_recyclerview, 0), R.id.hourly_row_time));
        // hours.get(newDay) is the first hour on another day than the row before it (the current conditions for 0).
        int newDay = 0;
        // Walks forward while an hour's day and month text equals that of the row before it. If
        // currently is 22:10 on 3 May and hours are 23:00 on 3 May and then 00:00 on 4 May, the
        // loop stops at newDay = 1.
        while (DateUtils.getDayMonthFormat().format(new Date(Long.parseLong(hours.get(newDay).time))).equals(DateUtils.getDayMonthFormat()
                .format(new Date(Long.parseLong((newDay == 0 ? activity.forecast.currently : hours.get(newDay - 1)).time))))) newDay++;
        // Checks the first row of the new day and the row after it. The hour for position i is
        // hours.get(i - 1), because position 0 is the current conditions.
        for (int i : new int[]{newDay + 1, newDay + 2}) {
            DataPoint hour = hours.get(i - 1);
            View row = row(R.id.hourly_recyclerview, i);
            assertEquals(time(hour), text(row, R.id.hourly_row_time));
            assertEquals(String.valueOf(hour.getTemperature().intValue()), text(row, R.id.hourly_row_temperature));
            // The second element of getPrecipitationInfo is the expected text; an empty string is
            // expected to show as "0".
            String precipitation = WeatherUtils.getPrecipitationInfo(activity, 2, hour)[1];
            assertEquals(precipitation.isEmpty() ? "0" : precipitation, text(row, R.id.hourly_row_precipitation));
            // The date line is named only where a new day starts.
            assertEquals(i == newDay + 1, row.findViewById(R.id.dateTimeLineTextView).getVisibility() == View.VISIBLE);
        }
        // The date line of the new day's first row holds that hour's day name.
        assertEquals(DateUtils.getDayNameFormat().format(new Date(Long.parseLong(hours.get(newDay).time))),
                text(row(R.id.hourly_recyclerview, newDay + 1), R.id.dateTimeLineTextView));

        // Daily strip: highs and lows.
        View day = row(R.id.daily_recyclerview, 1);
        // Daily position 1 is compared with daily.data.get(1), so adapter positions and list
        // indices line up.
        assertEquals(String.valueOf(activity.forecast.daily.data.get(1).getTemperatureMax().intValue()), text(day, R.id.tenday_high_temperature));
        assertEquals(String.valueOf(activity.forecast.daily.data.get(1).getTemperatureMin().intValue()), text(day, R.id.tenday_low_temperature));

        // Details card: opens, and its temperature row shows all three values.
        page.findViewById(R.id.expand_view_holder).performClick();
        // The holder is visible right after the click, before any animation time passes.
        assertEquals(View.VISIBLE, page.findViewById(R.id.details_include_holder).getVisibility());
        // Two seconds of main-looper time let the expansion and the details list's layout finish
        // before detailsRow reads holders.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View temperature = detailsRow(1);
        // The temperature row's first value repeats the page's main temperature text.
        assertEquals(text(page, R.id.temp_text_view), text(temperature, R.id.details_value1));
        assertEquals("Feels like: ", text(temperature, R.id.details_value3_name));
        assertEquals(String.valueOf(activity.forecast.currently.getApparentTemperature().intValue()), text(temperature, R.id.details_value3));
        View wind = detailsRow(2);
        // Rows without a first value show none, not another row's.
        assertEquals("", text(detailsRow(3), R.id.details_value1));
        assertEquals("m/s", text(wind, R.id.details_value2_unit));
        // The wind row shows the direction WeatherUtils gives for windBearing, after a comma and a
        // space.
        assertEquals(", " + WeatherUtils.getWindDirection(activity.forecast.currently.getWindBearing()), text(wind, R.id.details_value3));

        // Tapping the first hour opens the hour screen with its values.
        row(R.id.hourly_recyclerview, 1).findViewById(R.id.hourly_row_layout).performClick();
        // The hour row at position 1 launches with index 2, one more than its adapter position.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2L, intent.getLongExtra("weather-item-index-key", 0));
        // Building the activity from the captured intent runs it as the app launched it.
        WeatherItemActivity item = Robolectric.buildActivity(WeatherItemActivity.class, intent).setup().get();
        // Index 2 must land on hours.get(0), the first hour not yet past.
        assertEquals(DateUtils.formatDateTime(item, Long.parseLong(hours.get(0).time)), text(item.getWindow().getDecorView(), R.id.item_time_text));
        assertEquals(hours.get(0).getTemperature().intValue() + "ºC", text(item.getWindow().getDecorView(), R.id.item_temperature_text));

        // "More" opens the settings; refresh asks for the forecast again and its spinner stops.
        page.findViewById(R.id.hourly_more).performClick();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.refreshWeatherButton).performClick();
        // The spinner runs right after the click, before the service has answered.
        assertTrue(refreshing());
        // The refresh started a new WeatherService; runWeatherService runs the newest one and
        // waits until the animator stops.
        runWeatherService(() -> !refreshing());
        assertFalse(refreshing());

        // Fahrenheit and inches: the units shown follow, and the wind turns to mph.
        App.editor.putString(activity.getString(R.string.prefs_temperature_unit_key), "2")
                .putString(activity.getString(R.string.prefs_distance_unit_key), "2").commit();
        // updateAll rereads the preferences just committed, so the unit labels change without a
        // new fetch.
        fragment.updateAll();
        assertEquals("ºF", text(page, R.id.temp_unit_text_view));
        assertEquals("in", text(page, R.id.precip_unit_rain_text_view));
        // The details list rebinds through the main looper, so it is idled before row 2 is read.
        ShadowLooper.idleMainLooper();
        assertEquals("mph", text(detailsRow(2), R.id.details_value2_unit));

        // Snow is shown in centimetres and turned to inches; sleet, like rain, in millimetres.
        activity.forecast.currently.precipType = "snow";
        // 2.54 cm of snow must show as 1.0 inch: 2.54 / 2.54 = 1.0, printed with one decimal.
        activity.forecast.currently.precipAccumulation = "2.54";
        fragment.updateAll();
        ShadowLooper.idleMainLooper();
        assertEquals("1.0in", text(detailsRow(6), R.id.details_value3));
        // The distance unit goes back to "1", so the sleet intensity of 0.5 shows unconverted as
        // "0.5mm".
        App.editor.putString(activity.getString(R.string.prefs_distance_unit_key), "1").commit();
        activity.forecast.currently.precipType = "sleet";
        activity.forecast.currently.precipIntensity = "0.5";
        fragment.updateAll();
        ShadowLooper.idleMainLooper();
        assertEquals("0.5mm", text(detailsRow(6), R.id.details_value3));
        controller.pause(); // stops the page's clock thread
    }

    /**
     * Builds a rainy hour with fixed temperature, wind and humidity. Only time, summary and
     * precipIntensity vary, and numbers are held as strings as the model stores them.
     */
    private static DataPoint point(long time, String summary, String precipIntensity) {
        DataPoint point = new DataPoint();
        point.time = String.valueOf(time);
        point.summary = summary;
        point.icon = "rain";
        point.precipType = "rain";
        point.precipIntensity = precipIntensity;
        point.temperature = "12.5";
        point.windSpeed = "4";
        point.windBearing = "180";
        point.humidity = "0.5";
        return point;
    }

    @Test
    public void hourScreenShows666AsTheCurrentConditionsAndCountsHoursFrom2OverThoseNotYetPast() {
        // Rounds now down to the whole hour, so 10:37 gives 10:00. The first point therefore falls
        // at or before now, and the next two fall after it.
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        Forecast forecast = new Forecast();
        forecast.currently = point(System.currentTimeMillis(), "Now", null);
        // The current conditions carry no precipitation type or intensity, so the screen shows
        // "0mm".
        forecast.currently.precipType = null;
        forecast.hourly = new DataBlock();
        forecast.hourly.data = new ArrayList<>(Arrays.asList(point(hour, "Past", "1"),
                point(hour + 3600000, "Next", "1"), point(hour + 7200000, "Later", "2.5")));
        // Each index opens the screen from a fresh intent. By the test's name, hours are counted
        // from 2 over those not yet past: "Past" is skipped, so 2 is "Next" and 3 is "Later".
        for (long index : new long[]{666, 3}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherItemActivity.class)
                    .putExtra("forecast-item-key", (android.os.Parcelable) forecast).putExtra("weather-item-index-key", index);
            View screen = Robolectric.buildActivity(WeatherItemActivity.class, intent).setup().get().getWindow().getDecorView();
            assertEquals(index == 666 ? "Now" : "Later", text(screen, R.id.item_summary_text));
            // Index 3 shows its rain type and intensity together as "Rain 2.5mm".
            assertEquals(index == 666 ? "0mm" : "Rain 2.5mm", text(screen, R.id.item_precipitation_text));
        }
    }

    /**
     * Reads WeatherFragment's private refreshAnimator by reflection. A lookup failure becomes an
     * AssertionError, so the test fails instead of throwing a checked exception.
     */
    private boolean refreshing() {
        try {
            java.lang.reflect.Field animator = WeatherFragment.class.getDeclaredField("refreshAnimator");
            animator.setAccessible(true);
            return ((android.animation.ObjectAnimator) animator.get(fragment)).isRunning();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
