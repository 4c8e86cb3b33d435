/*
 * Drives the location and wallpaper services under Robolectric and checks what reaches the user.
 * With the wallpaper engine visible and the background location service running, a simulated fix
 * leads to a WeatherService start. Its result must show in a notification, in the small widget and
 * in the telemetry store, and hiding the engine must stop the location service. Boot restarts that
 * service only while one is alive, and fixes reach the local broadcast only until it is destroyed.
 */
package com.torvovel.lwp.timeofday.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.MainActivity;
import com.torvovel.lwp.timeofday.R;
import com.torvovel.lwp.timeofday.StubServers;
import com.torvovel.lwp.timeofday.WeatherService;
import com.torvovel.lwp.timeofday.util.InstallationId;
import com.torvovel.lwp.timeofday.widgets.WidgetProviderSmall;
import com.torvovel.lwp.timeofday.widgets.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import telemetry.TelemetryServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubServers.Places.class)
public class WallpaperServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        // Robolectric reports runtime permissions as denied until they are granted, so this runs
        // before every test and ahead of any service start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Calls the boot receiver directly and pops the next service start Robolectric recorded, where
     * null means the receiver started nothing. Each call consumes the start it returns, so later
     * calls see only new starts.
     */
    private Intent boot() {
        new LocationLoggerServiceManager().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(app).getNextStartedService();
    }

    private void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper runs any callbacks the fix posted there, so they have happened by
        // the time fix() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void visibleWallpaperShowsTheWeatherOfTheSystemPosition() throws Exception {
        StubServers.forecast();
        TelemetryServer telemetry = new TelemetryServer(0);
        System.setProperty("timeofday.server", telemetry.url());
        // Setting ANDROID_ID and clearing InstallationId's static cache by reflection makes the id
        // be read afresh as wp-1, whatever an earlier test in this JVM left in the cache.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "wp-1");
        Field cachedId = InstallationId.class.getDeclaredField("cachedId");
        cachedId.setAccessible(true);
        cachedId.set(null, null);
        // The place lookup is made to answer Oslo, the name the notification, the widget and the
        // telemetry record are all checked for.
        StubServers.Places.answer("Oslo", 59.91, 10.75);

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(WidgetProviderSmall.class, R.layout.widget_1x1);
        new WidgetProviderSmall().onEnabled(app);
        Robolectric.buildService(WidgetService.class).create();
        LiveWallpaperService wallpaper = Robolectric.buildService(LiveWallpaperService.class).create().startCommand(0, 1).get();
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        engine.onVisibilityChanged(true);
        // Started before fix() so that the service already exists when the fix is simulated.
        Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        fix(59.91, 10.75);
        Intent weather;
        // Other service starts queued on the way are skipped until the WeatherService one.
        // getNextStartedService gives null on an empty queue, so if none was recorded the loop
        // ends in a NullPointerException rather than hanging.
        do weather = shadowOf(app).getNextStartedService();
        while (!weather.getComponent().getClassName().equals(WeatherService.class.getName()));
        Robolectric.buildIntentService(WeatherService.class, weather).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The main looper is run until notification id 1 exists, because the notification may come
        // after handleIntent returns.
        StubServers.awaitMainLooper(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notification = shadowOf(notifications).getNotification(1);
        // The title is the stored forecast temperature followed by º and the place, so a stored 7
        // must give "7º in Oslo". The -99 default shows only if no temperature was stored.
        assertEquals(App.preferences.getInt(app.getString(R.string.prefs_forecast_temp), -99) + "\u00ba in Oslo",
                shadowOf(notification).getContentTitle());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Oslo", ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_location_name)).getText());
        // Telemetry arrives asynchronously, so the test waits for wp-1's record before checking
        // that it names Oslo.
        StubServers.await(() -> telemetry.users.get("wp-1") != null);
        assertTrue(telemetry.users.get("wp-1").contains("Oslo"));
        telemetry.stop();

        // Hiding the engine must stop the location service, seen as the next stop Robolectric
        // recorded.
        engine.onVisibilityChanged(false);
        assertEquals(BackgroundLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootRestartsLocationServiceOnlyWhenItWasRunning() {
        assertNull(boot());
        ServiceController<BackgroundLocationService> service =
                Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        assertEquals(BackgroundLocationService.class.getName(), boot().getComponent().getClassName());
        service.destroy();
        // After destroy the answer goes back to nothing, so the receiver follows whether the
        // service is live now, not whether it ever ran.
        assertNull(boot());
    }

    @Test
    public void systemFixReachesTheLocalBroadcastUntilTheServiceEndsAfterASuspendedConnection() {
        ServiceController<BackgroundLocationService> service =
                Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        final Location[] received = new Location[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getParcelableExtra("location-key");
            }
        }, new IntentFilter("com.torvovel.lwp.timeofday.RECEIVE_LOCATION"));
        fix(59.33, 18.06);
        assertEquals(59.33, received[0].getLatitude(), 1e-9);

        service.get().onConnectionSuspended(1);
        service.destroy();
        // Five minutes of main-looper time let anything posted with a delay after the suspension
        // run before the second fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        fix(60.17, 24.94);
        // The later fix at 60.17 must not arrive, so the receiver still holds the first one.
        assertEquals(59.33, received[0].getLatitude(), 1e-9);
    }
}
