/*
 * Renders a 4x1 home-screen weather widget that shows the current conditions and two later
 * forecast rows, either hourly or daily depending on a preference. updateWidgets caches the
 * incoming forecast. buildViews then creates a fresh RemoteViews and applies the background tint.
 * updateViews picks the data points, writes the formatted values into the shared
 * WidgetService.widgetData and copies them into the views; after that, each widget instance gets
 * its click intents and is pushed to AppWidgetManager. The static forecast, remoteViews and
 * lastUpdateTime fields carry state between calls, so updateViews relies on buildViews having
 * assigned remoteViews first. The lifecycle callbacks start or stop WidgetService and the weather
 * alarm, and standard update broadcasts are handed to that service.
 */
package com.torvovel.lwp.timeofday.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.util.WeatherUtils;
import com.torvovel.lwp.timeofday.receivers.WeatherAlarmReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The platform creates provider instances per broadcast, so state kept between updates lives in
 * static fields; only alarmReceiver belongs to an instance.
 */
public class WidgetProviderLarge extends AppWidgetProvider {
    private static final String tag = WidgetProviderLarge.class.getSimpleName();

    /**
     * Set true by onEnabled and false by onDisabled; it stays null until one of them runs in this
     * process.
     */
    public static Boolean enabled;

    /**
     * Last non-null forecast passed to updateWidgets. It is reused whenever a redraw arrives
     * without new data, such as from onReceive or a size change.
     */
    private static Forecast forecast;
    /**
     * Shared between buildViews, which replaces it with a new layout on each build, updateViews,
     * which fills it, and onReceive, which pushes it.
     */
    private static RemoteViews remoteViews = null;

    private WeatherAlarmReceiver alarmReceiver = new WeatherAlarmReceiver();

    /**
     * Time in milliseconds when updateViews last finished; buildViews compares against it for its
     * one-minute window. It starts at 0, so the first build is not treated as recent.
     */
    private static long lastUpdateTime = 0;

