/*
 * Checks App's static access points under Robolectric. The context and the shared editor reach the
 * default preferences file, and the weather-update block follows serviceStarted and
 * serviceFinished.
 */
package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void editsThroughAnyNameReachTheFileTheCodeOpensByName() {
        // App.getContext must be the same Application instance that Robolectric created.
        assertSame(App.getContext(), RuntimeEnvironment.getApplication());
        // A value written through App.editor must be readable from the file opened by name,
        // proving both point to the same preferences.
        App.editor.putString("LAST_LATITUDE", "59.91").apply();
        assertEquals("59.91", App.getContext().getSharedPreferences(
                "com.torvovel.lwp.timeofday_preferences", Context.MODE_PRIVATE)
                .getString("LAST_LATITUDE", null));
        assertSame(App.editor, App.editor);
    }

    @Test
    public void weatherServiceRunBlocksFurtherUpdatesUntilItFinishes() {
        App.serviceStarted();
        assertTrue(App.isWeatherUpdateBlocked());
        App.serviceFinished();
        // A second finish after a single start must not leave updates blocked.
        App.serviceFinished();
        assertFalse(App.isWeatherUpdateBlocked());
        // The build that Robolectric reports is not treated as an emulator.
        assertFalse(App.isEmulator());
    }
}
