package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

/**
 * Stand-in for Google Play services' place search screen. There is no search here: the Intent it
 * builds asks for one, and getPlace reads the place only from the extras of the result Intent.
 */
public class PlaceAutocomplete {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_TYPE_FILTER = "type-filter";
    public static final String EXTRA_NAME = "place-name";
    public static final String EXTRA_LATITUDE = "place-latitude";
    public static final String EXTRA_LONGITUDE = "place-longitude";

    public static Place getPlace(Context context, Intent result) {
        // A result without these extras gives a null name and coordinates 0, 0.
        return new Place(result.getStringExtra(EXTRA_NAME),
                result.getDoubleExtra(EXTRA_LATITUDE, 0), result.getDoubleExtra(EXTRA_LONGITUDE, 0));
    }

    public static class IntentBuilder {

        private AutocompleteFilter filter;

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Throws NullPointerException unless setFilter was called, though the library's
            // builder needs no filter; the declared exceptions never come.
            return new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_TYPE_FILTER, filter.typeFilter);
        }
    }
}
