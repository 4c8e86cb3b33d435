/*
 * Drives MainActivity under Robolectric with native graphics on a 360x640dp xxhdpi screen. Place
 * lookups are answered by StubServers.Places and forecasts by StubServers.forecast(). setUp primes
 * those answers and grants fine location. launch() opens the activity, feeds it a simulated
 * network fix and runs started services by hand through runServices, until activity.forecast is
 * set. The drawer helpers lay out the RecyclerView before reading a row. Exceptions from any
 * thread are gathered in thrown, and tearDown fails the test if any arrived, so every test must
 * call start() before tearDown runs.
 */
package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvovel.lwp.timeofday.fragments.MainWeatherFragment;
import com.torvovel.lwp.timeofday.fragments.PermissionDialogFragment;
import com.torvovel.lwp.timeofday.fragments.WeatherFragment;
import com.torvovel.lwp.timeofday.services.BackgroundLocationService;
import com.torvovel.lwp.timeofday.models.FavoriteData;
import com.torvovel.lwp.timeofday.sql.SQLiteDatabaseHelper;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import forecast.ForecastServer;

/**
 * The main screen. Its first test is also the start command (see README): the launcher activity at
 * the position -Dstart.lat/-Dstart.lon named -Dstart.place, with the forecast stand-in; it prints
 * the screen's texts and writes it to -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = StubServers.Places.class)
public class MainActivityTest {

    /**
     * The position is read once from system properties, defaulting to London. The same values feed
     * the place answer, the simulated fix and the expected forecast, so all three agree.
     */
    private static final double LAT = Double.parseDouble(System.getProperty("start.lat", "51.5074"));
    private static final double LON = Double.parseDouble(System.getProperty("start.lon", "-0.1278"));
    private final App app = (App) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * A copy-on-write list, because the handler may add from a service's pool thread while the
     * main thread reads the list in tearDown or in a wait condition.
     */
    private final List<Throwable> thrown = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Both answers are primed before any activity exists, so the first lookup and fetch
        // already get them.
        StubServers.forecast();
        StubServers.Places.answer(System.getProperty("start.place", "London"), LAT, LON);
        // Granted here so the activity starts on its location path; one test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Catches exceptions on threads that have no handler of their own; tearDown resets it to
        // null.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
    }

    /**
     * Ends the screen, so that it hears no later location broadcast (LocalBroadcastManager outlives a
     * test); an exception on any thread, such as a service's pool thread, fails the test.
     */
    @After
    public void tearDown() {
        // Needs controller to be set, so a test that never called start() fails here with a
        // NullPointerException.
        controller.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), thrown);
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. Tests pass a null
        // intent when they need no launch intent.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }


    /** Opens the launcher activity and hands the device position to the app's location path. */
    private void launch() throws InterruptedException {
        // Resolves the launcher activity declared for the app's own package.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The first pass runs the services started while the activity was created, before any fix
        // exists.
        runServices();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        // The shadow LocationManager hands the fix to the listeners registered with it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The second pass runs the services that the fix started, such as a WeatherService fetch.
        runServices();
        StubServers.awaitMainLooper(() -> activity.forecast != null);
    }

    /** Runs the services the app started, as the system would, and lets WeatherService's answers arrive. */
    private void runServices() throws InterruptedException {
        // Idles first so that start requests posted to the main looper have been made.
        ShadowLooper.idleMainLooper();
        // Drains the queue of started services until it is empty. Services started while another
        // one is handled are also run, and intents for any other class are popped and skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(WeatherService.class.getName())) {
                // handleIntent runs the IntentService's work on the test thread, with no worker
                // thread.
                Robolectric.buildIntentService(WeatherService.class, intent).create().handleIntent();
            } else if (intent.getComponent().getClassName().equals(BackgroundLocationService.class.getName())) {
                // Delivers the intent with flags 0 and start id 1.
                Robolectric.buildService(BackgroundLocationService.class, intent).create().startCommand(0, 1);
            }
            // Idles after each service so its posted answers reach the activity before the next
            // intent is handled.
            ShadowLooper.idleMainLooper();
        }
    }


    /** The drawer's row at this position, laid out with the drawer's latest items. */
    private View row(int position) {
        // A forced layout binds the drawer's current adapter data. Without it,
        // findViewHolderForAdapterPosition can return null and the .itemView call throws.
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.nav_recycler_view);
        drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.location_title_text_view)).getText().toString();
    }

    private int rowTitleColor(int position) {
        // Idles first so that posted selection updates have recoloured the row before it is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) row(position).findViewById(R.id.location_title_text_view)).getCurrentTextColor();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first walk that appends each shown TextView with non-empty text on its own line.
     * Buttons are TextViews, so their labels are included.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Leaf views fail the instanceof check, so their loop runs zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void launcherShowsTheServersWeatherForThePositionRefreshesAndOpensTheDetails() throws Exception {
        launch();
        // Only when start.png is set, the screen's texts are printed and the screen is drawn into
        // a bitmap of the decor view's laid-out size.
        String png = System.getProperty("start.png");
        if (png != null) {
            View screen = activity.getWindow().getDecorView();
            StringBuilder shown = new StringBuilder();
            texts(screen, shown);
            System.out.println(shown);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // The expected values come from ForecastServer's "currently" block for the same position,
        // at the current time in epoch seconds.
        Map<?, ?> now = (Map<?, ?>) ForecastServer.forecast(LAT, LON, System.currentTimeMillis() / 1000, false,
                Collections.<String>emptyList()).get("currently");
        assertEquals(System.getProperty("start.place", "London"), text(R.id.city_text_view));
        // intValue truncates, so a temperature of 12.7 is expected to show as "12".
        assertEquals(String.valueOf(((Number) now.get("temperature")).intValue()), text(R.id.temp_text_view));
        assertEquals(now.get("summary"), text(R.id.condition_main_text_tiew));

        activity.findViewById(R.id.refresh_weather_image_button).performClick();
        // The refresh only queues a WeatherService start, which is not run here.
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.btn_view).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WeatherFragment);
    }
    @Test
    public void drawerListsThePositionAndTheFavouritesAndPickingOneShowsItsWeather() throws Exception {
        // The favourite is stored before launch so the drawer reads it when the activity is
        // created.
        FavoriteData favorite = new FavoriteData();
        favorite.name = "Paris";
        favorite.latitude = 48.8566;
        favorite.longitude = 2.3522;
        TimeDataStore store = new TimeDataStore(app);
        store.getFavoriteCount();
        store.insertFavorite(favorite);
        // Closes the store's connection; the activity opens the database itself.
        store.database.close();
        launch();
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.nav_recycler_view);
        // Three drawer items, with the device position at position 1 and the favourite at position
        // 2.
        assertEquals(3, drawer.getAdapter().getItemCount());
        assertEquals("London", rowTitle(1));

        // From here, lookups answer Paris, so the favourite's fetch shows its name.
        StubServers.Places.answer("Paris", 48.8566, 2.3522);
        // Picking the favourite row switches the activity from geolocation mode to favourite mode.
        row(2).performClick();
        assertTrue(activity.isFavoriteLocationMode());
        assertFalse(activity.isGeoLocationMode());
        runServices();
        StubServers.awaitMainLooper(() -> text(R.id.city_text_view).equals("Paris"));
        assertEquals("Paris", text(R.id.city_text_view));
        // The forecast keeps its latitude as a string, compared within 0.01 of 48.8566.
        assertEquals(48.86, Double.parseDouble(activity.forecast.latitude), 0.01);

        row(1).performClick();
        assertTrue(activity.isGeoLocationMode());
        assertFalse(activity.isFavoriteLocationMode());
        // The row tapped alone shows as picked.
        assertEquals(app.getResources().getColor(R.color.app_colorPrimary), rowTitleColor(1));
        assertEquals(app.getResources().getColor(R.color.sub_header_light), rowTitleColor(2));

        // A favourite picked in Locations is shown on coming back, fetched again as its forecast is old;
        // the drawer's position row stays the device's.
        controller.pause().stop();
        // The pick is made while the activity is stopped, so it is applied when the activity comes
        // back.
        LocationActivity.pickLocation(3, favorite.id, "Paris", 48.8566, 2.3522);
        // Ages Paris's stored forecast by 7200000 ms, which is two hours, so the stored forecast
        // counts as old.
        new SQLiteDatabaseHelper(app).getWritableDatabase().execSQL("UPDATE forecast_table SET time = ? WHERE location = ?",
                new Object[]{System.currentTimeMillis() - 7200000, "Paris"});
        // The last fetch is also moved two hours back, which puts it outside the two-minute window
        // that skips a refresh.
        App.editor.putLong("PREVIOUS_TIME_STAMP", System.currentTimeMillis() - 7200000).apply();
        controller.restart().start().resume();
        runServices();
        // Waits until the stored last latitude is Paris's (it starts with 48.8) and RUNNING reads
        // 0.
        StubServers.awaitMainLooper(() -> App.preferences.getString("LAST_LATITUDE", "").startsWith("48.8") && App.preferences.getInt("RUNNING", 1) == 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Paris", text(R.id.city_text_view));
        assertEquals("London", rowTitle(1));
        assertEquals("Paris", rowTitle(2));

        // With the stored forecasts gone, as after Reset app data, a refresh within two minutes of the
        // last fetch skips it; the stored-forecast answer comes from the pool thread, and the screen
        // takes it on the main thread.
        new SQLiteDatabaseHelper(app).getWritableDatabase().execSQL("DELETE FROM forecast_table");
        // Keeps the current adapter object; when the answer reaches the screen the drawer gets a
        // new one. A thrown exception also ends the wait so that tearDown reports it.
        Object shown = drawer.getAdapter();
        activity.findViewById(R.id.refresh_weather_image_button).performClick();
        runServices();
        StubServers.awaitMainLooper(() -> drawer.getAdapter() != shown || !thrown.isEmpty());
        assertEquals("Paris", text(R.id.city_text_view));
    }

    @Test
    public void errorAnswerIsShown() throws Exception {
        // A null place name makes the lookup find no address, so the screen shows the
        // no_address_found text.
        StubServers.Places.answer(null, 0, 0);
        launch();
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains(app.getString(R.string.no_address_found)));
    }

    @Test
    public void removeAdsHidesTheCardAndTheAdsForTodayOnly() {
        // The remove-ads flag is set with a start 86400000 ms, one day, in the past. The test
        // expects ads and the card to be shown again after that time.
        App.editor.putBoolean(app.getString(R.string.prefs_remove_ads_today), true)
                .putLong(app.getString(R.string.prefs_remove_ads_today_start_ts), System.currentTimeMillis() - 86400000L).apply();
        start(null);
        assertTrue(activity.shouldShowAds());
        View card = activity.findViewById(R.id.remove_ads_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        activity.findViewById(R.id.btn_remove_ads).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(activity.shouldShowAds());
    }

    @Test
    public void withoutPermissionAsksForItThenMenuAndButtonsReachAboutLocationsSettingsAndWallpaper() {
        // Overrides the grant made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(null);
        PermissionDialogFragment dialog = (PermissionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MainActivity");
        // Answers the permission dialog found by its "MainActivity" tag, as if its positive button
        // were tapped. No dialog object is passed.
        dialog.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With the permission refused, no service is started.
        assertNull(shadowOf(app).getNextStartedService());

        // Menu item 3 opens the About page in place, hiding the header; pressing back shows the
        // header again.
        shadowOf(activity).clickMenuItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.prefs_header_about), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.headerView.getVisibility());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.headerView.getVisibility());

        // Menu items 1 and 2 start LocationActivity and PreferencesActivity, and the wallpaper
        // button starts the live-wallpaper chooser.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(2);
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_apply_wallpaper).performClick();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void mainPagesClockEndsWithItsViewAndEachPageOutlivesBeingMadeAgainByTheSystem() throws Exception {
        start(null);
        // Reads the private clockThread field, through reflection, from the MainWeatherFragment on
        // top of fragmentStack.
        Field clockThread = MainWeatherFragment.class.getDeclaredField("clockThread");
        clockThread.setAccessible(true);
        Thread clock = (Thread) clockThread.get(activity.fragmentStack.peek());
        activity.findViewById(R.id.btn_view).performClick();
        ShadowLooper.idleMainLooper();
        // Waits at most 2000 ms for the clock thread to end once the details page has replaced the
        // main page.
        clock.join(2000);
        assertFalse(clock.isAlive());

        // As after a rotation on the details page, on About and on the main page.
        activity = controller.recreate().get();
        shadowOf(activity).clickMenuItem(3);
        ShadowLooper.idleMainLooper();
        activity = controller.recreate().get();
        activity = controller.recreate().get();
        // After three recreations, the container again holds the main page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainWeatherFragment);
    }
}
