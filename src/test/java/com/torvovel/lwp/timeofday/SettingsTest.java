package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.torvovel.lwp.timeofday.sql.SQLiteDatabaseHelper;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens Settings, taps the header at the position and returns the page it opens. */
    private static PreferenceFragment openPage(int header) {
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        shadowOf(settings.getListView()).performItemClick(header);
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private static String key(int id) {
        return App.getContext().getString(id);
    }

    @Test
    public void userOpensBothPagesAndTheAppReadsTheChoices() {
        PreferenceFragment general = openPage(0);
        assertEquals(1, PreferencesActivity.currentPage);
        assertEquals("General", ((AppCompatPreferenceActivity) general.getActivity()).getDelegate()
                .getSupportActionBar().getTitle().toString());
        ((ListPreference) general.findPreference(key(R.string.prefs_temperature_unit_key))).setValue("2");
        ((ListPreference) general.findPreference(key(R.string.prefs_time_format_key))).setValue("2");
        assertEquals(68, TemperatureUtils.toPreferredTemperature(20.5f));
        assertEquals("hh:mm a", DateUtils.getTimeFormat(App.getContext()).toPattern());

        PreferenceFragment graphics = openPage(1);
        assertEquals(2, PreferencesActivity.currentPage);
        ((ListPreference) graphics.findPreference(key(R.string.prefs_graphics_quality_key))).setValue("3");
        ((CheckBoxPreference) graphics.findPreference(key(R.string.prefs_graphics_godrays_key))).setChecked(false);
        assertEquals("3", App.preferences.getString(key(R.string.prefs_graphics_quality_key), null));
        assertFalse(App.preferences.getBoolean(key(R.string.prefs_graphics_godrays_key), true));
    }

    @Test
    public void resetOkEmptiesTheStoredForecastsAndPlaces() {
        SQLiteDatabaseHelper helper = new SQLiteDatabaseHelper(App.getContext());
        helper.getWritableDatabase().execSQL("INSERT INTO location_table(name) VALUES ('Oslo')");
        helper.getWritableDatabase().execSQL("INSERT INTO forecast_table(location) VALUES ('Oslo')");
        Preference reset = openPage(0).findPreference(key(R.string.prefs_reset_database_key));
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String table : new String[]{"location_table", "forecast_table", "daily_item_table"}) {
            assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table));
        }
    }

    @Test
    public void resolutionChoicesFollowTheScreenWidth() {
        String[][] cases = {{"w360dp-xhdpi", "720p", "0"}, {"w360dp-xxhdpi", "1080p", "1"},
                {"w400dp-xxhdpi", null, null}, {"w480dp-h800dp-xxhdpi", "1440p", "1"}, {"w640dp-h360dp-land-xhdpi", "720p", "0"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            App.preferences.edit().clear().commit();
            ListPreference resolution = (ListPreference) openPage(1).findPreference(key(R.string.prefs_resolution_key));
            if (c[1] == null) {
                assertNull(resolution);
            } else {
                assertEquals(c[1], resolution.getEntries()[0]);
                assertEquals(c[2], resolution.getValue());
            }
        }
    }
}
