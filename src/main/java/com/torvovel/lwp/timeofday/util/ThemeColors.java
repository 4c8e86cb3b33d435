/*
 * Maps temperatures and weekdays to color ints from app resources, and tests or adjusts colors.
 * getTemperatureColor reads the temperature unit preference and puts the temperature into one of
 * fourteen color bands. getDayColor and getDayDarkColor map an English weekday name to one of
 * seven colors in base, dark or accent variants. isDark and darken work on any color int.
 */
package com.torvovel.lwp.timeofday.util;

import android.content.Context;
import android.graphics.Color;

import com.torvovel.lwp.timeofday.R;

public final class ThemeColors {
    private ThemeColors() {
        // Disallow external init
    }

    @SuppressWarnings("unused")
    private static final String TAG = ThemeColors.class.getSimpleName();

    /**
     * The body is empty, so calling init has no effect.
     */
    public static void init() {
    }

    public static int getTemperatureColor(Context context, int temp) {
        // The unit is read from the named preferences file; "1" or a missing value means Celsius,
        // and anything else means Fahrenheit.
        String unit = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE)
                .getString(context.getString(R.string.prefs_temperature_unit_key), "1");

        // Each band runs up to its bound inclusive in 5-degree steps: 12 C gives temp_15, 0 C
        // gives temp_zero_0 and -31 C gives temp_minus_30. The Fahrenheit bounds are the same
        // bounds converted (-30 C = -22 F, 0 C = 32 F, 30 C = 86 F), so 54 F also gives temp_15.
        // Anything above 30 C or 86 F gives temp_40.
        if (unit.equals("1")) {
            // Celsius scale
            return temp <= -30 ? context.getResources().getColor(R.color.temp_minus_30)
                    : temp <= -25 ? context.getResources().getColor(R.color.temp_minus_25)
                    : temp <= -20 ? context.getResources().getColor(R.color.temp_minus_20)
                    : temp <= -15 ? context.getResources().getColor(R.color.temp_minus_15)
                    : temp <= -10 ? context.getResources().getColor(R.color.temp_minus_10)
                    : temp <= -5 ? context.getResources().getColor(R.color.temp_minus_5)
                    : temp <= 0 ? context.getResources().getColor(R.color.temp_zero_0)
                    : temp <= 5 ? context.getResources().getColor(R.color.temp_5)
                    : temp <= 10 ? context.getResources().getColor(R.color.temp_10)
                    : temp <= 15 ? context.getResources().getColor(R.color.temp_15)
                    : temp <= 20 ? context.getResources().getColor(R.color.temp_20)
                    : temp <= 25 ? context.getResources().getColor(R.color.temp_25)
                    : temp <= 30 ? context.getResources().getColor(R.color.temp_30)
                    : temp <= 40 ? context.getResources().getColor(R.color.temp_40)
                    : context.getResources().getColor(R.color.temp_40);
        } else {
            // Fahrenheit scale
            return temp <= -22 ? context.getResources().getColor(R.color.temp_minus_30)
                    : temp <= -13 ? context.getResources().getColor(R.color.temp_minus_25)
                    : temp <= -4 ? context.getResources().getColor(R.color.temp_minus_20)
                    : temp <= 5 ? context.getResources().getColor(R.color.temp_minus_15)
                    : temp <= 14 ? context.getResources().getColor(R.color.temp_minus_10)
                    : temp <= 23 ? context.getResources().getColor(R.color.temp_minus_5)
                    : temp <= 32 ? context.getResources().getColor(R.color.temp_zero_0)
                    : temp <= 41 ? context.getResources().getColor(R.color.temp_5)
                    : temp <= 50 ? context.getResources().getColor(R.color.temp_10)
                    : temp <= 59 ? context.getResources().getColor(R.color.temp_15)
                    : temp <= 68 ? context.getResources().getColor(R.color.temp_20)
                    : temp <= 77 ? context.getResources().getColor(R.color.temp_25)
                    : temp <= 86 ? context.getResources().getColor(R.color.temp_30)
                    : context.getResources().getColor(R.color.temp_40);
        }
    }

    public static boolean isDark(int color) {
        // Weighted brightness runs from 0 to 255 with a cutoff of 160, and alpha is ignored. Pure
        // green scores 0.587 * 255 = 149.7 and counts as dark; white scores 255 and does not.
        return ((0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) < 160);
    }

    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Halving the HSV value keeps hue and saturation. HSVToColor with only the array returns a
        // fully opaque color, so any alpha in the input is lost.
        hsv[2] *= 0.5f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static int getDayColor(Context context, int secondaryType, String dayString) {
        int colorToUse, index = 0;
        // Only exact English names match, as DateUtils.getDayNameFormat produces them; any other
        // string leaves index at 0 and yields Monday's color.
        switch (dayString) {
            case "Monday":
                index = 0;
                break;
            case "Tuesday":
                index = 1;
                break;
            case "Wednesday":
                index = 2;
                break;
            case "Thursday":
                index = 3;
                break;
            case "Friday":
                index = 4;
                break;
            case "Saturday":
                index = 5;
                break;
            case "Sunday":
                index = 6;
                break;
        }

        // All 21 color resources are read on every call, though only one is returned.
        int[] dayColors = {context.getResources().getColor(R.color.DAY_monday),
                context.getResources().getColor(R.color.DAY_tuesday),
                context.getResources().getColor(R.color.DAY_wednesday),
                context.getResources().getColor(R.color.DAY_thursday),
                context.getResources().getColor(R.color.DAY_friday),
                context.getResources().getColor(R.color.DAY_saturday),
                context.getResources().getColor(R.color.DAY_sunday)};

        int[] dayColorsAccent = {context.getResources().getColor(R.color.DAY_monday_accent),
                context.getResources().getColor(R.color.DAY_tuesday_accent),
                context.getResources().getColor(R.color.DAY_wednesday_accent),
                context.getResources().getColor(R.color.DAY_thursday_accent),
                context.getResources().getColor(R.color.DAY_friday_accent),
                context.getResources().getColor(R.color.DAY_saturday_accent),
                context.getResources().getColor(R.color.DAY_sunday_accent)};

        int[] dayColorsDark = {context.getResources().getColor(R.color.DAY_monday_dark),
                context.getResources().getColor(R.color.DAY_tuesday_dark),
                context.getResources().getColor(R.color.DAY_wednesday_dark),
                context.getResources().getColor(R.color.DAY_thursday_dark),
                context.getResources().getColor(R.color.DAY_friday_dark),
                context.getResources().getColor(R.color.DAY_saturday_dark),
                context.getResources().getColor(R.color.DAY_sunday_dark)};

        // 1 picks the dark variant, 3 the accent variant, and any other value the base color.
        if (secondaryType == 1) {
            colorToUse = dayColorsDark[index];
        } else if (secondaryType == 3) {
            colorToUse = dayColorsAccent[index];
        } else {
            colorToUse = dayColors[index];
        }

        return colorToUse;
    }

    /**
     * Gives the same result as getDayColor with secondaryType 1.
     */
    public static int getDayDarkColor(Context context, String dayString) {
        int index = 0;
        switch (dayString) {
            case "Monday":
                index = 0;
                break;
            case "Tuesday":
                index = 1;
                break;
            case "Wednesday":
                index = 2;
                break;
            case "Thursday":
                index = 3;
                break;
            case "Friday":
                index = 4;
                break;
            case "Saturday":
                index = 5;
                break;
            case "Sunday":
                index = 6;
                break;
        }

        int[] dayColorsDark = {context.getResources().getColor(R.color.DAY_monday_dark),
                context.getResources().getColor(R.color.DAY_tuesday_dark),
                context.getResources().getColor(R.color.DAY_wednesday_dark),
                context.getResources().getColor(R.color.DAY_thursday_dark),
                context.getResources().getColor(R.color.DAY_friday_dark),
                context.getResources().getColor(R.color.DAY_saturday_dark),
                context.getResources().getColor(R.color.DAY_sunday_dark)};

        return dayColorsDark[index];
    }
}
