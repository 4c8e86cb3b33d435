/*
 * Mutable menu row data: an id, an icon, texts, flags, a type and coordinates, all public, with
 * defaults of null, 0 or false.
 */
package com.torvovel.lwp.timeofday.models;

import android.graphics.drawable.Drawable;

public class NavMenuItem {

    public int locationId;
    public Drawable icon;
    public String title;
    public String subtitle;
    public String description;
    public boolean isTitle;
    public boolean selected;
    public int type;
    public double longitude;
    public double latitude;

    public NavMenuItem() {}


}
