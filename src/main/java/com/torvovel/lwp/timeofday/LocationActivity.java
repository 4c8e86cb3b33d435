package com.torvovel.lwp.timeofday;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.torvovel.lwp.timeofday.fragments.TimeOfDayLocationFragment;
import com.torvovel.lwp.timeofday.models.FavoriteData;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;

/**
 * The Locations screen. It hosts TimeOfDayLocationFragment, keeps in the preferences which place
 * the app, the wallpaper and the widgets show (the device position or a picked favourite), and
 * stores the favourite that place search hands back.
 */
public class LocationActivity extends AppCompatActivity {

    private TimeOfDayLocationFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_locations);

        // With action-open-location-maps 1 the fragment opens place search as soon as it shows.
        Bundle args = new Bundle();
        args.putInt("fragment-position", 0);
        args.putInt("fragment-title", R.string.title_locations);
        args.putInt("action-open-location-maps", getIntent().getIntExtra("action-open-location-maps", 0));
        fragment = TimeOfDayLocationFragment.newInstance(this, args);
        getSupportFragmentManager().beginTransaction().replace(R.id.location_container, fragment).commit();
    }

    /** True while the app shows the weather of the device position rather than a favourite. */
    public boolean isCurrentLocationPicked() {
        return App.preferences.getBoolean(getString(R.string.prefs_position_key), true);
    }

    /** At most three favourites are kept; LimitReachedDialog offers those three for replacing. */
    public boolean isFavoriteLimitReached() {
        TimeDataStore store = new TimeDataStore(this);
        int count = store.getFavoriteCount();
        store.database.close();
        return count >= 3;
    }

    /**
     * Makes the place the one whose weather the app shows: type 1 is the device position, any
     * other type the favourite with this id, name and coordinates.
     */
    public static void pickLocation(int type, int id, String name, double latitude, double longitude) {
        Context context = App.getContext();
        App.editor.putBoolean(context.getString(R.string.prefs_position_key), type == 1);
        App.editor.putBoolean(context.getString(R.string.prefs_position_favorite_key), type != 1);
        if (type != 1) {
            App.editor.putInt(context.getString(R.string.prefs_current_picked_favorite_location_id_key), id);
            App.editor.putString(context.getString(R.string.prefs_current_picked_favorite_location_name_key), name);
            App.editor.putString(context.getString(R.string.prefs_current_picked_favorite_location_latitude_key), String.valueOf(latitude));
            App.editor.putString(context.getString(R.string.prefs_current_picked_favorite_location_longitude_key), String.valueOf(longitude));
        }
        App.editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is place search, started by the fragment; a place already stored is not stored twice.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(this, data);
            TimeDataStore store = new TimeDataStore(this);
            if (!store.favoriteExists(place.name)) {
                FavoriteData favorite = new FavoriteData();
                favorite.timestamp = System.currentTimeMillis();
                favorite.name = place.name;
                favorite.latitude = place.latitude;
                favorite.longitude = place.longitude;
                store.insertFavorite(favorite);
                fragment.addFavorite(place.name);
            }
            store.database.close();
        }
    }
}
