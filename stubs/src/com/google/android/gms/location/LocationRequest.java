/*
 * Stand-in for Google Play services' LocationRequest (not served by any registry): the fields and
 * static calls BackgroundLocationService uses, under their obfuscated names.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	/** Priority (100 high accuracy, 102 balanced), interval, fastest interval, whether that was set. */
	public int b;
	public long c;
	public long d;
	public boolean e;

	/** Creates a request. */
	public static LocationRequest a() {

		return new LocationRequest();
	}

	/** The check the priority setter makes: nothing to check here. */
	public static void b() {
	}

	/** Checks an interval. */
	public static void a(long millis) {

		if (millis < 0)
			throw new IllegalArgumentException("invalid interval: " + millis);
	}
}
