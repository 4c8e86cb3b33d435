/*
 * Robolectric tests for the three widget sizes and WidgetService. A widget is added, a position is
 * sent on the local broadcast, the WeatherService start that follows is run, and the drawn views
 * are checked against the forecast stub. Other tests cover the system's periodic update across a
 * screen turn, day names at the end of the year, and saving colour and Fahrenheit from the
 * configure screen. The last test covers the alarm set by the first widget and cancelled by the
 * last. setUp starts the forecast stub, makes the place lookup answer London and creates the one
 * WidgetService that fetch() feeds every start.
 */
package com.torvovel.lwp.timeofday.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.StubServers;
import com.torvovel.lwp.timeofday.WeatherService;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataBlock;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import forecast.ForecastServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubServers.Places.class, WidgetsTest.Host.class})
public class WidgetsTest {
    /** The widget host as on a device: an update for a whole provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id bound to the provider and applies the views through the
            // id-array form, so getViewFor shows a provider-wide update on each widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    // One service for the whole test, so every replayed start reaches the same instance.
    private ServiceController<WidgetService> service;

    @Before
    public void setUp() {
        StubServers.forecast();
        StubServers.Places.answer("London", 51.5074, -0.1278);
        service = Robolectric.buildService(WidgetService.class).create();
    }

    /** Runs the WidgetService starts, hands it the device position and waits for the forecast drawn. */
    private void fetch() throws InterruptedException {
        // Every WidgetService start recorded so far is replayed into that service. The record is
        // then cleared, so the start checked after the broadcast can only come from the broadcast.
        for (Intent start : shadowOf(app).getAllStartedServices())
            if (start.getComponent().getClassName().equals(WidgetService.class.getName())) service.withIntent(start).startCommand(0, 1);
        shadowOf(app).clearStartedServices();
        Location here = new Location("gps");
        here.setLatitude(51.5074);
        here.setLongitude(-0.1278);
        // sendBroadcastSync runs the receivers on this thread before returning, so the
        // WeatherService start is already recorded on the next line.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent("com.torvovel.lwp.timeofday.RECEIVE_LOCATION").putExtra("location-key", here));
        Intent weather = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), weather.getComponent().getClassName());
        // Both flags are cleared first, so the wait below ends on this fetch's result and not on
        // one left by an earlier add().
        WidgetService.holder.hasData = WidgetService.holder.loaded = false;
        Robolectric.buildIntentService(WeatherService.class, weather).create().handleIntent();
        StubServers.awaitMainLooper(() -> WidgetService.holder.hasData || WidgetService.holder.loaded);
    }

    private int add(Class<? extends AppWidgetProvider> provider, int layout) throws InterruptedException {
        // Whatever WidgetService starts creating the widget recorded are then replayed by fetch().
        int id = widgets.createWidget(provider, layout);
        fetch();
        return id;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void eachAddedWidgetShowsThePlaceAndTheServersTemperatureAndRefreshFetchesAgain() throws Exception {
        // The expected temperature comes from the forecast stub's own model for London at this
        // second. The service asks a moment later, so the checks allow one degree: 12.6 gives 12
        // here by intValue, while a later second or a rounding widget may show 13.
        Map<?, ?> now = (Map<?, ?>) ForecastServer.forecast(51.507401, -0.1278, System.currentTimeMillis() / 1000,
                false, Collections.<String>emptyList()).get("currently");
        int temperature = ((Number) now.get("temperature")).intValue();
        View small = widgets.getViewFor(add(WidgetProviderSmall.class, R.layout.widget_1x1));
        assertEquals("London", text(small, R.id.widget_location_name));
        assertEquals(temperature, Integer.parseInt(text(small, R.id.widget_temperature).replace("º", "")), 1);

        View medium = widgets.getViewFor(add(WidgetProviderMedium.class, R.layout.widget_3x1));
        assertEquals("London", text(medium, R.id.widget_location_name));
        assertTrue(text(medium, R.id.widget_item_name_1).length() > 0);
        assertTrue(text(medium, R.id.widget_item_temp_high_1).length() > 0);

        // The large widget fills its three rows: now and the next two hours.
        View large = widgets.getViewFor(add(WidgetProviderLarge.class, R.layout.widget_4x1));
        assertEquals("London", text(large, R.id.widget_location_name));
        // Row 0 of the large widget holds the current temperature, drawn without º.
        assertEquals(temperature, Integer.parseInt(text(large, R.id.widget_item_temp_high_0)), 1);
        assertNotEquals(text(large, R.id.widget_item_name_1), text(large, R.id.widget_item_name_2));
        assertTrue(text(large, R.id.widget_item_temp_low_2).length() > 0);

        // Refresh asks the service again, which fetches and redraws.
        ((TextView) large.findViewById(R.id.widget_temperature)).setText("");
        // The temperature was blanked first, so the final equality proves a redraw. The click's
        // work runs when the looper is idled, and fetch() then replays the WidgetService start it
        // made.
        large.findViewById(R.id.widget_refresh_btn).performClick();
        ShadowLooper.idleMainLooper();
        fetch();
        assertEquals(text(small, R.id.widget_temperature), text(large, R.id.widget_temperature));
    }

    @Test
    public void systemUpdateKeepsTheShownWeatherThroughATurnOfTheScreen() throws Exception {
        int[] ids = {add(WidgetProviderSmall.class, R.layout.widget_1x1), add(WidgetProviderMedium.class, R.layout.widget_3x1),
                add(WidgetProviderLarge.class, R.layout.widget_4x1)};
        // The system's periodic update only asks for a fetch: turned, the screen redraws each widget
        // from the last views sent, which still show the weather.
        for (int id : ids) {
            // The update broadcast goes straight to the widget's own provider and carries only
            // that widget's id.
            widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
            // Rebuilds the view from the last RemoteViews the widget was sent.
            widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
            assertEquals("London", text(widgets.getViewFor(id), R.id.widget_location_name));
        }
    }

    // A bare point with every temperature "5" and a rain icon. Its time holds the calendar's
    // milliseconds as a string, taken when called, so later changes to the calendar leave it as it
    // was.
    private static DataPoint point(Calendar time) {
        DataPoint point = new DataPoint();
        point.time = String.valueOf(time.getTimeInMillis());
        point.icon = "rain";
        point.temperature = point.apparentTemperature = point.temperatureMax = "5";
        point.apparentTemperatureMax = point.apparentTemperatureMin = "5";
        return point;
    }

    @Test
    @Config(instrumentedPackages = "com.torvovel.lwp.timeofday.widgets.WidgetProvider")
    public void dailyForecastOnTheLastDayOfTheYearShowsTheNewYearsDays() {
        // The providers read the device clock, here at noon on Wednesday 31 December 2025.
        Calendar day = new GregorianCalendar(2025, Calendar.DECEMBER, 31, 12, 0);
        // Sets Robolectric's clock to that noon. The instrumentedPackages setting above puts
        // WidgetProvider among Robolectric's instrumented classes, which makes its own clock reads
        // follow this setting.
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        // commit writes synchronously, so the providers called a few lines below already read the
        // value.
        app.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.prefs_next_forecast_key), "2").commit();
        Forecast forecast = new Forecast();
        forecast.locationName = "London";
        forecast.currently = point(day);
        forecast.hourly = new DataBlock();
        forecast.daily = new DataBlock();
        forecast.daily.data = new ArrayList<>();
        // Builds four daily points from midnight of 31 December and the three days after it.
        // currently keeps its noon time, because point read the calendar before this loop changed
        // it.
        for (day.set(Calendar.HOUR_OF_DAY, 0); forecast.daily.data.size() < 4; day.add(Calendar.DATE, 1))
            forecast.daily.data.add(point(day));
        int medium = widgets.createWidget(WidgetProviderMedium.class, R.layout.widget_3x1);
        int large = widgets.createWidget(WidgetProviderLarge.class, R.layout.widget_4x1);
        // The providers are called directly with the built forecast, without the service or the
        // stub server.
        WidgetProviderMedium.updateWidgets(app, forecast);
        WidgetProviderLarge.updateWidgets(app, forecast);

        // 31 December 2025 is a Wednesday, so row 1 must be 1 January 2026, a Thursday, and row 2
        // must be 2 January, a Friday. The names are right only if the providers step over the
        // change of year.
        assertEquals("Thursday", text(widgets.getViewFor(medium), R.id.widget_item_name_1));
        assertEquals("Thursday", text(widgets.getViewFor(large), R.id.widget_item_name_1));
        assertEquals("Friday", text(widgets.getViewFor(large), R.id.widget_item_name_2));
    }

    @Test
    public void configureSavesColourAndFahrenheitAndRedrawsThatWidget() throws Exception {
        int id = add(WidgetProviderMedium.class, R.layout.widget_3x1);
        int celsius = Integer.parseInt(text(widgets.getViewFor(id), R.id.widget_temperature).replace("º", ""));
        // The host knows which provider the widget belongs to.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WidgetProviderMedium.class);
        widgets.addBoundWidget(id, info);

        WidgetConfigure configure = Robolectric.buildActivity(WidgetConfigure.class, new Intent(app, WidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("widget-version", 2)).setup().get();
        View screen = configure.getWindow().getDecorView();
        // Tapping the background colour row opens a picker dialog. The fifth swatch is chosen and
        // confirmed, and the looper is idled so the dialog's handlers run.
        screen.findViewWithTag("color_background_tag").performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup palette = (ViewGroup) dialog.findViewById(R.id.palette);
        palette.getChildAt(4).performClick();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The second option of the unit group, taken here as Fahrenheit.
        screen.findViewWithTag("widget_temperature_unit").findViewById(R.id.radio_button_two).performClick();
        configure.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();

        // The fifth entry of the picker's colour array, the one tapped above; saving must put it
        // both in preferences and in the service's holder.
        int red = app.getResources().getIntArray(R.array.color_picker_colors)[4];
        assertEquals(red, app.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE)
                .getInt("color_background_argb", 0));
        assertEquals(red, WidgetService.holder.backgroundColor);
        View redrawn = widgets.getViewFor(id);
        int fahrenheit = Integer.parseInt(text(redrawn, R.id.widget_temperature).replace("º", ""));
        // The expected value uses integer arithmetic on an already rounded Celsius, hence the
        // delta of two. A drawn 12 gives 12 * 9 / 5 = 21, plus 32 is 53, while a widget working
        // from, say, 12.4 shows 54.
        assertEquals(celsius * 9 / 5 + 32, fahrenheit, 2);
        assertTrue(configure.isFinishing());
        // Save also tells the widget's provider, which asks the service for a new forecast.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(start -> start.getIntExtra("widget-version", 0) == 2));
    }

    @Test
    public void firstWidgetSetsTheAlarmWhichAsksForAFetchAndTheLastCancelsIt() {
        widgets.createWidget(WidgetProviderMedium.class, R.layout.widget_3x1);
        // Medium asks for its own widget version both when enabled and on update.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals(2, started.size());
        for (Intent start : started) assertEquals(2, start.getIntExtra("widget-version", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The provider's first widget sets exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        shadowOf(app).clearStartedServices();
        // Firing the alarm and idling the looper must end in a WidgetService start with the UPDATE
        // action.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ShadowLooper.idleMainLooper();
        assertEquals("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE", shadowOf(app).getNextStartedService().getAction());

        // Disabling the provider, as happens when its last widget goes, cancels that alarm.
        new WidgetProviderMedium().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
