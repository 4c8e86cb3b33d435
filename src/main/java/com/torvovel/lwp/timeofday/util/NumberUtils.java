/*
 * Rounds doubles and floats to a given number of decimal places: the value is scaled by a power of
 * ten, rounded half up and truncated through an int cast.
 */
package com.torvovel.lwp.timeofday.util;

public class NumberUtils {
    @SuppressWarnings("unused")
    private static final String TAG = NumberUtils.class.getSimpleName();

    public static double round(double value, int places) {
        int i = 1;
        // The factor is 10 to the power of places for places of 1 or more; places of 0 or less
        // still give 10, so one decimal place.
        int factor = 10;
        while (i < places) {
            ++i;
            factor *= 10;
        }

        double scaled = factor * value;

        // round(1.256, 2) scales to 125.6, and its fraction of 0.6 adds 1 before truncation to
        // 126, giving 1.26. A negative value has a negative fraction, so it is truncated toward
        // zero: -1.256 gives -1.25.
        return (double) (int) ((scaled - (int) scaled) >= 0.5d ? scaled + 1d : scaled) / factor;
    }

    public static float round(float value, int places) {
        int factor = 10;
        for (int i = 1; i < places; i++) {
            factor *= 10;
        }

        float scaled = factor * value;

        return (float) (int) ((scaled - (int) scaled) >= 0.5f ? scaled + 1f : scaled) / factor;
    }
}
