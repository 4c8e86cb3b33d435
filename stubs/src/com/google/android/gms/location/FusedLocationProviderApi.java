/*
 * Stand-in for Google Play services' fused location provider (not served by any registry): hands on
 * to Android's LocationManager, whose fixes reach the listener on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	/**
	 * Requests location updates: from GPS for high accuracy (priority 100), else from the network
	 * provider, every interval, until the client disconnects.
	 */
	public final void a(GoogleApiClient client, LocationRequest request, LocationListener listener) {

		LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
		// One listener per client: a new request drops the previous one, which the library would
		// keep running.
		if (client.locationUpdates != null)
			manager.removeUpdates(client.locationUpdates);
		client.locationUpdates = listener::onLocationChanged;
		manager.requestLocationUpdates(request.b == 100 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
				request.c, 0, client.locationUpdates, Looper.getMainLooper());
	}
}
