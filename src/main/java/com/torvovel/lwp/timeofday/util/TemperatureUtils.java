package com.torvovel.lwp.timeofday.util;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.R;

/**
 * Temperature based helpers.
 */
public final class TemperatureUtils {

    /**
     * Converts a temperature to the unit chosen in the preferences.
     *
     * @param temperature in Celsius
     */
    public static int toPreferredTemperature (float temperature) {
        // A missing preference counts as "1" (Celsius); unknown values also fall back to Celsius.
        String unit = App.preferences.getString(App.getContext()
                .getResources().getString(R.string.prefs_temperature_unit_key), "1");
        switch (unit) {
            case "1": { // Celsius
                return (int) temperature;
            }
            case "2": { // Fahrenheit
                // The cast truncates toward zero, e.g. 21.5 °C gives 70.7, returned as 70.
                return (int) (9.0f * temperature / 5.0f + 32.0f);
            }
            default:
                return (int) temperature;
        }
    }

}
