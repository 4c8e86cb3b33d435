package com.torvovel.lwp.timeofday;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.models.weather.darksky.DataPoint;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.NumberUtils;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.util.WeatherUtils;

/**
 * The hour screen opened from the hourly strip: index 666 shows the current conditions, any other
 * index the hourly row that WeatherFragment numbered so (from 2, over the hours not yet past).
 */
public class WeatherItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_item);
        Forecast forecast = getIntent().getParcelableExtra("forecast-item-key");
        long index = getIntent().getLongExtra("weather-item-index-key", 666);
        DataPoint point = forecast.currently;
        int hour = 1;
        for (DataPoint item : forecast.hourly.data) {
            if (index != 666 && Long.parseLong(item.time) >= System.currentTimeMillis() && ++hour == index)
                point = item;
        }
        String tempUnit = getString(App.preferences.getString(getString(R.string.prefs_temperature_unit_key), "1").equals("1")
                ? R.string.WEATHER_units_celsius : R.string.WEATHER_units_fahrenheit);
        String[] precipInfo = WeatherUtils.getPrecipitationInfo(this, 2, point);

        ((TextView) findViewById(R.id.item_time_text)).setText(DateUtils.formatDateTime(this, Long.parseLong(point.time)));
        ((TextView) findViewById(R.id.item_summary_text)).setText(point.summary);
        ((ImageView) findViewById(R.id.item_icon)).setImageDrawable(WeatherUtils.getWeatherIcon(this, point.icon));
        ((TextView) findViewById(R.id.item_temperature_text)).setText(TemperatureUtils.toPreferredTemperature(point.getTemperature()) + tempUnit);
        ((TextView) findViewById(R.id.item_precipitation_text)).setText((precipInfo[0] + " " + (precipInfo[1].isEmpty() ? "0" : precipInfo[1]) + precipInfo[2]).trim());
        ((TextView) findViewById(R.id.item_wind_text)).setText(point.getWindSpeed() + getString(R.string.WEATHER_units_speed_metric)
                + ", " + WeatherUtils.getWindDirection(point.getWindBearing()));
        ((TextView) findViewById(R.id.item_humidity_text)).setText(NumberUtils.round(point.getHumidity(), 2) + getString(R.string.WEATHER_units_percentage));
    }
}
