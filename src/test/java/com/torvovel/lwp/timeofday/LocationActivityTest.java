/*
 * Drives LocationActivity under Robolectric through its search, pick, limit and remove flows.
 * Place results go straight into onActivityResult with request code 123, the code the search is
 * started with. Rows are read after forcing a layout of the favourites list. Dialog fragments are
 * found by tag after idling the main looper, so their pending commit has run. Preferences and
 * TimeDataStore are checked afterwards to prove each action reached storage and not only the
 * screen.
 */
package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.torvovel.lwp.timeofday.models.LocationData;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Builds a result carrying only the name and coordinate extras that PlaceAutocomplete returns,
     * so no real search is needed.
     */
    private static Intent place(String name, double latitude, double longitude) {
        return new Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude);
    }

    private static LocationActivity open(String... places) {
        // setup takes the activity through create, start, resume and visible before any place is
        // added.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        for (String name : places)
            activity.onActivityResult(123, Activity.RESULT_OK, place(name, 1, 2));
        return activity;
    }

    /** The rows' titles, and the rows: laid out first so they exist. */
    private static RecyclerView list(LocationActivity activity, List<String> titles) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.location_favorites_recyclerview);
        // A bare measure and layout at 480 by 800 makes the RecyclerView attach its rows; no rows
        // exist before a layout pass.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.favorite_title)).getText().toString());
        return list;
    }

    /** The title colour of the row at this position, laid out again first. */
    private static int titleColor(LocationActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // which is why the list is laid out again first.
        return ((TextView) list(activity, new ArrayList<String>()).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.favorite_title)).getCurrentTextColor();
    }

    private static Dialog dialog(LocationActivity activity, String tag) {
        // Showing a DialogFragment commits a transaction that runs on the main looper; idling runs
        // it so the fragment and its dialog exist.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void placeFromSearchIsStoredListedAndPickedThenTheCurrentLocationCardSwitchesBack() {
        TimeDataStore store = new TimeDataStore(App.getContext());
        store.getLocationCount();
        LocationData here = new LocationData();
        here.name = "Bergen";
        // Only the name is set; this stored row fills the current location card that later shows
        // Bergen.
        store.insertLocation(here);
        LocationActivity activity = open();
        // With fewer than three favourites, the floating button starts the place search.
        activity.findViewById(R.id.fab_button).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, search.requestCode);
        // receiveResult routes the result through the activity as the system would, unlike the
        // direct onActivityResult calls in open.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, place("Oslo", 59.91, 10.75));
        assertEquals(10.75, store.getFavoriteByName("Oslo").longitude, 0);

        List<String> titles = new ArrayList<>();
        // The titles are collected before the click, so they show the list as it stood with only
        // Oslo added.
        list(activity, titles).getChildAt(0).findViewById(R.id.main_content_holder).performClick();
        assertEquals(Arrays.asList("Oslo"), titles);
        // Picking a favourite clears the current-location pick and stores the favourite's name and
        // latitude as strings in preferences.
        assertFalse(activity.isCurrentLocationPicked());
        assertTrue(App.preferences.getBoolean(activity.getString(R.string.prefs_position_favorite_key), false));
        assertEquals("Oslo", App.preferences.getString(activity.getString(R.string.prefs_current_picked_favorite_location_name_key), ""));
        assertEquals("59.91", App.preferences.getString(activity.getString(R.string.prefs_current_picked_favorite_location_latitude_key), ""));

        // Made again by the system, as after a rotation, the screen still shows the position.
        activity = Robolectric.buildActivity(LocationActivity.class).setup().recreate().get();
        // A newly recreated activity still titles the card with the stored location, read back
        // from the store.
        assertEquals("Bergen", ((TextView) activity.findViewById(R.id.current_location_title)).getText().toString());
        // Tapping the card while a position is stored switches the pick back and clears the
        // favourite flag.
        activity.findViewById(R.id.current_content_holder).performClick();
        assertTrue(activity.isCurrentLocationPicked());
        assertFalse(App.preferences.getBoolean(activity.getString(R.string.prefs_position_favorite_key), true));
    }

    @Test
    public void fourthPlaceOpensTheLimitDialogWhoseOkDropsTheCheckedOneAndSearchesAgain() {
        // Three favourites are the limit, so the fourth tap opens a dialog instead of starting the
        // search.
        LocationActivity activity = open("Oslo", "Rome", "Lima");
        activity.findViewById(R.id.fab_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Dialog dialog = dialog(activity, "limit_reached_dialog");
        // The second radio button stands for the second favourite, Rome, which is the one dropped.
        dialog.findViewById(R.id.fav_2_radio_button).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        List<String> titles = new ArrayList<>();
        list(activity, titles);
        assertEquals(Arrays.asList("Oslo", "Lima"), titles);
        assertFalse(new TimeDataStore(activity).favoriteExists("Rome"));
        // After the drop, OK starts the search again with the same request code, 123.
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void removeAsksThenDropsThePlaceFromListAndDatabase() {
        LocationActivity activity = open("Oslo");
        // Each row's remove button asks first; nothing is deleted until OK.
        list(activity, new ArrayList<String>()).getChildAt(0).findViewById(R.id.btn_remove).performClick();
        Dialog dialog = dialog(activity, "location_dialog");
        // The dialog text shows the place name in capitals.
        assertEquals("Remove OSLO from your favourite places?",
                ((TextView) dialog.findViewById(R.id.delete_favorite_sub_text)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();

        List<String> titles = new ArrayList<>();
        list(activity, titles);
        // No rows remain, and the store no longer holds the name.
        assertEquals(0, titles.size());
        assertFalse(new TimeDataStore(activity).favoriteExists("Oslo"));
    }

    @Test
    public void tappedFavouriteAloneIsMarkedAndTheCardWithNoPositionYetPicksNothing() {
        LocationActivity activity = open("Oslo", "Rome");
        RecyclerView list = list(activity, new ArrayList<String>());
        // Tapping Rome and then Oslo leaves only the last tapped row in the primary colour; the
        // other returns to the sub-header colour.
        list.getChildAt(1).findViewById(R.id.main_content_holder).performClick();
        list.getChildAt(0).findViewById(R.id.main_content_holder).performClick();
        assertEquals(activity.getResources().getColor(R.color.app_colorPrimary), titleColor(activity, 0));
        assertEquals(activity.getResources().getColor(R.color.sub_header_light), titleColor(activity, 1));
        assertEquals("Oslo", App.preferences.getString(activity.getString(R.string.prefs_current_picked_favorite_location_name_key), ""));

        // No location row was stored in this test, so tapping the card leaves the pick on the
        // favourite.
        activity.findViewById(R.id.current_content_holder).performClick();
        assertFalse(activity.isCurrentLocationPicked());
    }
}
