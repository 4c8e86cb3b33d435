/*
 * Computes the great-circle distance between two latitude/longitude points given in degrees, using
 * the spherical law of cosines. The result is in statute miles unless unit is "K" for kilometres
 * or "N" for nautical miles.
 */
package com.torvovel.lwp.timeofday.util;

public class GeoUtils {
    @SuppressWarnings("unused")
    private static final String TAG = GeoUtils.class.getSimpleName();

    private static double toRadians(double deg) {
        return (deg * Math.PI / 180);
    }

    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1))
                * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
        // Rounding can push the cosine slightly above 1 for identical points, and acos would then
        // return NaN; clamping gives a distance of 0.
        dist = Math.acos(Math.min(dist, 1));
        // An arc of one degree is 60 minutes, and 60 times 1.1515 gives about 69.09 miles; the
        // factors below turn that into 111.19 km or 60.0 nautical miles.
        dist = (dist * 180 / Math.PI) * 60 * 1.1515;
        if ("K".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equals(unit)) {
            dist = dist * 0.8684;
        }
        return (dist);
    }
}
