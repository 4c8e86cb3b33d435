package com.torvovel.lwp.timeofday.models;

import android.graphics.drawable.Drawable;

/**
 * Mutable menu row data. All fields start at their default values.
 */
public class NavMenuItem {

    public int position;
    public Drawable icon;
    public String title;
    public String subtitle;
    public String description;
    public boolean enabled;
    public boolean selected;
    public int badgeCount;
    public double maxValue;
    public double minValue;

    public NavMenuItem() {}


}
