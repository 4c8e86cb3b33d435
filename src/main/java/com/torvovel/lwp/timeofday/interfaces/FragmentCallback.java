/*
 * Lets a page ask its host to refresh the weather, or to move to another page or the settings
 * page, with key and value arrays.
 */
package com.torvovel.lwp.timeofday.interfaces;

/**
 * Implemented by the activity hosting the pages, which call it to act outside themselves.
 */
public interface FragmentCallback {

    void refreshWeather();

    void switchFragment(int position, String[] keys, int[] values);

    void openSettingsPage(int position, String[] keys, int[] values);
}
