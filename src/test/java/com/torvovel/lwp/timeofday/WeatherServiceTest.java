/*
 * Runs WeatherService directly and checks what it answers, stores and leaves behind. intent()
 * builds the service intent with a ResultReceiver that appends every code and bundle to two
 * synchronized lists. start() clears the lists, runs the service on the test thread and waits on
 * the main looper until the newest code is no longer 66, then returns the newest bundle. Tests
 * then count rows through SQLiteDatabaseHelper, read the default shared preferences and count
 * Volley dispatcher threads. Some call onHandleIntent twice, using the "RUNNING" preference to
 * time the second call while a fetch is in flight.
 */
package com.torvovel.lwp.timeofday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.torvovel.lwp.timeofday.models.weather.darksky.Forecast;
import com.torvovel.lwp.timeofday.sql.ForecastDatabase;
import com.torvovel.lwp.timeofday.sql.SQLiteDatabaseHelper;
import com.torvovel.lwp.timeofday.sql.TimeDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import forecast.ForecastServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubServers.Places.class)
public class WeatherServiceTest {

    /**
     * A ResultReceiver made with a null handler runs onReceiveResult on whichever thread sends the
     * result, so both lists are synchronized.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Bundle> results = Collections.synchronizedList(new ArrayList<Bundle>());
    /**
     * The Robolectric application, cast to the app's App class.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.forecast();
        // A fresh empty list, so a test that answers no address finds none.
        StubServers.Places.addresses = new ArrayList<>();
    }

    private Intent intent(int mode, double latitude, double longitude) {
        Intent intent = new Intent(app, WeatherService.class)
                .putExtra("com.torvovel.lwp.timeofday.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                        results.add(resultData);
                    }
                })
                .putExtra("use-location-key", mode)
                .putExtra("called-from-key", "test");
        // A latitude of 0 sends no location extra, so start(1, 0, 0) asks with no position at all.
        if (latitude != 0) {
            Location location = new Location("gps");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            intent.putExtra("location-key", location);
        }
        return intent;
    }

    /** Starts WeatherService as the app does and waits for its last answer. */
    private Bundle start(int mode, double latitude, double longitude) throws InterruptedException {
        // Cleared so that both lists hold only this call's answers.
        codes.clear();
        results.clear();
        Robolectric.buildIntentService(WeatherService.class, intent(mode, latitude, longitude)).create().handleIntent();
        // handleIntent may already have sent codes, and the wait stops at the first moment the
        // newest one is not 66.
        StubServers.awaitMainLooper(() -> codes.get(codes.size() - 1) != 66);
        // Returns the bundle sent with that newest code.
        return results.get(results.size() - 1);
    }



    /**
     * Opens and closes a helper for each count, so no connection stays open between assertions.
     */
    private static long rows(String table) {
        SQLiteDatabaseHelper helper = new SQLiteDatabaseHelper(RuntimeEnvironment.getApplication());
        long rows = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
        helper.close();
        return rows;
    }

    /** Stores Paris as a favourite place. */
    private SQLiteDatabase addParisFavourite() {
        // The writable database is returned open, so a caller can query favorites_table later.
        SQLiteDatabase db = new SQLiteDatabaseHelper(app).getWritableDatabase();
        ContentValues favorite = new ContentValues();
        // Stored at two decimals; later the favourite's latitude of 48.85 is expected to become
        // 48.86.
        favorite.put("name", "Paris");
        favorite.put("latitude", 48.85);
        favorite.put("longitude", 2.35);
        db.insert("favorites_table", null, favorite);
        return db;
    }

