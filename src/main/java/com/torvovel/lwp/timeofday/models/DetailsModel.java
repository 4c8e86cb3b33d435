/*
 * Plain mutable holder filled field by field. Each of the three groups pairs prefix, value and
 * unit strings with a colour int, and iconRes holds a drawable resource id.
 */
package com.torvovel.lwp.timeofday.models;

/**
 * One row of the weather details card: a title and up to three prefix/value/unit groups, shown as
 * value, wind speed, then text. A field left null shows as empty, and a colour of 0 keeps the text
 * colour.
 */
public class DetailsModel {
    public String title;
    public String valuePrefix;
    public String value;
    public String valueUnit;
    public int valueColor;
    public String windSpeedPrefix;
    public String windSpeed;
    public String windSpeedUnit;
    public int windSpeedColor;
    public String textPrefix;
    public String text;
    public String textUnit;
    public int textColor;
    public int iconRes;
}
