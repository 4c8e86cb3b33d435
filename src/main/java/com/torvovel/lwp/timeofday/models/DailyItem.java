package com.torvovel.lwp.timeofday.models;

import android.graphics.drawable.Drawable;

/**
 * Plain mutable row data. Fields start as null, or 0 for position and colorIndex.
 */
public class DailyItem {

    public int position;
    public Drawable icon;
    public Drawable badge;
    public String title;
    public String summary;
    public String high;
    public String low;
    public int colorIndex;
    public String precipitation;
    public Drawable precipitationIcon;

    public DailyItem() {

    }

}
