/*
 * Checks the settings screens under Robolectric: PreferencesActivity's two header pages and the
 * preferences they write, the reset dialog emptying database tables, the resolution list for each
 * screen size, and WidgetConfigure's colour dialogs and row list. openPage opens a new
 * PreferencesActivity on each call and returns its first fragment. configure builds
 * WidgetConfigure for widget id 1, and pick taps a row by its view tag, then a palette swatch. The
 * tests share App.preferences and the SQLite database, which they write directly.
 */
package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.torvovel.lwp.timeofday.adapters.SettingsAdapter;
import com.torvovel.lwp.timeofday.models.SettingsItem;
import com.torvovel.lwp.timeofday.sql.SQLiteDatabaseHelper;
import com.torvovel.lwp.timeofday.util.DateUtils;
import com.torvovel.lwp.timeofday.util.TemperatureUtils;
import com.torvovel.lwp.timeofday.views2.ColorDialog;
import com.torvovel.lwp.timeofday.widgets.WidgetConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens Settings, taps the header at the position and returns the page it opens. */
    private static PreferenceFragment openPage(int header) {
        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        // The header is tapped by its list index: 0 is General and 1 is the graphics page.
        shadowOf(settings.getListView()).performItemClick(header);
        // Runs the pending transaction so the page fragment is attached before it is read.
        settings.getFragmentManager().executePendingTransactions();
        // Assumes the tapped page is the only fragment.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** Opens the widget's settings screen, which holds the colour rows and their dialogs. */
    private static ActivityController<WidgetConfigure> configure() {
        // Gives the screen widget id 1 so it opens as a widget's configuration.
        return Robolectric.buildActivity(WidgetConfigure.class, new Intent(App.getContext(), WidgetConfigure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup();
    }

    /** Opens the colour dialog of the row with the tag, taps the palette's swatch and returns the dialog. */
    private static AlertDialog pick(WidgetConfigure screen, String tag, int swatch) {
        // Throws a NullPointerException if no view carries the tag.
        screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
        // Idles so the colour dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.palette)).getChildAt(swatch).performClick();
        return dialog;
    }

    private static String key(int id) {
        return App.getContext().getString(id);
    }

    @Test
    public void userOpensBothPagesAndTheAppReadsTheChoices() {
        PreferenceFragment general = openPage(0);
        // currentPage counts from 1, so the header at index 0 gives page 1.
        assertEquals(1, PreferencesActivity.currentPage);
        assertEquals("General", ((AppCompatPreferenceActivity) general.getActivity()).getDelegate()
                .getSupportActionBar().getTitle().toString());
        ((ListPreference) general.findPreference(key(R.string.prefs_temperature_unit_key))).setValue("2");
        ((ListPreference) general.findPreference(key(R.string.prefs_time_format_key))).setValue("2");
        // 20.5 converted to Fahrenheit is 68.9, and the expected 68 shows the fraction is dropped
        // once unit "2" is set.
        assertEquals(68, TemperatureUtils.toPreferredTemperature(20.5f));
        // Time format "2" gives the 12-hour "hh:mm a" pattern.
        assertEquals("hh:mm a", DateUtils.getTimeFormat(App.getContext()).toPattern());

        PreferenceFragment graphics = openPage(1);
        assertEquals(2, PreferencesActivity.currentPage);
        ((ListPreference) graphics.findPreference(key(R.string.prefs_graphics_quality_key))).setValue("3");
        ((CheckBoxPreference) graphics.findPreference(key(R.string.prefs_graphics_godrays_key))).setChecked(false);
        // setValue persists the choice, so App.preferences reads it back at once.
        assertEquals("3", App.preferences.getString(key(R.string.prefs_graphics_quality_key), null));
        assertFalse(App.preferences.getBoolean(key(R.string.prefs_graphics_godrays_key), true));
    }

    @Test
    public void resetOkEmptiesTheStoredForecastsAndPlaces() {
        SQLiteDatabaseHelper helper = new SQLiteDatabaseHelper(App.getContext());
        // Rows are inserted directly so the reset has something to remove.
        helper.getWritableDatabase().execSQL("INSERT INTO location_table(name) VALUES ('Oslo')");
        helper.getWritableDatabase().execSQL("INSERT INTO forecast_table(location) VALUES ('Oslo')");
        Preference reset = openPage(0).findPreference(key(R.string.prefs_reset_database_key));
        // Calls the click listener directly, which opens the confirmation dialog.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so work the OK button posted has finished before the tables are counted.
        shadowOf(Looper.getMainLooper()).idle();
        for (String table : new String[]{"location_table", "forecast_table", "daily_item_table"}) {
            assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table));
        }
    }

    @Test
    public void resolutionChoicesFollowTheScreenWidth() {
        // Each case holds the screen qualifiers, the expected first entry and the expected default
        // value. A null entry means the page has no resolution preference at all.
        String[][] cases = {{"w360dp-xhdpi", "720p", "0"}, {"w360dp-xxhdpi", "1080p", "1"},
                {"w400dp-xxhdpi", null, null}, {"w480dp-h800dp-xxhdpi", "1440p", "1"}, {"w640dp-h360dp-land-xhdpi", "720p", "0"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // Clears preferences so each case gets the default for its own screen, not a value
            // left by the case before.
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

    @Test
    public void anIconColourKeepsTheSavedColoursAndAnOpenDialogOutlivesARotation() {
        // The colours and c_a_b are saved before the screen opens.
        App.preferences.edit().putInt("color_background_argb", 0x80336699).putInt("color_text_argb", 0xFF00FF00)
                .putInt("c_a_b", 128).commit();
        ActivityController<WidgetConfigure> screen = configure();
        // Choosing icon swatch 4 and confirming must leave the other saved colours unchanged.
        pick(screen.get(), "color_icon_tag", 4).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved ints come back as "#AARRGGBB" strings, so 0x80336699 gives "#80336699".
        assertEquals("#80336699", App.preferences.getString(key(R.string.prefs_widget_color_background_key), null));
        assertEquals("#FF00FF00", App.preferences.getString(key(R.string.prefs_widget_color_text_key), null));

        // Picks swatch 7 without confirming, then recreates the screen as a rotation would.
        pick(screen.get(), "color_background_tag", 7);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shown again after recreation must still mark swatch 7 as picked.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals(View.VISIBLE, ((ViewGroup) again.findViewById(R.id.palette)).getChildAt(7)
                .findViewById(R.id.selected_checkmark).getVisibility());
        // The background's opacity, shown again on its slider, is not written to the icon's.
        assertEquals(255, App.preferences.getInt("c_a_i", 0));
    }

    @Test
    public void draggingTheOpacityOfAClosingOnPickDialogReportsItOnceLetGo() {
        WidgetConfigure screen = configure().get();
        // A one-element array so the lambda can write to it. -1 means nothing has been reported
        // yet.
        final int[] alpha = {-1};
        ColorDialog dialog = new ColorDialog(screen);
        dialog.loadColors();
        dialog.colorListener = (ok, color, a) -> alpha[0] = a;
        dialog.show(screen.getSupportFragmentManager(), "opacity");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        SeekBar slider = (SeekBar) shown.findViewById(R.id.color_alpha_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        // While the slider is being dragged, progress changes are not reported and the dialog
        // stays open.
        drag.onStartTrackingTouch(slider);
        slider.setProgress(200);
        slider.setProgress(100);
        assertEquals(-1, alpha[0]);
        assertTrue(shown.isShowing());
        // Letting go reports only the last value, 100, and closes the dialog.
        drag.onStopTrackingTouch(slider);
        assertEquals(100, alpha[0]);
        assertFalse(shown.isShowing());
    }

    @Test
    public void aRecycledRowShowsItsOwnPartsOnly() {
        WidgetConfigure screen = configure().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.widget_recyclerview);
        List<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(1, 0, null, "Widget", ""));
        list.setAdapter(new SettingsAdapter(screen, items));
        shadowOf(Looper.getMainLooper()).idle();
        // The first row view, kept so later bindings can be checked against the same object.
        View row = list.getChildAt(0);

        items.set(0, new SettingsItem(13, 16, null, "Colours", ""));
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // The same row view is rebound to the new item, so any parts from the earlier binding must
        // be reset.
        assertSame(row, list.getChildAt(0));
        assertEquals(View.VISIBLE, row.findViewById(R.id.categoryHolder).getVisibility());

        items.set(0, new SettingsItem(1, 0, null, "Widget", ""));
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinding to the first item again leaves no child views in subCategoryHolder from the
        // binding before.
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.subCategoryHolder)).getChildCount());
    }
}
