/*
 * Runs a 1x1 home-screen widget that shows the location name and current temperature, following
 * the same path as the 3x1 widget. updateWidgets caches a non-null forecast and sends one
 * RemoteViews to every instance. buildRemoteViews makes a fresh layout, tints it and picks a
 * forecast. applyWidgetData writes a few fields of the shared WidgetService.holder and then the
 * views. The only click target opens MainActivity, and the lifecycle callbacks send widget-version
 * 1 when starting WidgetService.
 */
package com.torvovel.lwp.timeofday.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.receivers.WeatherAlarmReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WidgetProviderSmall extends AppWidgetProvider {

    private static final String TAG = WidgetProviderSmall.class.getSimpleName();

    /**
     * Set true by onEnabled and false by onDisabled, and null in a process where neither has run.
     */
    public static Boolean enabled;

    /**
     * Replaced by buildRemoteViews on each build and written by applyWidgetData, so the two must
     * run in that order.
     */
    private static RemoteViews remoteViews;
    private static long lastUpdateMillis = 0L;
    private WeatherAlarmReceiver weatherAlarmReceiver = new WeatherAlarmReceiver();
    /**
     * Last non-null forecast passed to updateWidgets. Redraws that pass null render from it.
     */
    private static Forecast forecast;

    /**
     * Caches a non-null forecast before building, so buildRemoteViews can fall back to it, then
     * sends the same views to each instance. If no instance is placed, nothing is sent.
     */
    public static void updateWidgets(Context context, Forecast forecast) {
        if(forecast != null) {
            WidgetProviderSmall.forecast =(forecast);
        }

        RemoteViews remoteViews = buildRemoteViews(context, forecast);
        ComponentName ref = new ComponentName(context, WidgetProviderSmall.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int [] ids = manager.getAppWidgetIds(ref);
        for(int id : ids){
            Intent intentWidget = new Intent(context, MainActivity.class);
            intentWidget.putExtra("extra_widget_click", 1);
            // The intent is the same for every instance, so request code 0 gives one PendingIntent
            // that all of them share.
            PendingIntent pendingWidget = PendingIntent.getActivity(context, 0, intentWidget, 0);

            remoteViews.setOnClickPendingIntent(R.id.widget_center_layout, pendingWidget);

            manager.updateAppWidget(id, remoteViews);
        }
    }

    /**
     * Starts from a fresh 1x1 layout. It returns that layout untinted and empty when
     * WidgetService.holder is null; otherwise it tints and fills the same object that the static
     * remoteViews now holds.
     */
    private static RemoteViews buildRemoteViews(Context context, Forecast forecast) {
        SharedPreferences pref = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
        int color_background = pref.getInt("color_background_argb", Color.parseColor("#40000000"));
        int color_text = pref.getInt("color_text_argb", Color.parseColor("#ffffffff"));
        int alpha = pref.getInt("color_background_alpha", 1);

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);

        if(WidgetService.holder == null) {
            return remoteViews;
        }

        // Tint the widget background through the hidden RemoteViews.setDrawableParameters method
        Class remoteViewsClass = null;
        try {
            remoteViewsClass = Class.forName("android.widget.RemoteViews");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Looked up by name. If it is absent, NoSuchMethodException is printed and the
            // background stays untinted, but the data is still filled in.
            Method method = remoteViewsClass.getMethod("setDrawableParameters", int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);
            method.invoke(remoteViews, R.id.widget_layout, true, alpha, color_background, PorterDuff.Mode.MULTIPLY, -1);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        long now = System.currentTimeMillis();
        // Within one minute of the last apply, the cached forecast wins. Without a forecast,
        // given now or cached earlier, the views stay as built.
        if(WidgetService.holder.hasData && (now <= (lastUpdateMillis + TimeUnit.MINUTES.toMillis(1)))) {
            applyWidgetData(context, WidgetProviderSmall.forecast);
        } else {
            // Because updateWidgets first stores any non-null argument in the static field, both
            // branches apply the same forecast when called from there.
            if(forecast != null) {
                applyWidgetData(context, forecast);
            } else {
                applyWidgetData(context, WidgetProviderSmall.forecast);
            }
        }

        return remoteViews;
    }

    /**
     * With a null forecast it does nothing, and the views stay as built. Only a few
     * fields of the holder are written here; the rest keep whatever WidgetProviderMedium last
     * stored, because both widgets share WidgetService.holder.
     */
    private static void applyWidgetData(Context context, Forecast forecast) {
        if(forecast == null) return;
        assert forecast.currently != null;
        assert forecast.hourly != null;

        // Only the background and text colors are read. No icon color is needed, since this layout
        // gets no icons.
        SharedPreferences pref = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
        int color_background = pref.getInt("color_background_argb", Color.parseColor("#40000000"));
        int color_text = pref.getInt("color_text_argb", Color.parseColor("#ffffffff"));

        long now = System.currentTimeMillis();

        Date dateNow = new Date(System.currentTimeMillis());
        String lastUpdatedStr = DateUtils.getTimeFormat(context).format(dateNow);
        long forecastTime = Long.parseLong(forecast.currently.time);
        String summary = forecast.locationName;
        DataPoint currentData = forecast.currently;

        String temperatureUnit = pref.getString(context.getResources().getString(R.string.prefs_temperature_unit_key),"1");
        String distanceUnit = pref.getString(context.getResources().getString(R.string.prefs_distance_unit_key),"1");

        String WEATHER_unit = context.getResources().getString(R.string.WEATHER_unit);

        // Only this string carries the unit suffix from the WEATHER_unit resource.
        String currentTemp = String.valueOf(TemperatureUtils.toPreferredTemperature(currentData.getTemperature().floatValue()))+WEATHER_unit;

        // hasData is shared with the 3x1 widget, whose one-minute check also reads it. Each class
        // keeps its own lastUpdateMillis.
        WidgetService.holder.backgroundColor = color_background;
        WidgetService.holder.textColor = color_text;
        WidgetService.holder.updateTime = lastUpdatedStr;
        WidgetService.holder.locationName = summary;
        WidgetService.holder.temperature = currentTemp;
        WidgetService.holder.hasData = true;

        remoteViews.setTextViewText(R.id.widget_location_name, WidgetService.holder.locationName);
        remoteViews.setTextColor(R.id.widget_location_name, WidgetService.holder.textColor);

        remoteViews.setTextViewText(R.id.widget_temperature, WidgetService.holder.temperature);
        remoteViews.setTextColor(R.id.widget_temperature, WidgetService.holder.textColor);

        // Set only after a forecast is applied, so a null forecast never moves the window.
        lastUpdateMillis = now;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A size or option change on one instance redraws every instance from the cached forecast.
        updateWidgets(context, null);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance of this provider is removed. It stops WidgetService, cancels
        // the weather alarm and clears enabled.
        super.onDisabled(context);
        Intent intent = new Intent(context, WidgetService.class);
        context.stopService(intent);

        weatherAlarmReceiver.cancelAlarm(context);
        enabled = false;
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is added. It schedules the weather alarm and starts
        // WidgetService with widget-version 1.
        super.onEnabled(context);
        weatherAlarmReceiver.setAlarm(context);

        Intent intent = new Intent(context, WidgetService.class);
        intent.setAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
        intent.putExtra("widget-version", 1);
        context.startService(intent);

        enabled = true;
    }

    /**
     * An UpdateAction of 1 redraws from the cache; anything else goes to AppWidgetProvider and
     * leaves the shown views as they are. Exceptions are printed, and the last views sent remain.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            remoteViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.widget_1x1);

            ComponentName componentName = new ComponentName(
                    context,
                    WidgetProviderSmall.class);

            // Without the extra, action is 0 and the broadcast goes to standard dispatch.
            int action = intent.getIntExtra("com.torvovel.lwp.timeofday.UpdateAction", 0);

            if(action == 1) {
                updateWidgets(context, null);
            } else {
                super.onReceive(context, intent);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Pushes the views built by updateWidgets to every instance again, this time by
            // ComponentName.
            if(action == 1) appWidgetManager.updateAppWidget(componentName, remoteViews);
        } catch(Exception e) {
            // Failures while updating the widget are printed and otherwise ignored
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Draws nothing itself. It starts WidgetService with the UPDATE action and widget-version
        // 1.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Intent intent = new Intent(context, WidgetService.class);
        intent.setAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
        intent.putExtra("widget-version", 1);
        context.startService(intent);
    }
}