    /** Live threads of Volley's request queues. */
    private static long volleyThreads() {
        // Counts live Volley dispatcher threads across the whole JVM, for comparison with a count
        // taken earlier.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void devicePositionThenFavouriteFetchStoreAndReportTheServersForecastThenTheStoredOne() throws Exception {
        // The baseline is taken before any fetch, since queues from earlier tests may still be
        // running.
        long threads = volleyThreads();
        StubServers.Places.answer("London", 51.5074, -0.1278);
        Bundle result = start(1, 51.5074, -0.1278);
        // The first answer is 66 and the last is 1.
        assertEquals(Integer.valueOf(66), codes.get(0));
        assertEquals(1, (int) codes.get(codes.size() - 1));
        assertEquals(1, result.getInt("weather-service-key"));
        Forecast forecast = result.getParcelable("service-forecast-parcel-key");
        assertEquals("London", forecast.locationName);
        assertEquals("51.507401", forecast.latitude);
        // 49 hourly and 8 daily points come back, and the same counts are written to
        // hourly_item_table and daily_item_table below.
        assertEquals(49, forecast.hourly.data.size());
        assertEquals(8, forecast.daily.data.size());
        // The day's high is the server's for these coordinates, and times are now in milliseconds.
        Map<?, ?> day = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ForecastServer.forecast(51.507401, -0.1278,
                System.currentTimeMillis() / 1000, false, Collections.emptyList()).get("daily")).get("data")).get(0);
        // Day 0's high is compared within 0.01, since the app holds it as a float.
        assertEquals(((Number) day.get("temperatureMax")).floatValue(), forecast.daily.data.get(0).getTemperatureMax(), 0.01);
        // The server's sunriseTime is in seconds, and the app's is that value times 1000, so
        // 1700000000 becomes 1700000000000.
        assertEquals(((Number) day.get("sunriseTime")).longValue() * 1000, (long) forecast.daily.data.get(0).getSunriseTime());
        assertEquals(1, rows("forecast_table"));
        assertEquals(49, rows("hourly_item_table"));
        assertEquals(8, rows("daily_item_table"));
        // The current temperature, truncated, is kept in preferences; the -99 default makes a
        // missing entry fail.
        assertEquals(forecast.currently.getTemperature().intValue(),
                App.preferences.getInt(app.getString(R.string.prefs_forecast_temp), -99));
        // The current-place row is kept under the place's name.
        assertEquals(51.51, new TimeDataStore(app).getCurrentByName("London").latitude, 0);

        // A favourite elsewhere is fetched too, and its stored coordinates take the forecast's.
        SQLiteDatabase db = addParisFavourite();
        // The address answer changes before the second start, so the service names the place
        // Paris.
        StubServers.Places.answer("Paris", 48.8566, 2.3522);
        result = start(3, 48.8566, 2.3522);
        assertEquals(1, result.getInt("weather-service-key"));
        forecast = result.getParcelable("service-forecast-parcel-key");
        assertEquals("Paris", forecast.locationName);
        assertEquals("48.856602", forecast.latitude);
        // A second forecast row: each place keeps its own.
        assertEquals(2, rows("forecast_table"));
        // The inserted 48.85 now reads 48.86, the forecast latitude 48.856602 rounded to two
        // places.
        assertEquals("48.86", DatabaseUtils.stringForQuery(db, "SELECT latitude FROM favorites_table", null));
        // Today's sun times are Paris's own, not London's of the same day.
        assertEquals((long) forecast.daily.data.get(0).getSunriseTime(),
                App.preferences.getLong(app.getString(R.string.prefs_forecast_sunrise), 0));

        // Within the hour the stored forecast is answered, without a fetch or a parcel.
        result = start(1, 51.5074, -0.1278);
        // A single code 1 with no 66 before it: the answer comes from storage, not from a fetch.
        assertEquals(Collections.singletonList(1), codes);
        assertEquals(12, result.getInt("weather-service-key"));
        assertEquals("London", result.getString("location-name-key"));
        assertNull(result.getParcelable("service-forecast-parcel-key"));
        assertEquals(2, rows("forecast_table"));
        // Each fetch's request threads end with its answer.
        StubServers.await(() -> volleyThreads() <= threads);
        // The wait above returns silently on timeout, so this equality fails if any dispatcher
        // thread remains.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void aSecondRequestWhileTheFirstFetchesAnswersTheStoredForecastAndTheFirstStillArrives() throws Exception {
        StubServers.Places.answer("Tokyo", 35.6762, 139.6503);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both are created first: a controller's steps let the main looper run, and with it Volley's answer.
        WeatherService first = Robolectric.buildIntentService(WeatherService.class).create().get();
        WeatherService second = Robolectric.buildIntentService(WeatherService.class).create().get();
        // onHandleIntent is called directly on the test thread, so it returns while the fetch's
        // answer is still pending.
        first.onHandleIntent(intent(1, 35.6762, 139.6503));
        // The second intent goes in only after the first handling has set RUNNING to 1 in the
        // default preferences.
        StubServers.await(() -> prefs.getInt("RUNNING", 0) == 1);
        second.onHandleIntent(intent(1, 35.6762, 139.6503));
        // Four codes are expected: a 66 from each intent, then a 1 from each.
        StubServers.awaitMainLooper(() -> codes.size() == 4);

        // The skipped one answers the stored forecast (type 12, nothing stored yet), the first the fetched one.
        assertEquals(Arrays.asList(66, 66, 1, 1), codes);
        List<Integer> types = new ArrayList<>();
        Forecast fetched = null;
        // The two final bundles may arrive in either order, so the types are sorted and the parcel
        // is taken from whichever bundle holds one.
        for (Bundle result : results.subList(2, 4)) {
            types.add(result.getInt("weather-service-key"));
            if (result.containsKey("service-forecast-parcel-key")) fetched = result.getParcelable("service-forecast-parcel-key");
        }
        Collections.sort(types);
        assertEquals(Arrays.asList(1, 12), types);
        assertEquals("Tokyo", fetched.locationName);
    }

    @Test
    public void aFetchAnswersItsOwnIntentWhenTheServiceHandlesAnotherMeanwhile() throws Exception {
        addParisFavourite();
        StubServers.Places.answer("Paris", 48.8566, 2.3522);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        WeatherService service = Robolectric.buildIntentService(WeatherService.class).create().get();
        // The Paris favourite's request is handled first; its codes and bundles go to the shared
        // lists.
        service.onHandleIntent(intent(3, 48.8566, 2.3522));
        StubServers.await(() -> prefs.getInt("RUNNING", 0) == 1);
        // The device position's intent comes to the same service while Paris is fetched.
        List<Integer> types = Collections.synchronizedList(new ArrayList<Integer>());
        StubServers.Places.answer("London", 51.5074, -0.1278);
        // Replacing the receiver extra sends this intent's answers to types, so codes and results
        // hold only the Paris request's answers.
        service.onHandleIntent(intent(1, 51.5074, -0.1278).putExtra("com.torvovel.lwp.timeofday.RECEIVER",
                new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        types.add(resultData.getInt("weather-service-key"));
                    }
                }));
        // The wait needs two answers on each receiver.
        StubServers.awaitMainLooper(() -> codes.size() == 2 && types.size() == 2);

        assertEquals(Arrays.asList(66, 1), codes);
        assertEquals("Paris", ((Forecast) results.get(1).getParcelable("service-forecast-parcel-key")).locationName);
        // codes shows that Paris's fetched forecast went to the Paris receiver alone, while the
        // London receiver got types 0 and 12.
        assertEquals(Arrays.asList(0, 12), types);
        // The London current-place row is still written, with its latitude at two decimals.
        assertEquals(51.51, new TimeDataStore(app).getCurrentByName("London").latitude, 0);
    }

    @Test
    public void aPolarDayWithoutSunTimesIsStored() throws Exception {
        // A latitude of -90 is not 0, so the position is sent as an extra.
        StubServers.Places.answer("South Pole", -90, 0);
        Bundle result = start(1, -90, 0);
        assertEquals(1, result.getInt("weather-service-key"));
        // All 8 days are stored even though, by the test's name, a day there has no sun times.
        assertEquals(8, rows("daily_item_table"));
    }

    @Test
    public void aForecastIsSavedOnANewHandleAndOnlyThisYearsLastDaysCount() throws Exception {
        StubServers.Places.answer("London", 51.5074, -0.1278);
        Forecast forecast = start(1, 51.5074, -0.1278).getParcelable("service-forecast-parcel-key");
        ForecastDatabase store = new ForecastDatabase(app);
        // Baseline stats are taken before the year-old row is added.
        float[] stats = store.getRecentPrecipStats(forecast.forecastValue);
        // A snowy day of a year ago changes nothing.
        ContentValues lastYear = new ContentValues();
        lastYear.put("_key", forecast.forecastValue);
        // 86400000L keeps the product in long: 365 × 86400000 = 31,536,000,000, which is beyond
        // the int range.
        lastYear.put("time", System.currentTimeMillis() - 365 * 86400000L);
        lastYear.put("precip_accumulation", 10);
        new SQLiteDatabaseHelper(app).getWritableDatabase().insert("daily_item_table", null, lastYear);
        // A delta of 0 demands the exact same stats.
        assertArrayEquals(stats, store.getRecentPrecipStats(forecast.forecastValue), 0);
        store.dbHelper.close();

        ForecastDatabase fresh = new ForecastDatabase(app);
        // Saving through a new ForecastDatabase adds a second forecast row rather than replacing
        // the first.
        fresh.saveForecast(forecast);
        fresh.dbHelper.close();
        assertEquals(2, rows("forecast_table"));
    }

    @Test
    public void aStaleForecastIsFetchedAgainAndItsNewDaysAreInserted() throws Exception {
        StubServers.Places.answer("London", 51.5074, -0.1278);
        start(1, 51.5074, -0.1278);
        // Two hours later, with only today's row kept.
        SQLiteDatabase db = new SQLiteDatabaseHelper(app).getWritableDatabase();
        // Every forecast row's time is set back two hours, that is 7200000 ms.
        db.execSQL("UPDATE forecast_table SET time = ?", new Object[]{System.currentTimeMillis() - 7200000});
        // Only the earliest daily row is kept, so the refetch must insert the later days again.
        db.execSQL("DELETE FROM daily_item_table WHERE time > (SELECT MIN(time) FROM daily_item_table)");
        // PREVIOUS_TIME_STAMP is moved back by the same two hours as the forecast row.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("PREVIOUS_TIME_STAMP", System.currentTimeMillis() - 7200000).commit();
        assertEquals(1, rows("daily_item_table"));

        Bundle result = start(1, 51.5074, -0.1278);
        assertEquals(1, result.getInt("weather-service-key"));
        assertNotNull(result.getParcelable("service-forecast-parcel-key"));
        // Still one forecast row after the refetch, with all 8 days present again.
        assertEquals(1, rows("forecast_table"));
        assertEquals(8, rows("daily_item_table"));
        // The stored time now lies within the last hour, 3600000 ms.
        assertFalse(DatabaseUtils.longForQuery(db, "SELECT time FROM forecast_table", null)
                < System.currentTimeMillis() - 3600000);
    }

    @Test
    public void aFailedFetchDoesNotStopTheNextOne() throws Exception {
        StubServers.Places.answer("London", 51.5074, -0.1278);
        String server = System.getProperty("forecast.url");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        try {
            // The fetch is pointed at port 1 on loopback, where its request is expected to fail.
            System.setProperty("forecast.url", "http://127.0.0.1:1");
            Robolectric.buildIntentService(WeatherService.class, intent(1, 51.5074, -0.1278)).create().handleIntent();
            // The wait ends when RUNNING is back to 0; the -1 default keeps an absent key from
            // ending it.
            StubServers.awaitMainLooper(() -> prefs.getInt("RUNNING", -1) == 0);
        } finally {
            // Restored in finally, so later tests reach the working server even if the wait
            // throws.
            System.setProperty("forecast.url", server);
        }
        // The next request still fetches and answers type 1.
        assertEquals(1, start(1, 51.5074, -0.1278).getInt("weather-service-key"));
    }

    @Test
    public void withoutALocationOrAnAddressTheErrorTextIsAnswered() throws Exception {
        // Latitude 0 sends no location extra, and the only answer is code 2 with the
        // no_location_data_provided text.
        Bundle result = start(1, 0, 0);
        assertEquals(Collections.singletonList(2), codes);
        assertEquals(app.getString(R.string.no_location_data_provided), result.getString("error-msg-key"));

        // No address: the error goes out, then the place is fetched without a name.
        start(1, 40.4168, -3.7038);
        // The address list is still empty from setUp, so the first answer is code 2 with
        // no_address_found.
        assertEquals(2, (int) codes.get(0));
        assertEquals(app.getString(R.string.no_address_found), results.get(0).getString("error-msg-key"));
        assertEquals(1, (int) codes.get(codes.size() - 1));
        // The forecast still arrives, named with an empty string.
        assertEquals("", ((Forecast) results.get(results.size() - 1).getParcelable("service-forecast-parcel-key")).locationName);
    }
}
