/*
 * Stand-in for Google Play services' GoogleApiClient (not served by any registry): only the members
 * BackgroundLocationService calls, under the obfuscated names it calls them by. It connects at once
 * and never fails; its location updates come from Android's LocationManager (FusedLocationProviderApi).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult connectionResult);
	}

	public static final class Builder {

		private final GoogleApiClient client;

		public Builder(Context context) {

			client = new GoogleApiClient(context);
		}

		/** Adds the connection callbacks. */
		public final Builder a(ConnectionCallbacks callbacks) {

			client.callbacks = callbacks;
			return this;
		}

		/** Adds a failure listener: this client never fails, so it is not kept. */
		public final Builder a(OnConnectionFailedListener listener) {

			return this;
		}

		/** Adds an API: location is the only one. */
		public final Builder a(Api api) {

			return this;
		}

		/** Builds the client. */
		public final GoogleApiClient b() {

			return client;
		}
	}

	/** The context the client was built with, and the LocationManager listener of its location updates. */
	public final Context context;
	public android.location.LocationListener locationUpdates;

	private ConnectionCallbacks callbacks;
	private boolean connected;

	private GoogleApiClient(Context context) {

		this.context = context;
	}

	/** Connects, at once. */
	public final void b() {

		connected = true;
		// onConnected fires only here, inside b() and before it returns, so callbacks must be
		// added through the builder first; the library instead connects in the background and
		// calls back later.
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	/** Disconnects, ending the location updates. */
	public final void c() {

		if (locationUpdates != null)
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationUpdates);
		locationUpdates = null;
		connected = false;
	}

	/** Whether it is connected. */
	public final boolean d() {

		return connected;
	}

	/** Whether it is connecting: connecting ends at once. */
	public final boolean e() {

		return false;
	}

	/** Removes the connection callbacks. */
	public final void a(ConnectionCallbacks callbacks) {

		if (this.callbacks == callbacks)
			this.callbacks = null;
	}

	/** Removes a failure listener: none is kept. */
	public final void b(OnConnectionFailedListener listener) {
	}
}
