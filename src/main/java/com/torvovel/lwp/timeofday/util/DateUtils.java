/*
 * Builds SimpleDateFormat objects for day and time text, formats millisecond timestamps with them,
 * and gives a time zone's current UTC offset. The three getters that take a context read the time
 * format preference through App.preferences and choose a 24-hour or 12-hour pattern;
 * formatDateTime and formatTime pass a timestamp through two of those getters. Every getter
 * returns a new instance, so a caller may keep or reconfigure it without affecting others.
 */
package com.torvovel.lwp.timeofday.util;

import android.content.Context;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    @SuppressWarnings("unused")
    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * The result is in milliseconds and includes any daylight saving in force at the moment of the
     * call; TimeZone.getTimeZone falls back to GMT for an unknown ID, which yields 0.
     */
    public static int getTimeZoneOffset(String timeZone) {
        Calendar mCalendarTmp = new GregorianCalendar();

        TimeZone mTZ = TimeZone.getTimeZone(timeZone);
        mCalendarTmp.setTimeZone(mTZ);

        return mCalendarTmp.getTimeZone().getOffset(System.currentTimeMillis());
    }

    public static String formatDateTime(Context context, long millis) {
        Date date = new Date(millis);
        return getDateTimeFormat(context).format(date);
    }

    public static SimpleDateFormat getDayDateFormat() {
        // Full weekday name, day of month without padding and short month name, in the device
        // locale.
        return new SimpleDateFormat("EEEE d MMM", Locale.getDefault());
    }

    public static SimpleDateFormat getDateTimeFormat(Context context) {
        // Value "1" or a missing preference selects 24-hour, "2" selects 12-hour with an AM/PM
        // marker, and any other value also falls back to 24-hour; getDayTimeFormat and
        // getTimeFormat repeat the same rule.
        String timeFormat = App.preferences.getString(context.getResources().getString(R.string.prefs_time_format_key), "1");
        SimpleDateFormat dateTimeFormat;
        switch (timeFormat) {
            case "1":
                // 24H
                dateTimeFormat = new SimpleDateFormat("EEEE, d MMM HH:mm", Locale.getDefault());
                break;
            case "2":
                // 12H
                dateTimeFormat = new SimpleDateFormat("EEEE, d MMM hh:mm a", Locale.getDefault());
                break;
            default:
                dateTimeFormat = new SimpleDateFormat("EEEE, d MMM HH:mm", Locale.getDefault());
        }

        return dateTimeFormat;
    }

    public static String formatTime(Context context, long millis) {
        Date date = new Date(millis);
        return DateUtils.getTimeFormat(context).format(date);
    }

    public static SimpleDateFormat getDayNameFormat() {
        // Fixed to US English, so whatever the device language, the day name matches the English
        // strings that ThemeColors.getDayColor switches on.
        return new SimpleDateFormat("EEEE", Locale.US);
    }

    public static SimpleDateFormat getDayTimeFormat(Context context) {
        String timeFormat = App.preferences.getString(context.getResources().getString(R.string.prefs_time_format_key), "1");
        SimpleDateFormat dateTimeFormat;
        switch (timeFormat) {
            case "1":
                // 24H
                dateTimeFormat = new SimpleDateFormat("EEE, HH:mm", Locale.getDefault());
                break;
            case "2":
                // 12H
                dateTimeFormat = new SimpleDateFormat("EEE, hh:mm a", Locale.getDefault());
                break;
            default:
                dateTimeFormat = new SimpleDateFormat("EEE, HH:mm", Locale.getDefault());
        }

        return dateTimeFormat;
    }

    public static SimpleDateFormat getDayMonthFormat() {
        // Unlike getDayDateFormat, the month comes before the day of month and the day is padded
        // to two digits.
        return new SimpleDateFormat("EEEE MMM dd", Locale.getDefault());
    }

    public static SimpleDateFormat getTimeFormat(Context context) {
        String timeFormat = App.preferences.getString(context.getResources().getString(R.string.prefs_time_format_key), "1");
        SimpleDateFormat dateTimeFormat;
        switch (timeFormat) {
            case "1":
                //24H
                dateTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                break;
            // In an English locale, 14:05 prints as "02:05 PM" with this pattern and as "14:05"
            // with the 24-hour one.
            case "2":
                //12H
                dateTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                break;
            default:
                dateTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        }

        return dateTimeFormat;
    }
}
