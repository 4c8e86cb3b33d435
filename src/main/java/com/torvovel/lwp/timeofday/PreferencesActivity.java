package com.torvovel.lwp.timeofday;

import android.view.MenuItem;

import com.torvovel.lwp.timeofday.fragments.SettingsFragment;

import java.util.List;

/**
 * Settings: the General and Graphics headers, each opening SettingsFragment with its page.
 */
public class PreferencesActivity extends AppCompatPreferenceActivity {

    /** The page SettingsFragment built last: 1 General, 2 Graphics. */
    public static int currentPage;

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return SettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
