/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry): the members
 * BackgroundLocationService uses. The stand-in client never fails, so none is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	/** Whether the failure has a resolution: the stand-in offers none. */
	public final boolean a() {

		return false;
	}
}
