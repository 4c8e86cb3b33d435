/*
 * Runs a 3x1 home-screen weather widget. It builds a RemoteViews from stored color preferences and
 * a cached forecast, fills a current-conditions slot and one "next" slot, and sends it to every
 * placed instance with click targets that open the app, refresh and configure. Data moves from
 * updateWidgets, which caches any non-null forecast, to buildRemoteViews, which makes a fresh
 * layout, tints it and picks a forecast, to applyWidgetData, which writes into the shared
 * WidgetService.holder and then into the views. Static fields carry the views, the cached forecast
 * and the last-apply time between calls. The lifecycle callbacks start or stop WidgetService and
 * set or cancel the weather alarm.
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
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WidgetProviderMedium extends AppWidgetProvider {

    private static final String TAG = WidgetProviderMedium.class.getSimpleName();

    /**
     * Set true by onEnabled and false by onDisabled. It stays null in a process where neither has
     * run, so unboxing it without a null check throws.
     */
    public static Boolean enabled;

    /**
     * Replaced with a fresh layout by buildRemoteViews and then filled by applyWidgetData, so
     * applyWidgetData must only run after buildRemoteViews has set it.
     */
    private static RemoteViews remoteViews;
    /**
     * Time of the last apply of a non-null forecast. At 0, the one-minute window in
     * buildRemoteViews stays closed until the first apply.
     */
    private static long lastUpdateMillis = 0L;
    private WeatherAlarmReceiver weatherAlarmReceiver = new WeatherAlarmReceiver();
    /**
     * Last non-null forecast passed to updateWidgets. Redraws that pass null, such as option
     * changes and UpdateAction broadcasts, render from it.
     */
    private static Forecast forecast;

    /**
     * Draws the drawable into a new ARGB bitmap at its intrinsic size, or at 1x1 when either
     * intrinsic dimension is not positive. SRC_IN keeps the drawable's alpha and replaces its
     * color, so the icon comes out as a silhouette in the given color. The color filter is set on
     * the drawable passed in and stays on it after the call.
     */
    private static Bitmap tintToBitmap(final Drawable drawable, final int color) {
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Caches a non-null forecast before building, so the fallback in buildRemoteViews can find it.
     * It then sends one RemoteViews to each instance of this provider. If no instance is placed,
     * the views are built but sent nowhere.
     */
    public static void updateWidgets(Context context, Forecast forecast) {
        if(forecast != null) {
            WidgetProviderMedium.forecast =(forecast);
        }

        RemoteViews remoteViews = buildRemoteViews(context, forecast);
        ComponentName ref = new ComponentName(context, WidgetProviderMedium.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int [] ids = manager.getAppWidgetIds(ref);
        // The same RemoteViews object goes to every instance. Click targets set in later passes
        // are added on top, and for each view the last one set takes effect, so each instance is
        // sent with its own configure intent.
        for(int id : ids){
            // Refresh broadcasts ACTION_APPWIDGET_UPDATE back to this provider with all ids. It
            // has no UpdateAction extra, so onReceive hands it to AppWidgetProvider, which calls
            // onUpdate and starts WidgetService.
            Intent refresh = new Intent(context, WidgetProviderMedium.class);
            refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            Intent configure = new Intent(context, WidgetConfigure.class);
            configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            configure.putExtra("widget-version", 2);

            Intent intentWidget = new Intent(context, MainActivity.class);
            intentWidget.putExtra("extra_widget_click", 1);
            // The app intent is identical for every instance, so request code 0 gives one
            // PendingIntent that all of them share.
            PendingIntent pendingWidget = PendingIntent.getActivity(context, 0, intentWidget, 0);
            PendingIntent pendingRefresh = PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT);
            // The widget id is the request code so each instance gets its own PendingIntent.
            // PendingIntent matching ignores extras, so with one shared code FLAG_UPDATE_CURRENT
            // would overwrite EXTRA_APPWIDGET_ID and every configure button would open the last
            // id.
            PendingIntent pendingConfigure = PendingIntent.getActivity(context, id, configure, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.widget_center_layout, pendingWidget);
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh_btn, pendingRefresh);
            remoteViews.setOnClickPendingIntent(R.id.widget_configure_btn, pendingConfigure);

            manager.updateAppWidget(id, remoteViews);
        }
    }

    /**
     * Always starts from a fresh 3x1 layout, so nothing from an earlier build carries over.
     * Without a WidgetService.holder it returns that bare layout, with no tint and no data.
     * Otherwise it returns the same object now held in the static remoteViews, which
     * applyWidgetData has filled.
     */
    private static RemoteViews buildRemoteViews(Context context, Forecast forecast) {
        SharedPreferences pref = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
        int color_background = pref.getInt("color_background_argb", Color.parseColor("#40000000"));
        int color_text = pref.getInt("color_text_argb", Color.parseColor("#ffffffff"));
        int alpha = pref.getInt("color_background_alpha", 1);
        int color_icon = pref.getInt("color_icon_argb", Color.parseColor("#ffffffff"));

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_3x1);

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
            // The method is looked up by name. Where it is absent, NoSuchMethodException is
            // printed and the widget keeps its untinted background, but the data below is still
            // filled in. The call targets the background of widget_layout and multiplies it by the
            // stored background color.
            Method method = remoteViewsClass.getMethod("setDrawableParameters", int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);
            method.invoke(remoteViews, R.id.widget_layout, true, alpha, color_background, PorterDuff.Mode.MULTIPLY, -1);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        long now = System.currentTimeMillis();
        // The cached forecast is used when the holder has data and the last apply is under a
        // minute old. For example, with an apply at 12:00:00, a rebuild at 12:00:40 reuses the
        // cache, while one at 12:01:10 takes the argument if it is non-null. Because updateWidgets
        // first stores any non-null argument in the static field, every branch applies the same
        // forecast when called from there.
        if(WidgetService.holder.hasData && (now <= (lastUpdateMillis + TimeUnit.MINUTES.toMillis(1)))) {
            applyWidgetData(context, WidgetProviderMedium.forecast);
        } else {
            if(forecast != null) {
                applyWidgetData(context, forecast);
            } else {
                applyWidgetData(context, WidgetProviderMedium.forecast);
            }
        }

        return remoteViews;
    }

    /**
     * Does nothing for a null forecast, and the views stay as built. Otherwise it works out each
     * display string and icon, stores them in WidgetService.holder, and then sets the views from
     * the holder, so the holder and the widget show the same values. Slot 0 is the current point
     * and slot 1 the chosen next point.
     */
    private static void applyWidgetData(Context context, Forecast forecast) {
        if(forecast != null) {
            assert forecast.currently != null;
            assert forecast.hourly != null;

            SharedPreferences pref = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);
            int color_background = pref.getInt("color_background_argb", Color.parseColor("#40000000"));
            int color_text = pref.getInt("color_text_argb", Color.parseColor("#ffffffff"));
            int color_icon = pref.getInt("color_icon_argb", Color.parseColor("#ffffffff"));
            // The preference is stored as a string and parsed here. A value of 1, also the
            // default, picks an hourly point and any other number a daily one. A non-numeric value
            // throws NumberFormatException to the caller.
            int nextForecastPreference = Integer.parseInt(pref.getString(context.getString(R.string.prefs_next_forecast_key), "1"));

            // Taken at the start, so lastUpdateMillis marks when this apply began.
            long now = System.currentTimeMillis();

            DataPoint nextItem = null;
            Date dateNow = new Date(System.currentTimeMillis());
            String lastUpdatedStr = DateUtils.getTimeFormat(context).format(dateNow);
            long forecastTime = Long.parseLong(forecast.currently.time);
            String summary = forecast.locationName;
            DataPoint currentData = forecast.currently;

            String temperatureUnit = pref.getString(context.getResources().getString(R.string.prefs_temperature_unit_key),"1");
            String distanceUnit = pref.getString(context.getResources().getString(R.string.prefs_distance_unit_key),"1");

            if(nextForecastPreference == 1) {
                // Next forecast: the last hourly point within the coming hour
                for(int i=0;i<forecast.hourly.data.size();i++) {
                    DataPoint item = forecast.hourly.data.get(i);

                    if(Long.parseLong(item.time) > Long.parseLong(forecast.currently.time) && Long.parseLong(item.time) <= Long.parseLong(forecast.currently.time)+3600000) {
                        nextItem = item;
                    }
                }
            } else {
                // Next forecast: the daily point for tomorrow (by day of year)
                Format dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                // Pattern D gives the day of the year, 1 to 366, which is parsed and compared as
                // an integer.
                Format dayOfYearFormat = new SimpleDateFormat("D", Locale.getDefault());
                Format dayNameFormatEn = new SimpleDateFormat("EEEE", Locale.ENGLISH);

                for(int i=0;i<forecast.daily.data.size();i++) {
                    DataPoint item = forecast.daily.data.get(i);

                    Date itemDate = new Date(Long.parseLong(item.time));
                    Date today = new Date(System.currentTimeMillis());
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.setTime(today);
                    tomorrow.add(Calendar.DATE, 1);
                    int itemDayOfYear = Integer.valueOf(dayOfYearFormat.format(itemDate));
                    int tomorrowDayOfYear = Integer.valueOf(dayOfYearFormat.format(tomorrow.getTime()));
                    String day = dayNameFormat.format(itemDate);
                    String dayEng = dayNameFormatEn.format(itemDate);

                    // Compares against tomorrow's date on the device clock, not the forecast time.
                    // For example, if today is day 45, the point dated day 46 is chosen, and on
                    // Dec 31 the one dated day 1. The last match wins.
                    if (itemDayOfYear == tomorrowDayOfYear) {
                        nextItem = item;
                    }
                }
            }

            String WEATHER_unit = context.getResources().getString(R.string.WEATHER_unit);

            SimpleDateFormat currentDateFormater = new SimpleDateFormat("EEEE", Locale.getDefault());
            Date currentDate = new Date(Long.parseLong(currentData.time));
            // In hourly mode the slot labels show a time; in daily mode they show the weekday name
            // in the default locale.
            String currentDateStr = nextForecastPreference == 1 ? DateUtils.getTimeFormat(context).format(currentDate) : currentDateFormater.format(currentDate);
            String currentSummary = currentData.summary;
            // Only this value carries the unit suffix. The high/low strings are bare numbers, and
            // the layout's separate *_unit_* views are colored below.
            String currentTemp = String.valueOf(TemperatureUtils.toPreferredTemperature(currentData.getTemperature().floatValue()))+WEATHER_unit;
            // The high slot holds the actual temperature and the low slot the apparent one.
            String currentTempHigh = String.valueOf(TemperatureUtils.toPreferredTemperature(currentData.getTemperature().floatValue()));
            String currentTempLow = String.valueOf(TemperatureUtils.toPreferredTemperature(currentData.getApparentTemperature().floatValue()));
            String currentIcon = currentData.icon;
            // Icons are drawn into bitmaps in the icon color and set with setImageViewBitmap
            // below. The icon name is kept in the holder as well.
            Bitmap currentIconBitmap = tintToBitmap(WeatherUtils.getWeatherIconLarge(context, currentIcon), color_icon);

            Date nextDate = new Date(Long.parseLong(nextItem.time));
            String nextItemDate = nextForecastPreference == 1 ? DateUtils.getTimeFormat(context).format(nextDate) : currentDateFormater.format(nextDate);
            // In daily mode slot 1 shows the maximum temperature as high and the minimum apparent
            // temperature as low. In hourly mode it uses the point's temperature and apparent
            // temperature, as slot 0 does.
            String nextItemTempHigh = nextForecastPreference == 1 ? String.valueOf(TemperatureUtils.toPreferredTemperature(nextItem.getTemperature().floatValue())) : String.valueOf(TemperatureUtils.toPreferredTemperature(nextItem.getTemperatureMax().floatValue()));
            String nextItemTempLow = nextForecastPreference == 1 ? String.valueOf(TemperatureUtils.toPreferredTemperature(nextItem.getApparentTemperature().floatValue())) : String.valueOf(TemperatureUtils.toPreferredTemperature(nextItem.getApparentTemperatureMin().floatValue()));
            String nextItemIcon = nextItem.icon;
            Bitmap nextItemIconBitmap = tintToBitmap(WeatherUtils.getWeatherIconLarge(context, nextItemIcon), color_icon);

            // backgroundColor is only recorded here, since the background tint comes from the
            // reflection call in buildRemoteViews. hasData is set after every other field and,
            // with lastUpdateMillis, opens the one-minute cache window.
            WidgetService.holder.backgroundColor = color_background;
            WidgetService.holder.textColor = color_text;
            WidgetService.holder.updateTime = lastUpdatedStr;
            WidgetService.holder.locationName = summary;
            WidgetService.holder.currentItemName = currentDateStr;
            WidgetService.holder.temperature = currentTemp;
            WidgetService.holder.conditionText = currentSummary;
            WidgetService.holder.currentTempHigh = currentTempHigh;
            WidgetService.holder.currentTempLow = currentTempLow;
            WidgetService.holder.currentIcon = currentIcon;
            WidgetService.holder.currentIconBitmap = currentIconBitmap;
            WidgetService.holder.nextItemName = nextItemDate;
            WidgetService.holder.nextTempHigh = nextItemTempHigh;
            WidgetService.holder.nextTempLow = nextItemTempLow;
            WidgetService.holder.nextIcon = nextItemIcon;
            WidgetService.holder.nextIconBitmap = nextItemIconBitmap;
            WidgetService.holder.hasData = true;

            remoteViews.setTextViewText(R.id.widget_location_name, WidgetService.holder.locationName);
            remoteViews.setTextColor(R.id.widget_location_name, WidgetService.holder.textColor);

            remoteViews.setTextViewText(R.id.widget_temperature, WidgetService.holder.temperature);
            remoteViews.setTextColor(R.id.widget_temperature, WidgetService.holder.textColor);

            remoteViews.setTextViewText(R.id.widget_condition_text, WidgetService.holder.conditionText);
            remoteViews.setTextColor(R.id.widget_condition_text, WidgetService.holder.textColor);

            remoteViews.setTextViewText(R.id.widget_update_time, WidgetService.holder.updateTime);
            remoteViews.setTextColor(R.id.widget_update_time, WidgetService.holder.textColor);

            remoteViews.setTextViewText(R.id.widget_item_name_0, WidgetService.holder.currentItemName);
            remoteViews.setTextColor(R.id.widget_item_name_0, WidgetService.holder.textColor);
            remoteViews.setTextViewText(R.id.widget_item_temp_high_0, WidgetService.holder.currentTempHigh);
            remoteViews.setTextColor(R.id.widget_item_temp_high_0, WidgetService.holder.textColor);
            // The unit and divider views only get a color here. Their text is not set by this
            // code.
            remoteViews.setTextColor(R.id.widget_item_temp_high_unit_0, WidgetService.holder.textColor);
            remoteViews.setTextColor(R.id.temp_divider_0, WidgetService.holder.textColor);
            remoteViews.setTextViewText(R.id.widget_item_temp_low_0, WidgetService.holder.currentTempLow);
            remoteViews.setTextColor(R.id.widget_item_temp_low_0, WidgetService.holder.textColor);
            remoteViews.setTextColor(R.id.widget_item_temp_low_unit_0, WidgetService.holder.textColor);
            remoteViews.setImageViewBitmap(R.id.widget_item_icon_0, WidgetService.holder.currentIconBitmap);

            remoteViews.setTextViewText(R.id.widget_item_name_1, WidgetService.holder.nextItemName);
            remoteViews.setTextColor(R.id.widget_item_name_1, WidgetService.holder.textColor);
            remoteViews.setTextViewText(R.id.widget_item_temp_high_1, WidgetService.holder.nextTempHigh);
            remoteViews.setTextColor(R.id.widget_item_temp_high_1, WidgetService.holder.textColor);
            remoteViews.setTextColor(R.id.widget_item_temp_high_unit_1, WidgetService.holder.textColor);
            remoteViews.setTextColor(R.id.temp_divider_1, WidgetService.holder.textColor);
            remoteViews.setTextViewText(R.id.widget_item_temp_low_1, WidgetService.holder.nextTempLow);
            remoteViews.setTextColor(R.id.widget_item_temp_low_1, WidgetService.holder.textColor);
            remoteViews.setTextColor(R.id.widget_item_temp_low_unit_1, WidgetService.holder.textColor);
            remoteViews.setImageViewBitmap(R.id.widget_item_icon_1, WidgetService.holder.nextIconBitmap);

            // Reached only when a forecast was applied, so a null forecast never moves the
            // one-minute window.
            lastUpdateMillis = now;
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A size or option change on one instance redraws every instance from the cached forecast.
        // newOptions is not read.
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
        // WidgetService with widget-version 2, the value this provider sends, while the 1x1 widget
        // sends 1.
        super.onEnabled(context);
        weatherAlarmReceiver.setAlarm(context);

        Intent intent = new Intent(context, WidgetService.class);
        intent.setAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
        intent.putExtra("widget-version", 2);
        context.startService(intent);

        enabled = true;
    }

    /**
     * An UpdateAction extra of 1 redraws from the cache and pushes the rebuilt views; anything else
     * goes through standard AppWidgetProvider dispatch and leaves the shown views as they are.
     * remoteViews is reset first, so the final push never reuses views from an earlier call. Any
     * exception is printed and ends the call. If it is thrown before the final push, instances keep
     * whatever was last sent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            remoteViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.widget_3x1);

            ComponentName componentName = new ComponentName(
                    context,
                    WidgetProviderMedium.class);

            // A broadcast without this extra reads as 0 and goes to standard dispatch.
            int action = intent.getIntExtra("com.torvovel.lwp.timeofday.UpdateAction", 0);

            if(action == 1) {
                updateWidgets(context, null);
            } else {
                super.onReceive(context, intent);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Pushes to every instance by ComponentName. These are the views that updateWidgets
            // built and already sent per id.
            if(action == 1) appWidgetManager.updateAppWidget(componentName, remoteViews);
        } catch(Exception e) {
            // Failures while updating the widget are printed and otherwise ignored
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Draws nothing itself. It only starts WidgetService with the UPDATE action and
        // widget-version 2, for both system updates and refresh-button broadcasts.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Intent intent = new Intent(context, WidgetService.class);
        intent.setAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
        intent.putExtra("widget-version", 2);
        context.startService(intent);
    }
}
