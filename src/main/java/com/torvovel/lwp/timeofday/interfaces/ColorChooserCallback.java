/*
 * A single-method listener; the position is the index into the adapter's colour list.
 */
package com.torvovel.lwp.timeofday.interfaces;

/**
 * Receives the position of the colour picked in a ColorChooserAdapter grid.
 */
public interface ColorChooserCallback {
    void onColorChosen(int position);
}
