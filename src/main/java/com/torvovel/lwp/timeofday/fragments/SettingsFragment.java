/*
 * Builds one of two preference pages in code, chosen by the "page" argument: page 1 holds unit
 * choices, behavior options and a database reset, and page 2 holds graphics options, including a
 * resolution list sized to the display. onCreate builds the screen and records the page number in
 * PreferencesActivity.currentPage. onCreateView then installs the layout's toolbar as the action
 * bar and titles it from that screen, so the screen has to exist before the view is created. A
 * static field points at the live instance between onCreate and onDestroy.
 */
package com.torvovel.lwp.timeofday.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torvovel.lwp.timeofday.AppCompatPreferenceActivity;
import com.torvovel.lwp.timeofday.PreferencesActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.database.CurrentlyTable;
import com.torvovel.lwp.timeofday.database.DailyItemTable;
import com.torvovel.lwp.timeofday.database.DailyTable;
import com.torvovel.lwp.timeofday.database.ForecastTable;
import com.torvovel.lwp.timeofday.database.HourlyItemTable;
import com.torvovel.lwp.timeofday.database.HourlyTable;
import com.torvovel.lwp.timeofday.database.MinutelyItemTable;
import com.torvovel.lwp.timeofday.database.MinutelyTable;
import com.torvovel.lwp.timeofday.sql.SQLiteDatabaseHelper;
import com.torvovel.lwp.timeofday.tables.CurrentTable;
import com.torvovel.lwp.timeofday.tables.FavoritesTable;
import com.torvovel.lwp.timeofday.tables.LocationTable;

