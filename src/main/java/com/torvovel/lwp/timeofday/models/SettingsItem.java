package com.torvovel.lwp.timeofday.models;

import android.graphics.drawable.Drawable;

/**
 * type picks the row kind (1 header, 13 item) and id the setting. prefValue and hint always start
 * as null.
 */
public class SettingsItem {

    public int type, id;
    public Drawable icon;
    public String title;
    private String summary, prefValue;
    private String hint;

    public SettingsItem(int type, int id, Drawable icon, String title, String summary) {
        this.type = type;
        this.id = id;
        this.prefValue = null;
        this.icon = icon;
        this.title = title;
        this.summary = summary;
        this.hint = null;
    }


}
