/*
 * Stand-in for Google Play services' LocationServices (not served by any registry): the location API
 * token and the fused location provider, under their obfuscated names.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api a = new Api();

	public static final FusedLocationProviderApi b = new FusedLocationProviderApi();
}
