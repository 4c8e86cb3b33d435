/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry): the stand-in
 * location API is there whenever the device has a LocationManager.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	/** Whether Play services are available: SUCCESS, or 1 (service missing). */
	public static int a(Context context) {

		return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS : 1;
	}
}
