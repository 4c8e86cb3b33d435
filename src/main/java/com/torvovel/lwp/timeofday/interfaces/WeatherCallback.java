/*
 * onForecastReceived gets the new Forecast, while sendCachedForecast carries no argument, so the
 * implementer loads the stored forecast itself.
 */
package com.torvovel.lwp.timeofday.interfaces;

import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;

/**
 * Answers of a forecast fetch (weather/ForecastApiCall): a new forecast, or a skipped fetch that
 * falls back to the stored one.
 */
public interface WeatherCallback {

    void onForecastReceived(Forecast forecast);

    void sendCachedForecast();
}
