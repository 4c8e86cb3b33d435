package com.torvovel.lwp.timeofday.models;

import android.graphics.drawable.Drawable;

/**
 * titleRes and iconRes hold whatever ids are passed to the constructor. prefValue and hint always
 * start as null.
 */
public class SettingsItem {

    public int titleRes, iconRes;
    public Drawable icon;
    public String key;
    private String summary, prefValue;
    private String hint;

    public SettingsItem(int titleResId, int iconResId, Drawable icon, String key, String summary) {
        this.titleRes = titleResId;
        this.iconRes = iconResId;
        this.prefValue = null;
        this.icon = icon;
        this.key = key;
        this.summary = summary;
        this.hint = null;
    }


}
