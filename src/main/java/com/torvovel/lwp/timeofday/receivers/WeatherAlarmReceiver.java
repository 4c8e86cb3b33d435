/*
 * setAlarm and cancelAlarm build the same PendingIntent, so a cancel matches the alarm set
 * earlier. onReceive turns every broadcast into a start of WidgetService with its update action.
 */
package com.torvovel.lwp.timeofday.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.torvovel.lwp.timeofday.widgets.WidgetService;

/**
 * The widgets' repeating alarm. The providers set it when their first instance is added and cancel
 * it with the last; WidgetService enables this receiver while it runs. Each alarm asks
 * WidgetService for a new forecast.
 */
public class WeatherAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent update = new Intent(context, WidgetService.class);
        update.setAction("com.torvovel.lwp.timeofday.services.WidgetService.action.UPDATE");
        context.startService(update);
    }

    public void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device. The first alarm comes
        // about an hour after the call, then roughly hourly, and the system may batch inexact
        // alarms.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, alarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        // Request code 0, no flags and an explicit intent with no extras make every call return an
        // equal PendingIntent. That is what lets cancelAlarm match the alarm, and lets a repeated
        // setAlarm replace the alarm instead of adding one.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, WeatherAlarmReceiver.class), 0);
    }
}
