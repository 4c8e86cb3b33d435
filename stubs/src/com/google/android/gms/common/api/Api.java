/*
 * Stand-in for Google Play services' Api (not served by any registry): the token of an API that is
 * added to a GoogleApiClient. Only LocationServices.a is one here.
 */
package com.google.android.gms.common.api;

public final class Api {
}