public class SettingsFragment extends PreferenceFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a created, not yet
     * destroyed instance exists; being static, it holds only the latest one if two overlap.
     */
    private static SettingsFragment instance;

    /**
     * Creates a fresh PreferenceScreen, fills it for page 1 or 2 and makes it this fragment's
     * screen; any other number leaves an untitled, empty screen. Each preference's key ties it to
     * a stored value, and a default value only applies while nothing is stored under that key.
     */
    private void buildScreen(int page) {

        PreferenceScreen portScreen = this.getPreferenceManager().createPreferenceScreen(this.getActivity());

        switch (page) {
            case 1:
                portScreen.setTitle(this.getString(R.string.prefs_header_general));

                // Units category: three list preferences for time format, temperature and
                // distance, each with the default value "1".
                final PreferenceCategory catUnits = new PreferenceCategory(this.getActivity());
                catUnits.setTitle(this.getString(R.string.prefs_header_units));
                portScreen.addPreference(catUnits);

                // Entries are the shown titles and entry values are what gets stored; the two
                // arrays are matched by index.
                ListPreference timeFormatPref = new ListPreference(this.getActivity());
                timeFormatPref.setTitle(this.getString(R.string.prefs_time_format_header));
                timeFormatPref.setEntries(getResources().getStringArray(R.array.prefs_time_format_titles));
                timeFormatPref.setEntryValues(getResources().getStringArray(R.array.prefs_time_format_values));
                timeFormatPref.setKey(this.getString(R.string.prefs_time_format_key));
                timeFormatPref.setDefaultValue("1");
                catUnits.addPreference(timeFormatPref);

                ListPreference temperaturePref = new ListPreference(this.getActivity());
                temperaturePref.setTitle(this.getString(R.string.prefs_temperature_unit_header));
                temperaturePref.setEntries(getResources().getStringArray(R.array.prefs_temperature_unit_titles));
                temperaturePref.setEntryValues(getResources().getStringArray(R.array.prefs_temperature_unit_values));
                temperaturePref.setKey(this.getString(R.string.prefs_temperature_unit_key));
                temperaturePref.setDefaultValue("1");
                catUnits.addPreference(temperaturePref);

                ListPreference speedPref = new ListPreference(this.getActivity());
                speedPref.setTitle(this.getString(R.string.prefs_distance_unit_header));
                speedPref.setEntries(getResources().getStringArray(R.array.prefs_distance_unit_titles));
                speedPref.setEntryValues(getResources().getStringArray(R.array.prefs_distance_unit_values));
                speedPref.setKey(this.getString(R.string.prefs_distance_unit_key));
                speedPref.setDefaultValue("1");
                catUnits.addPreference(speedPref);

                // Behavior category: moon placement, wallpaper scrolling and the reset action.
                final PreferenceCategory catBeahvior = new PreferenceCategory(this.getActivity());
                catBeahvior.setTitle(this.getString(R.string.prefs_header_beahavior));
                portScreen.addPreference(catBeahvior);

                ListPreference moonPlacementPref = new ListPreference(this.getActivity());
                moonPlacementPref.setTitle(this.getString(R.string.prefs_moon_placement_title));
                moonPlacementPref.setSummary(this.getString(R.string.prefs_moon_placement_summary));
                moonPlacementPref.setEntries(getResources().getStringArray(R.array.prefs_moon_placement_titles));
                moonPlacementPref.setEntryValues(getResources().getStringArray(R.array.prefs_moon_placement_values));
                moonPlacementPref.setKey(this.getString(R.string.prefs_moon_placement_key));
                moonPlacementPref.setDefaultValue("2");
                catBeahvior.addPreference(moonPlacementPref);

                // Stored under the offset-mode key, so whatever reads that key is driven by this
                // checkbox.
                CheckBoxPreference scrollWallpaperPref = new CheckBoxPreference(this.getActivity());
                scrollWallpaperPref.setTitle(this.getString(R.string.prefs_scroll_screen_title));
                scrollWallpaperPref.setSummary(this.getString(R.string.prefs_scroll_screen_summary));
                scrollWallpaperPref.setKey(this.getString(R.string.prefs_offset_mode_key));
                scrollWallpaperPref.setChecked(false);
                catBeahvior.addPreference(scrollWallpaperPref);

                // A plain Preference with no value to edit; it acts only through the click
                // listener below.
                Preference resetPref = new Preference(this.getActivity());
                resetPref.setTitle(this.getString(R.string.prefs_reset_database_title));
                resetPref.setSummary(this.getString(R.string.prefs_reset_database_summary));
                resetPref.setKey(this.getString(R.string.prefs_reset_database_key));

                resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
                        builder.setTitle(SettingsFragment.this.getString(R.string.DIALOG_reset_app_data_title));
                        builder.setMessage(SettingsFragment.this.getString(R.string.DIALOG_reset_app_data_subtitle));
                        builder.setPositiveButton(SettingsFragment.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // On OK, a new helper drops each table in the list below, one call
                                // per table; the list covers the location, current, favorites and
                                // forecast tables and the minutely, hourly and daily tables with
                                // their item tables.
                                SQLiteDatabaseHelper helper = new SQLiteDatabaseHelper(SettingsFragment.this.getActivity());
                                for (String table : new String[]{LocationTable.TABLE_LOCATION, CurrentTable.TABLE_CURRENT,
                                        FavoritesTable.TABLE_FAVORITES, ForecastTable.TABLE_NAME, CurrentlyTable.TABLE_NAME,
                                        MinutelyTable.TABLE_NAME, MinutelyItemTable.TABLE_NAME, HourlyTable.TABLE_NAME,
                                        HourlyItemTable.TABLE_NAME, DailyTable.TABLE_NAME, DailyItemTable.TABLE_NAME}) {
                                    helper.dropTable(table);
                                }
                            }
                        });
                        // Cancel has an empty listener, so the dialog just closes and nothing is
                        // dropped.
                        builder.setNegativeButton(SettingsFragment.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        return true;
                    }
                });
                catBeahvior.addPreference(resetPref);

                break;
            case 2:
                // Page 2: one graphics category holding resolution, quality and godrays settings.
                portScreen.setTitle(this.getString(R.string.prefs_header_graphics));

                final PreferenceCategory catGraphics = new PreferenceCategory(this.getActivity());
                catGraphics.setTitle(this.getString(R.string.prefs_header_graphics));
                portScreen.addPreference(catGraphics);

                String[] entries = {};
                String[] values = {};
                String best_resolution = "";

                // Reads the default display's metrics to choose which resolution choices to offer.
                WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // The shorter side, whatever the current orientation.
                int smallestWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

                // Order of the tests matters: the 1200–1439 range is checked first, so the 1080
                // branch below only ever sees 1080–1199. For example, 1200×1920 gets no resolution
                // preference, 720×1280 gets the 720 list with default "0", 1080×1920 the 1080 list
                // with default "1", and 1440×2560 the 1440 list with default "1".
                if (smallestWidth >= 1200 && smallestWidth < 1440) {
                    // No resolution option for widths in this range
                    best_resolution = "none";
                } else if (smallestWidth >= 720 && smallestWidth < 1080) {
                    entries = getResources().getStringArray(R.array.prefs_resolution_720_titles);
                    values = getResources().getStringArray(R.array.prefs_resolution_720_values);
                    best_resolution = "0";
                } else if (smallestWidth >= 1080 && smallestWidth < 1440) {
                    entries = getResources().getStringArray(R.array.prefs_resolution_1080_titles);
                    values = getResources().getStringArray(R.array.prefs_resolution_1080_values);
                    best_resolution = "1";
                } else if (smallestWidth >= 1440) {
                    entries = getResources().getStringArray(R.array.prefs_resolution_1440_titles);
                    values = getResources().getStringArray(R.array.prefs_resolution_1440_values);
                    best_resolution = "1";
                }

                // Skipped only in the "none" case; otherwise the list takes the entries, values
                // and default picked above.
                if (!best_resolution.equals("none")) {
                    ListPreference resolutionPref = new ListPreference(this.getActivity());
                    resolutionPref.setTitle(this.getString(R.string.prefs_resolution_title));
                    resolutionPref.setEntries(entries);
                    resolutionPref.setEntryValues(values);
                    resolutionPref.setKey(this.getString(R.string.prefs_resolution_key));
                    resolutionPref.setDefaultValue(best_resolution);
                    catGraphics.addPreference(resolutionPref);
                }

                // Quality defaults to "2"; the godrays checkbox below is set checked when built.
                ListPreference graphicsQualityPref = new ListPreference(this.getActivity());
                graphicsQualityPref.setTitle(this.getString(R.string.prefs_graphics_quality_title));
                graphicsQualityPref.setSummary(this.getString(R.string.prefs_graphics_quality_summary));
                graphicsQualityPref.setEntries(getResources().getStringArray(R.array.prefs_graphics_quality_titles));
                graphicsQualityPref.setEntryValues(getResources().getStringArray(R.array.prefs_graphics_quality_values));
                graphicsQualityPref.setKey(this.getString(R.string.prefs_graphics_quality_key));
                graphicsQualityPref.setDefaultValue("2");
                catGraphics.addPreference(graphicsQualityPref);

                CheckBoxPreference crepuscularRaysCheck = new CheckBoxPreference(this.getActivity());
                crepuscularRaysCheck.setTitle(this.getString(R.string.prefs_graphics_godrays_title));
                crepuscularRaysCheck.setSummary(this.getString(R.string.prefs_graphics_godrays_summary));
                crepuscularRaysCheck.setKey(this.getString(R.string.prefs_graphics_godrays_key));
                crepuscularRaysCheck.setChecked(true);
                catGraphics.addPreference(crepuscularRaysCheck);

                break;
        }

        // Replaces the fragment's screen; onCreateView reads this screen's title for the toolbar.
        this.setPreferenceScreen(portScreen);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme is applied before the screen is built and before onCreateView inflates the
        // layout.
        this.getActivity().setTheme(R.style.AppTheme);
        instance = this;

        // Without arguments, or with a "page" value other than "page1" or "page2", no screen is
        // built and currentPage keeps its previous value.
        if (this.getArguments() != null) {
            String key = this.getArguments().getString("page");

            if (key != null) {
                // Each case builds its page and stores its number in the static
                // PreferencesActivity.currentPage.
                switch (key) {
                    case "page1":
                        buildScreen(1);
                        PreferencesActivity.currentPage = 1;
                        break;
                    case "page2":
                        buildScreen(2);
                        PreferencesActivity.currentPage = 2;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a layout that carries its own toolbar rather than using one from the activity.
        View view = inflater.inflate(R.layout.settings_page, container, false);

        // The host must be an AppCompatPreferenceActivity: the layout's toolbar becomes its action
        // bar, with an up arrow and the title of the screen built in onCreate, so the bar names
        // the page shown.
        if (view != null) {
            AppCompatPreferenceActivity activity = (AppCompatPreferenceActivity) this.getActivity();

            Toolbar bar = (Toolbar) view.findViewById(R.id.toolbar);
            activity.setSupportActionBar(bar);

            ActionBar ab = activity.getDelegate().getSupportActionBar();
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            ab.setTitle(this.getPreferenceScreen().getTitle());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes the padding of the view's parent container so the page sits flush in it; skipped
        // when the view or its parent is absent.
        if (this.getView() != null) {
            View v = (View) this.getView().getParent();
            if (v != null) {
                v.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the static reference so it never points at a destroyed fragment.
        super.onDestroy();
        instance = null;
    }
}
