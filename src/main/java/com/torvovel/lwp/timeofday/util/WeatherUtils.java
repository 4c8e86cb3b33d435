/*
 * Turns weather data into what the app shows and stores: day names become indexes, icon keys
 * become drawables in three sizes, wind bearings become compass labels, and precipitation becomes
 * header, amount and unit strings. Every method is static and takes its inputs as arguments, and
 * only the preference reads go beyond them. saveForecastToPreferences reads the current conditions
 * of a Forecast and converts the temperature through TemperatureUtils. It takes today's sunrise
 * and sunset from ForecastDatabase, turns the icon and the precipitation into numeric codes, and
 * writes everything to one shared preferences file in a single batch.
 */
package com.torvovel.lwp.timeofday.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.sql.ForecastDatabase;

public class WeatherUtils {

    private static final String TAG = WeatherUtils.class.getSimpleName();

    /**
     * Maps English weekday names to a Monday-first index from 0 to 6, so "Sunday" gives 6. The
     * match is case-sensitive, and any unknown name gives 0, the same as "Monday", so the two
     * cannot be told apart. A null day throws NullPointerException, since switching on a null
     * String does.
     */
    public static int getDayIndex(String day) {
        switch (day) {
            case "Tuesday":
                return 1;
            case "Wednesday":
                return 2;
            case "Thursday":
                return 3;
            case "Friday":
                return 4;
            case "Saturday":
                return 5;
            case "Sunday":
                return 6;
            case "Monday":
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Maps an icon key to its full-size drawable. The key set must stay the same as in the small
     * and large variants below. Keys with no case, such as "hail" or "tornado", return null, so
     * callers must check the result, and a null key throws.
     */
    public static Drawable getWeatherIcon(Context context, String icon) {
        Drawable drawable;
        switch (icon) {
            case "clear-day":
                drawable = context.getResources().getDrawable(R.drawable._01d);
                return drawable;
            case "clear-night":
                drawable = context.getResources().getDrawable(R.drawable._01n);
                return drawable;
            case "partly-cloudy-day":
                drawable = context.getResources().getDrawable(R.drawable._02d);
                return drawable;
            case "partly-cloudy-night":
                drawable = context.getResources().getDrawable(R.drawable._02n);
                return drawable;
            case "cloudy":
                drawable = context.getResources().getDrawable(R.drawable._04d);
                return drawable;
            case "rain":
                drawable = context.getResources().getDrawable(R.drawable._09d);
                return drawable;
            case "thunderstorm":
                drawable = context.getResources().getDrawable(R.drawable._11d);
                return drawable;
            case "snow":
                drawable = context.getResources().getDrawable(R.drawable._13d);
                return drawable;
            case "wind":
                drawable = context.getResources().getDrawable(R.drawable._50d);
                return drawable;
            case "fog":
                drawable = context.getResources().getDrawable(R.drawable._fog);
                return drawable;
            case "sleet":
                drawable = context.getResources().getDrawable(R.drawable._sleet);
                return drawable;
            default:
                return null;
        }
    }

    /**
     * Same key-to-drawable mapping as getWeatherIcon, but for the small images. An unknown key
     * returns null.
     */
    public static Drawable getWeatherIconSmall(Context context, String icon) {
        Drawable drawable;
        switch (icon) {
            case "clear-day":
                drawable = context.getResources().getDrawable(R.drawable._01d_b_small);
                return drawable;
            case "clear-night":
                drawable = context.getResources().getDrawable(R.drawable._01n_b_small);
                return drawable;
            case "partly-cloudy-day":
                drawable = context.getResources().getDrawable(R.drawable._02d_b_small);
                return drawable;
            case "partly-cloudy-night":
                drawable = context.getResources().getDrawable(R.drawable._02n_b_small);
                return drawable;
            case "cloudy":
                drawable = context.getResources().getDrawable(R.drawable._04d_b_small);
                return drawable;
            case "rain":
                drawable = context.getResources().getDrawable(R.drawable._09d_b_small);
                return drawable;
            case "thunderstorm":
                drawable = context.getResources().getDrawable(R.drawable._11d_b_small);
                return drawable;
            case "snow":
                drawable = context.getResources().getDrawable(R.drawable._13d_b_small);
                return drawable;
            case "wind":
                drawable = context.getResources().getDrawable(R.drawable._50d_b_small);
                return drawable;
            case "fog":
                drawable = context.getResources().getDrawable(R.drawable._fog_b_small);
                return drawable;
            case "sleet":
                drawable = context.getResources().getDrawable(R.drawable._sleet_b_small);
                return drawable;
            default:
                return null;
        }
    }

    /**
     * Same key-to-drawable mapping as getWeatherIcon, but for the large images. An unknown key
     * returns null.
     */
    public static Drawable getWeatherIconLarge(Context context, String icon) {
        Drawable drawable;
        switch (icon) {
            case "clear-day":
                drawable = context.getResources().getDrawable(R.drawable._01d_b);
                return drawable;
            case "clear-night":
                drawable = context.getResources().getDrawable(R.drawable._01n_b);
                return drawable;
            case "partly-cloudy-day":
                drawable = context.getResources().getDrawable(R.drawable._02d_b);
                return drawable;
            case "partly-cloudy-night":
                drawable = context.getResources().getDrawable(R.drawable._02n_b);
                return drawable;
            case "cloudy":
                drawable = context.getResources().getDrawable(R.drawable._04d_b);
                return drawable;
            case "rain":
                drawable = context.getResources().getDrawable(R.drawable._09d_b);
                return drawable;
            case "thunderstorm":
                drawable = context.getResources().getDrawable(R.drawable._11d_b);
                return drawable;
            case "snow":
                drawable = context.getResources().getDrawable(R.drawable._13d_b);
                return drawable;
            case "wind":
                drawable = context.getResources().getDrawable(R.drawable._50d_b);
                return drawable;
            case "fog":
                drawable = context.getResources().getDrawable(R.drawable._fog_b);
                return drawable;
            case "sleet":
                drawable = context.getResources().getDrawable(R.drawable._sleet_b);
                return drawable;
            default:
                return null;
        }
    }

    /**
     * Splits the circle into 16 sectors of 22.5 degrees, each closed at its lower bound and open
     * at its upper one. So "N" covers only 0 up to 22.5 rather than being centred on 0. For
     * example, 100 gives "E" because 90 <= 100 < 112.5, and 22.5 gives "NNE".
     */
    public static String getWindDirection(float degrees) {

        // This empty string is returned when no branch matches: negative bearings, values above
        // 360, and NaN, because every comparison with NaN is false.
        String windDirection = "";

        if (degrees >= 0 && degrees < 22.5) {
            windDirection = "N";
        } else if (degrees >= 22.5 && degrees < 45) {
            windDirection = "NNE";
        } else if (degrees >= 45 && degrees < 67.5) {
            windDirection = "NE";
        } else if (degrees >= 67.5 && degrees < 90) {
            windDirection = "ENE";
        } else if (degrees >= 90 && degrees < 112.5) {
            windDirection = "E";
        } else if (degrees >= 112.5 && degrees < 135) {
            windDirection = "ESE";
        } else if (degrees >= 135 && degrees < 157.5) {
            windDirection = "SE";
        } else if (degrees >= 157.5 && degrees < 180) {
            windDirection = "SSE";
        } else if (degrees >= 180 && degrees < 202.5) {
            windDirection = "S";
        } else if (degrees >= 202.5 && degrees < 225) {
            windDirection = "SSW";
        } else if (degrees >= 225 && degrees < 247.5) {
            windDirection = "SW";
        } else if (degrees >= 247.5 && degrees < 270) {
            windDirection = "WSW";
        } else if (degrees >= 270 && degrees < 292.5) {
            windDirection = "W";
        } else if (degrees >= 292.5 && degrees < 315) {
            windDirection = "WNW";
        } else if (degrees >= 315 && degrees < 337.5) {
            windDirection = "NW";
        } else if (degrees >= 337.5 && degrees <= 360) {
            // Only this last range includes its upper bound, so exactly 360 gives "NNW" instead of
            // an empty string.
            windDirection = "NNW";
        }

        return windDirection;
    }

    /**
     * A null forecast is ignored and nothing is written. Otherwise forecast.currently and its icon
     * and precipitation type must be non-null, because they are read without checks.
     */
    public static void saveForecastToPreferences(Context context, Forecast forecast) {
        if (forecast != null) {
            // The flag for showing snow is read from this same named file further down and written
            // back to it in the final batch.
            SharedPreferences prefs = context.getSharedPreferences("com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE);

            // Temperature is converted to the preferred unit and truncated to an int. Wind speed,
            // bearing and cloud cover are stored exactly as the forecast gives them.
            int temperatureCurrent = TemperatureUtils.toPreferredTemperature(forecast.currently.getTemperature());
            float windSpeed = forecast.currently.getWindSpeed();
            float windDegrees = forecast.currently.getWindBearing(); // degrees
            float cloudsPercent = forecast.currently.getCloudCover();

            // A latitude or longitude that is not numeric throws NumberFormatException before
            // anything is written. The GMT offset computed next divides by 3,600,000 with integer
            // division, so fractional-hour zones lose their minutes; for example, 19,800,000
            // becomes 5.
            float lat = (float) Double.parseDouble(forecast.latitude);
            float lng = (float) Double.parseDouble(forecast.longitude);

            // calculate GMT offset by timezone in Forecast
            int GMToffset = DateUtils.getTimeZoneOffset(forecast.timezone) / (60 * 60 * 1000);

            // get sunrise and sunset from database
            ForecastDatabase forecastDatabase = new ForecastDatabase(context);

            // Today
            DataPoint point = forecastDatabase.findDailyItemByDate(Long.parseLong(forecast.currently.time));

            // close database
            forecastDatabase.database.close();

            // Today's daily row must already be in the database, because the returned point is
            // used here without a null check. The database has already been closed at this point.
            long sunrise = point.getSunriseTime();
            long sunset = point.getSunsetTime();

            // map the icon to the weather code used by the wallpaper
            int weatherId;
            // Day and night variants share one code: 45 for clear and 25 for partly cloudy. "hail"
            // and "tornado" have codes here even though the icon maps above lack them. Any other
            // key gives 0.
            switch (forecast.currently.icon) {
                case "clear-day":
                    weatherId = 45;
                    break;
                case "clear-night":
                    weatherId = 45;
                    break;
                case "rain":
                    weatherId = 46;
                    break;
                case "snow":
                    weatherId = 4;
                    break;
                case "sleet":
                    weatherId = 7;
                    break;
                case "wind":
                    weatherId = 32;
                    break;
                case "fog":
                    weatherId = 14;
                    break;
                case "cloudy":
                    weatherId = 24;
                    break;
                case "partly-cloudy-day":
                    weatherId = 25;
                    break;
                case "partly-cloudy-night":
                    weatherId = 25;
                    break;
                case "hail":
                    weatherId = 33;
                    break;
                case "thunderstorm":
                    weatherId = 51;
                    break;
                case "tornado":
                    weatherId = 27;
                    break;
                default:
                    weatherId = 0;
                    break;
            }

            // Both stay 0 when the precipitation type is none of the three handled here. Rain and
            // sleet take precipIntensity, while snow takes snowIntensity.
            float precipAmount = 0.0f;
            int precipId = 0;

            // The value from getPrecipType() is the receiver of equals, so it must not be null, or
            // this line throws.
            if (forecast.currently.getPrecipType().equals("rain")) {
                precipId = 1;
                precipAmount = forecast.currently.getPrecipIntensity();
            } else if (forecast.currently.getPrecipType().equals("sleet")) {
                precipId = 2;
                precipAmount = forecast.currently.getPrecipIntensity();
            } else if (forecast.currently.getPrecipType().equals("snow")) {
                precipId = 3;
                precipAmount = forecast.currently.getSnowIntensity();
            }

            // precipitation codes: 11-15 for rain or sleet, 21-23 for snow, 0 for none
            int precipValue = 0;

            // rain or sleet
            if (precipId == 1 || precipId == 2) {

                // Rain and sleet fall into bands split at 0.25, 1, 4 and 16. For example, 2.0
                // gives 13. Everything from 16 upward gives 15, since both of the last branches
                // give 15. NaN matches no branch and leaves the value at 0.
                if (precipAmount < 0.25) {
                    precipValue = 11;
                } else if (precipAmount >= 0.25 && precipAmount < 1) {
                    precipValue = 12;
                } else if (precipAmount >= 1 && precipAmount < 4) {
                    precipValue = 13;
                } else if (precipAmount >= 4 && precipAmount < 16) {
                    precipValue = 14;
                } else if (precipAmount >= 16 && precipAmount <= 50) {
                    precipValue = 15;
                } else if (precipAmount > 50) {
                    precipValue = 15;
                }

            } else if (precipId == 3) {
                // snow
                if (precipAmount >= 1) {
                    // Snow codes run the other way from rain: heavier snow gets the lower code. So
                    // 1.2 gives 21, 0.7 gives 22 and 0.2 gives 23.
                    precipValue = 21;
                } else if (precipAmount >= 0.5 && precipAmount < 1) {
                    precipValue = 22;
                } else if (precipAmount < 0.5) {
                    precipValue = 23;
                }
            }

            // The flag is read only to be written back unchanged. If the key was absent, this
            // stores an explicit false.
            boolean showSnow = prefs.getBoolean(context.getString(R.string.prefs_forecast_show_snow), false);

            // All keys go into one editor batch. apply() updates the in-memory preferences at once
            // and writes to disk in the background, so readers never see a partly updated set.
            prefs.edit()
                    .putInt(context.getString(R.string.prefs_forecast_temp), temperatureCurrent)
                    .putFloat(context.getString(R.string.prefs_forecast_wind_speed), windSpeed)
                    .putFloat(context.getString(R.string.prefs_forecast_wind_degrees), windDegrees)
                    .putFloat(context.getString(R.string.prefs_forecast_clouds_amount), cloudsPercent)
                    .putInt(context.getString(R.string.prefs_forecast_precipitation_amount), precipValue)
                    .putInt(context.getString(R.string.prefs_forecast_weather_code), weatherId)
                    .putFloat(context.getString(R.string.prefs_forecast_latitude), lat)
                    .putFloat(context.getString(R.string.prefs_forecast_longitude), lng)
                    .putInt(context.getString(R.string.prefs_forecast_gmt_offset), GMToffset)
                    .putLong(context.getString(R.string.prefs_forecast_sunrise), sunrise)
                    .putLong(context.getString(R.string.prefs_forecast_sunset), sunset)
                    .putBoolean(context.getString(R.string.prefs_forecast_show_snow), showSnow)
                    .apply();
        }
    }

    /**
     * Returns header, amount, units and raw precipitation type of the given data point.
     */
    public static String[] getPrecipitationInfo (Context context, int period, DataPoint data) {
        // Distance unit "2" switches every branch to inches. Any other value, including the
        // default "1", keeps metric units, and the measure starts as the millimetre label.
        String unit = App.preferences.getString(App.getContext()
                        .getResources().getString(R.string.prefs_distance_unit_key), "1");

        float value;
        String measure = context.getString(R.string.WEATHER_units_precipitation_mm);
        String precipType = "";
        String amount;
        String type;

        // For rain, period 3 uses the daily maximum intensity and every other period uses the
        // plain intensity. Millimetres become inches by dividing by 25.4, so 12.7 gives 0.5 before
        // NumberUtils.round(value, 3) is applied and the result turned into text.
        if (data.getPrecipType().equals("rain")) {
            type = context.getString(R.string.hourly_header_precipitation_rain);
            if (period == 3) {
                value = data.getPrecipIntensityMax(); // if daily
            } else {
                value = data.getPrecipIntensity(); // if hourly
            }

            if (unit.equals("2")) {
                value = value / 25.4f;
                measure = context.getString(R.string.WEATHER_units_precipitation_in);
            }

            amount = String.valueOf(NumberUtils.round(value, 3));

            precipType = "rain";


        } else if (data.getPrecipType().equals("sleet")) {
            // Sleet follows exactly the same steps as rain and differs only in its header and raw
            // type.
            type = context.getString(R.string.hourly_header_precipitation_sleet);
            if (period == 3) {
                value = data.getPrecipIntensityMax(); // if daily
            } else {
                value = data.getPrecipIntensity(); // if hourly
            }

            if (unit.equals("2")) {
                value = value / 25.4f;
                measure = context.getString(R.string.WEATHER_units_precipitation_in);
            }

            amount = String.valueOf(NumberUtils.round(value, 3));

            precipType = "sleet";

        } else if (data.getPrecipType().equals("snow")) {
            // Snow ignores period and always uses the accumulation with a centimetre label.
            // Centimetres become inches by dividing by 2.54, so 5.08 gives 2.0.
            type = context.getString(R.string.hourly_header_precipitation_snow);
            value = data.getPrecipAccumulation();

            measure = context.getString(R.string.WEATHER_units_precipitation_cm);

            if (unit.equals("2")) {
                value = value / 2.54f;
                measure = context.getString(R.string.WEATHER_units_precipitation_in);
            }

            amount = String.valueOf(NumberUtils.round(value, 3));

            precipType = "snow";

        } else if (data.getPrecipType().equals("null")) {
            // The literal text "null" clears the header, the amount and the raw type. The measure
            // keeps the millimetre label it started with.
            precipType = "";
            type = "";
            amount = "";
        } else {
            // Any other type also gives empty strings. The raw type stays at its initial empty
            // value and the measure stays millimetres.
            type = "";
            amount = "";
        }

        // The order is fixed: header, amount, unit label, raw type. Callers read these values by
        // index, so that order must not change.
        return new String[] {type, amount, measure, precipType};
    }



}
