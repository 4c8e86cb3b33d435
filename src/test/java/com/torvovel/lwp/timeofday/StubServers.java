/*
 * Gives the Robolectric tests a local forecast HTTP server and fixed Geocoder answers. forecast()
 * starts the server once and records its URL in the forecast.url system property, which the tests
 * also change to steer fetches elsewhere. await and awaitMainLooper poll a condition with a time
 * cap, and only the second drains the main looper so that answers posted there can run. Places
 * replaces every Geocoder lookup with the static addresses list, which answer() fills before a
 * test starts code that geocodes.
 */
package com.torvovel.lwp.timeofday;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import forecast.ForecastServer;

/**
 * Starts the stand-in servers of stubs/ for the tests, and answers the Geocoder.
 */
public final class StubServers {

    /** Starts the forecast stand-in on a free loopback port once per JVM and points forecast.url at it. */
    public static synchronized void forecast() {
        // The property doubles as the once-per-JVM flag: once it is set, later calls return
        // without starting a second server. Being synchronized, two threads can't both see null.
        if (System.getProperty("forecast.url") != null) return;
        try {
            System.setProperty("forecast.url", "http://127.0.0.1:" + ForecastServer.start(0));
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers such as a @Before method
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Waits, for five seconds at most, until done holds; the main looper does not run meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 100 polls of 50 ms give the five-second cap. The condition is checked before each sleep,
        // so a condition that already holds returns at once; on timeout it returns silently and
        // the caller's assertions decide.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
    }

    /** Lets the main looper run, for ten seconds at most, until done holds: Volley answers there. */
    public static void awaitMainLooper(BooleanSupplier done) throws InterruptedException {
        // 500 passes of 20 ms give ten seconds. Each pass first idles the main looper, so posted
        // answers are handled, then sleeps so worker threads can progress. It returns without
        // error on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Geocoder answers for every Geocoder the code creates (Robolectric's own shadow keeps them per
     * instance): use with @Config(shadows = StubServers.Places.class) and set Places.addresses.
     */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static and public, so it is shared by every Geocoder instance and outlives a single
         * test; WeatherServiceTest resets it in setUp.
         */
        public static List<Address> addresses = new ArrayList<>();

        /** Every position is named this place (in GB, at these coordinates); a null name gives no address. */
        public static void answer(String locality, double latitude, double longitude) {
            Address address = new Address(Locale.UK);
            address.setLocality(locality);
            address.setCountryCode("GB");
            address.setCountryName("United Kingdom");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            // A null locality gives an empty list, so lookups find no address; otherwise the list
            // holds just this one address.
            addresses = locality == null ? new ArrayList<Address>() : Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the queried coordinates and returns a copy of at most maxResults entries;
            // one stored address with maxResults 5 gives that one address.
            return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }
}
