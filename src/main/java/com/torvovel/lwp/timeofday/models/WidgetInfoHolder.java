/*
 * Plain shared holder with no logic or synchronisation. hasData and loaded are separate flags for
 * the two groups, so one provider can mark its values present without touching the other's. Each
 * icon exists both as a name string and as a Bitmap. Nothing here keeps the two in step, so
 * whoever sets one should set the other.
 */
package com.torvovel.lwp.timeofday.models;

import android.graphics.Bitmap;

/**
 * The values last drawn on the widgets. The small and medium providers fill the first group, the
 * large provider the second; all three share the one holder of WidgetService.
 */
public class WidgetInfoHolder {
    public int backgroundColor, textColor;
    public String updateTime;

    public boolean hasData;
    public String locationName, temperature, conditionText;
    public String currentItemName, currentTempHigh, currentTempLow, currentIcon;
    public Bitmap currentIconBitmap;
    public String nextItemName, nextTempHigh, nextTempLow, nextIcon;
    public Bitmap nextIconBitmap;

    public boolean loaded;
    public String currentDateText, currentTemperatureText, currentSummary, currentTemperature, currentApparentTemperature;
    public String firstForecastDate, firstForecastTempHigh, firstForecastTempLow, firstForecastIcon;
    public Bitmap firstForecastIconBitmap;
    public String secondForecastDate, secondForecastTempHigh, secondForecastTempLow, secondForecastIcon;
    public Bitmap secondForecastIconBitmap;
}