    /**
     * Draws the drawable with a SRC_IN color filter, so every visible pixel takes the given color
     * while the drawable's own alpha is kept. For example, a partly transparent icon edge stays
     * partly transparent but takes the icon color. The filter is set on the passed drawable itself
     * before drawing.
     */
    private static Bitmap tintToBitmap(Drawable drawable, int color) {
        Bitmap bitmap;
        // Drawables without an intrinsic size are drawn into a 1x1 bitmap
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // The bounds match the bitmap, so the drawable fills it; in the 1x1 case it is squeezed
        // into a single pixel.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Redraws every instance. A non-null forecast replaces the cached one, while null keeps the
     * cached one. The views are built once, and the same RemoteViews object is sent to each id
     * with its click handlers attached.
     */
    public static void updateWidgets(Context context, Forecast forecast) {
        if (forecast != null) {
            WidgetProviderLarge.forecast = forecast;
        }
        RemoteViews views = buildViews(context, forecast);
        ComponentName widget = new ComponentName(context, WidgetProviderLarge.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(widget);

        for (int widgetId : widgetIds) {
            // Tapping refresh sends the standard update broadcast back to this provider with all
            // instance ids. That broadcast reaches onUpdate and from there WidgetService.
            Intent intent = new Intent(context, WidgetProviderLarge.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

            Intent cIntent = new Intent(context, WidgetConfigure.class);
            cIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            cIntent.putExtra("widget-version", 3);

            Intent iWeather = new Intent(context, MainActivity.class);
            iWeather.putExtra("extra_widget_click", 1);

            PendingIntent pIntentWeather = PendingIntent.getActivity(context, 0, iWeather, 0);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one broadcast
            // PendingIntent whose extras are replaced on each pass; each pass carries the same ids
            // array, so the result does not change.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Using widgetId as the request code keeps one configure PendingIntent per instance,
            // so each configure button opens the screen with its own EXTRA_APPWIDGET_ID.
            PendingIntent pendingIntentConfigure = PendingIntent.getActivity(context, widgetId, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.widget_center_layout, pIntentWeather);
            views.setOnClickPendingIntent(R.id.widget_refresh_btn, pendingIntent);
            views.setOnClickPendingIntent(R.id.widget_configure_btn, pendingIntentConfigure);

            manager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Returns the new RemoteViews even when WidgetService.widgetData is null; in that case it
     * holds only the bare layout, with no tint and no weather values.
     */
    private static RemoteViews buildViews(Context context, Forecast forecast) {
        // This name follows the default preferences file naming (package name plus
        // "_preferences"), so values saved through the app's settings screens are read here.
        SharedPreferences prefs = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);

        int backgroundColor = prefs.getInt("color_background_argb", Color.parseColor("#40000000"));
        int textColor = prefs.getInt("color_text_argb", Color.parseColor("#ffffffff"));
        // Alpha handed to the background call below; the default is 1 when the preference was
        // never saved.
        int backgroundAlpha = prefs.getInt("color_background_alpha", 1);
        int iconColor = prefs.getInt("color_icon_argb", Color.parseColor("#ffffffff"));

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);

        if (WidgetService.widgetData != null) {
            Class remoteViewsClass = null;
            try {
                remoteViewsClass = Class.forName("android.widget.RemoteViews");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            try {
                // The hidden setDrawableParameters method is looked up by reflection and invoked
                // on widget_layout with the saved alpha, the background color and PorterDuff
                // MULTIPLY. If the lookup or the call throws one of the caught exceptions, the
                // stack trace is printed and the background stays untinted.
                Method setDrawableParameters = remoteViewsClass.getMethod("setDrawableParameters", int.class, boolean.class,
                        int.class, int.class, PorterDuff.Mode.class, int.class);
                setDrawableParameters.invoke(remoteViews, R.id.widget_layout, true, backgroundAlpha, backgroundColor,
                        PorterDuff.Mode.MULTIPLY, -1);

            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }

            long now = System.currentTimeMillis();
            // Picks the forecast to draw. If widgetData is already loaded and the last updateViews
            // finished at most one minute ago, the cached forecast is reused; otherwise a passed
            // forecast is used, then the cached one. Example: last update at 12:00:00 and a call
            // at 12:00:40 gives 40000 ms, which is inside the 60000 ms window, so the cached
            // forecast is drawn. On the updateWidgets path any non-null forecast was already
            // cached, so both choices are the same object there.
            if (WidgetService.widgetData.loaded && now <= (lastUpdateTime + TimeUnit.MINUTES.toMillis(1)))
                updateViews(context, WidgetProviderLarge.forecast);
            else if (forecast != null)
                updateViews(context, forecast);
            else
                updateViews(context, WidgetProviderLarge.forecast);
        }
        return remoteViews;
    }

    /**
     * Returns without touching the views or widgetData when forecast is null. The asserts run only
     * when Java assertions are enabled.
     */
    private static void updateViews(Context context, Forecast forecast) {
        if (forecast != null) {
            assert forecast.currently != null;
            assert forecast.hourly != null;
        } else {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);

        int backgroundColor = prefs.getInt("color_background_argb", Color.parseColor("#40000000"));
        int textColor = prefs.getInt("color_text_argb", Color.parseColor("#ffffffff"));
        int iconColor = prefs.getInt("color_icon_argb", Color.parseColor("#ffffffff"));
        //Show hourly or daily weather forecast
        int nextForecastPreference = Integer.parseInt(prefs.getString(context.getString(R.string.prefs_next_forecast_key), "1"));

        //Time of this update, kept as lastUpdateTime at the end
        long now = System.currentTimeMillis();

        Date date = new Date(System.currentTimeMillis());

        String updateTime;
        String locationName;
        //Update Time
        updateTime = DateUtils.getTimeFormat(context).format(date);

        //Weather Summary Title
        long forecastTime = Long.parseLong(forecast.currently.time);
        locationName = forecast.locationName;

        DataPoint currentDataPoint = forecast.currently;
        DataPoint secondPoint = null;
        DataPoint firstPoint = null;

        //check for User unit preference °C or °F
        String preferredTempUnit = prefs.getString(context.getResources().getString(R.string.prefs_temperature_unit_key), "1");
        String preferredDistanceUnit = prefs.getString(context.getResources().getString(R.string.prefs_distance_unit_key), "1");

        if (nextForecastPreference == 1) {
            // After this loop, firstPoint is the last hourly point later than currently.time and
            // at most 3,600,000 ms after it, and secondPoint is the entry right after that match.
            // Example: points at T, T+3600000 and T+7200000, with currently at T, give firstPoint
            // at T+3600000 and secondPoint at T+7200000. If no point matches, both stay null.
            for (int i = 0; i < forecast.hourly.data.size(); i++) {
                DataPoint dataPoint = forecast.hourly.data.get(i);

                if (Long.parseLong(dataPoint.time) > Long.parseLong(forecast.currently.time) && Long.parseLong(dataPoint.time) <= Long.parseLong(forecast.currently.time) + 1000 * 60 * 60) {
                    secondPoint = forecast.hourly.data.get(i + 1);
                } else {
                    // Reassigning dataPoint to the previous firstPoint makes the next line keep
                    // firstPoint unchanged for a point outside the window.
                    dataPoint = firstPoint;
                }

                firstPoint = dataPoint;
            }
        } else {
            // The pattern "D" is the day of the year, so Feb 14 gives 45. The check below matches
            // a point dated tomorrow's day of the year, for example 45 on Feb 13 and 1 on Dec 31.
            SimpleDateFormat sdfDay = new SimpleDateFormat("D", Locale.getDefault());
            SimpleDateFormat sdfDayName = new SimpleDateFormat("EEEE", Locale.getDefault());
            SimpleDateFormat sdfDayNameEn = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            // Same selection by calendar day: firstPoint ends as the last daily point whose day of
            // the year equals tomorrow's, and secondPoint as the entry after it. Timestamps are
            // read as milliseconds.
            for (int i = 0; i < forecast.daily.data.size(); i++) {
                DataPoint dataPoint = forecast.daily.data.get(i);

                Date pointDate = new Date(Long.parseLong(dataPoint.time));
                Date today = new Date(System.currentTimeMillis());
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.setTime(today);
                tomorrow.add(Calendar.DATE, 1);

                int pointDayOfYear = Integer.valueOf(sdfDay.format(pointDate));
                int tomorrowDayOfYear = Integer.valueOf(sdfDay.format(tomorrow.getTime()));

                String sdfDayNameValue = sdfDayName.format(pointDate);
                String sdfDayNameEnValue = sdfDayNameEn.format(pointDate);

                //check for the day after today
                if (pointDayOfYear == tomorrowDayOfYear) {
                    secondPoint = forecast.daily.data.get(i + 1);
                } else {
                    dataPoint = firstPoint;
                }

                firstPoint = dataPoint;
            }
        }

        // current
        String weatherUnit = context.getResources().getString(R.string.WEATHER_unit);
        String preferredTemp;
        String preferredTempItem;
        String preferredAppTemp;
        String dateText;

        // first forecast
        String firstDateText;
        String firstTempHigh;
        String firstTempLow;

        // second forecast
        String secondDateText;
        String secondTempHigh;
        String secondTempLow;

        SimpleDateFormat sdfTimeDayName = new SimpleDateFormat("EEEE", Locale.getDefault());
        Date currentDate = new Date(Long.parseLong(currentDataPoint.time));
        // Hourly mode labels rows with the app's time format; daily mode labels them with the full
        // weekday name in the default locale, for example "Monday".
        dateText = nextForecastPreference == 1 ? DateUtils.getTimeFormat(context).format(currentDate) : sdfTimeDayName.format(currentDate);

        // The large temperature text carries the unit string from resources. preferredTempItem is
        // the same value without it, for the row, whose unit views are only colored below.
        preferredTemp = String.valueOf(TemperatureUtils.toPreferredTemperature(currentDataPoint.getTemperature().floatValue())) + weatherUnit;
        preferredTempItem = String.valueOf(TemperatureUtils.toPreferredTemperature(currentDataPoint.getTemperature().floatValue()));
        preferredAppTemp = String.valueOf(TemperatureUtils.toPreferredTemperature(currentDataPoint.getApparentTemperature().floatValue()));


        // Each of the three icons is tinted separately into a new bitmap using the icon color
        // preference.
        Bitmap colorizedIcon = tintToBitmap(WeatherUtils.getWeatherIconLarge(context, currentDataPoint.icon), iconColor);
        Date firstDate = new Date(Long.parseLong(firstPoint.time));
        firstDateText = nextForecastPreference == 1 ? DateUtils.getTimeFormat(context).format(firstDate) : sdfTimeDayName.format(firstDate);

        if (nextForecastPreference == 1) {
            // In hourly rows the high field shows the temperature and the low field the apparent
            // temperature; in daily rows they show the apparent maximum and minimum.
            firstTempHigh = String.valueOf(TemperatureUtils.toPreferredTemperature(firstPoint.getTemperature().floatValue()));
            firstTempLow = String.valueOf(TemperatureUtils.toPreferredTemperature(firstPoint.getApparentTemperature().floatValue()));
        } else {
            firstTempHigh = String.valueOf(TemperatureUtils.toPreferredTemperature(firstPoint.getApparentTemperatureMax().floatValue()));
            firstTempLow = String.valueOf(TemperatureUtils.toPreferredTemperature(firstPoint.getApparentTemperatureMin().floatValue()));
        }
        Bitmap firstColorizedIcon = tintToBitmap(WeatherUtils.getWeatherIconLarge(context, firstPoint.icon), iconColor);
        Date secondDate = new Date(Long.parseLong(secondPoint.time));
        secondDateText = nextForecastPreference == 1 ? DateUtils.getTimeFormat(context).format(secondDate) : sdfTimeDayName.format(secondDate);

        if (nextForecastPreference == 1) {
            secondTempHigh = String.valueOf(TemperatureUtils.toPreferredTemperature(secondPoint.getTemperature().floatValue()));
            secondTempLow = String.valueOf(TemperatureUtils.toPreferredTemperature(secondPoint.getApparentTemperature().floatValue()));
        } else {
            secondTempHigh = String.valueOf(TemperatureUtils.toPreferredTemperature(secondPoint.getApparentTemperatureMax().floatValue()));
            secondTempLow = String.valueOf(TemperatureUtils.toPreferredTemperature(secondPoint.getApparentTemperatureMin().floatValue()));
        }
        Bitmap secondColorizedIcon = tintToBitmap(WeatherUtils.getWeatherIconLarge(context, secondPoint.icon), iconColor);

        // widgetData is filled in full before loaded is set, and the views below are filled from
        // widgetData rather than from the local values, so widgetData and the shown values match.
        WidgetService.widgetData.backgroundColor = backgroundColor;
        WidgetService.widgetData.textColor = textColor;

        //header
        WidgetService.widgetData.updateTime = updateTime;
        WidgetService.widgetData.locationName = locationName;

        //current
        WidgetService.widgetData.currentDateText = dateText;
        WidgetService.widgetData.currentTemperatureText = preferredTemp;
        WidgetService.widgetData.currentSummary = currentDataPoint.summary;
        WidgetService.widgetData.currentTemperature = preferredTempItem;
        WidgetService.widgetData.currentApparentTemperature = preferredAppTemp;
        WidgetService.widgetData.currentIcon = currentDataPoint.icon;
        WidgetService.widgetData.currentIconBitmap = colorizedIcon;

        //first forecast
        WidgetService.widgetData.firstForecastDate = firstDateText;
        WidgetService.widgetData.firstForecastTempHigh = firstTempHigh;
        WidgetService.widgetData.firstForecastTempLow = firstTempLow;
        WidgetService.widgetData.firstForecastIcon = firstPoint.icon;
        WidgetService.widgetData.firstForecastIconBitmap = firstColorizedIcon;

        //second forecast
        WidgetService.widgetData.secondForecastDate = secondDateText;
        WidgetService.widgetData.secondForecastTempHigh = secondTempHigh;
        WidgetService.widgetData.secondForecastTempLow = secondTempLow;
        WidgetService.widgetData.secondForecastIcon = secondPoint.icon;
        WidgetService.widgetData.secondForecastIconBitmap = secondColorizedIcon;

        // With loaded set, the next buildViews within a minute reuses the cached forecast instead
        // of a passed one.
        WidgetService.widgetData.loaded = true;

        //Update Header
        remoteViews.setTextViewText(R.id.widget_location_name, WidgetService.widgetData.locationName);
        // Every text view, including the unit and divider views, gets the text color preference;
        // the icon images already carry their own tint.
        remoteViews.setTextColor(R.id.widget_location_name, WidgetService.widgetData.textColor);

        //Update Row -- Current
        remoteViews.setTextViewText(R.id.widget_temperature, WidgetService.widgetData.currentTemperatureText);
        remoteViews.setTextColor(R.id.widget_temperature, WidgetService.widgetData.textColor);
        remoteViews.setTextViewText(R.id.widget_condition_text, WidgetService.widgetData.currentSummary);
        remoteViews.setTextColor(R.id.widget_condition_text, WidgetService.widgetData.textColor);
        //Status/Update Time
        remoteViews.setTextViewText(R.id.widget_update_time, WidgetService.widgetData.updateTime);
        remoteViews.setTextColor(R.id.widget_update_time, WidgetService.widgetData.textColor);

        remoteViews.setTextViewText(R.id.widget_item_name_0, WidgetService.widgetData.currentDateText);
        remoteViews.setTextColor(R.id.widget_item_name_0, WidgetService.widgetData.textColor);
        remoteViews.setTextViewText(R.id.widget_item_temp_high_0, WidgetService.widgetData.currentTemperature);
        remoteViews.setTextColor(R.id.widget_item_temp_high_0, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.widget_item_temp_high_unit_0, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.temp_divider_0, WidgetService.widgetData.textColor);
        remoteViews.setTextViewText(R.id.widget_item_temp_low_0, WidgetService.widgetData.currentApparentTemperature);
        remoteViews.setTextColor(R.id.widget_item_temp_low_0, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.widget_item_temp_low_unit_0, WidgetService.widgetData.textColor);
        remoteViews.setImageViewBitmap(R.id.widget_item_icon_0, WidgetService.widgetData.currentIconBitmap);


        //Update Row -- Forecast1
        remoteViews.setTextViewText(R.id.widget_item_name_1, WidgetService.widgetData.firstForecastDate);
        remoteViews.setTextColor(R.id.widget_item_name_1, WidgetService.widgetData.textColor);
        remoteViews.setTextViewText(R.id.widget_item_temp_high_1, WidgetService.widgetData.firstForecastTempHigh);
        remoteViews.setTextColor(R.id.widget_item_temp_high_1, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.widget_item_temp_high_unit_1, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.temp_divider_1, WidgetService.widgetData.textColor);
        remoteViews.setTextViewText(R.id.widget_item_temp_low_1, WidgetService.widgetData.firstForecastTempLow);
        remoteViews.setTextColor(R.id.widget_item_temp_low_1, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.widget_item_temp_low_unit_1, WidgetService.widgetData.textColor);
        remoteViews.setImageViewBitmap(R.id.widget_item_icon_1, WidgetService.widgetData.firstForecastIconBitmap);

        //Update Row -- Forecast2
        remoteViews.setTextViewText(R.id.widget_item_name_2, WidgetService.widgetData.secondForecastDate);
        remoteViews.setTextColor(R.id.widget_item_name_2, WidgetService.widgetData.textColor);
        remoteViews.setTextViewText(R.id.widget_item_temp_high_2, WidgetService.widgetData.secondForecastTempHigh);
        remoteViews.setTextColor(R.id.widget_item_temp_high_2, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.widget_item_temp_high_unit_2, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.temp_divider_2, WidgetService.widgetData.textColor);
        remoteViews.setTextViewText(R.id.widget_item_temp_low_2, WidgetService.widgetData.secondForecastTempLow);
        remoteViews.setTextColor(R.id.widget_item_temp_low_2, WidgetService.widgetData.textColor);
        remoteViews.setTextColor(R.id.widget_item_temp_low_unit_2, WidgetService.widgetData.textColor);
        remoteViews.setImageViewBitmap(R.id.widget_item_icon_2, WidgetService.widgetData.secondForecastIconBitmap);
        //set the last updated time
        lastUpdateTime = now;
    }


    /**
     * Size or option changes rebuild all instances from the cached forecast, without new data.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        updateWidgets(context, null);
    }

    /**
     * Runs when the last instance is removed. It stops WidgetService and cancels the weather alarm
     * that onEnabled set.
     */
    @Override
    public void onDisabled(Context context) {

        super.onDisabled(context);

        context.stopService(new Intent(context, WidgetService.class));
        alarmReceiver.cancelAlarm(context);


        enabled = false;
    }

    /**
     * Runs when the first instance is added. It schedules the weather alarm, then starts
     * WidgetService with the update action and widget-version 3.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        alarmReceiver.setAlarm(context);
        Intent mIntent = new Intent(context, WidgetService.class);
        mIntent.setAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
        mIntent.putExtra("widget-version", 3);
        context.startService(mIntent);

        enabled = true;

    }

    /**
     * An UpdateAction extra of 1 redraws from the cached forecast. Anything else, including the
     * standard widget broadcasts, goes to the base class, which dispatches to onUpdate, onEnabled
     * and the other callbacks. Any exception is printed and swallowed, so a failed redraw does not
     * escape the receiver.
     */
    @Override
    public void onReceive(Context context, Intent mIntent) {
        try {
            // A fresh layout is assigned first, so remoteViews is non-null even when the broadcast
            // is not of type 1.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
            ComponentName componentName = new ComponentName(context, WidgetProviderLarge.class);
            int type = mIntent.getIntExtra("com.torvovel.lwp.timeofday.UpdateAction", 0);
            if (type == 1) {
                updateWidgets(context, null);
            } else {
                super.onReceive(context, mIntent);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // After updateWidgets remoteViews holds the fully built view set, pushed here to every
            // instance. Other broadcasts leave the shown views as they are.
            if (type == 1) appWidgetManager.updateAppWidget(componentName, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the standard update broadcast, which the refresh button also sends. It only asks
     * WidgetService to update, passing the same action and widget-version as onEnabled.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The update itself is done by WidgetService
        Intent mIntent = new Intent(context, WidgetService.class);
        mIntent.setAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
        mIntent.putExtra("widget-version", 3);
        context.startService(mIntent);
    }

}
