package com.google.android.gms.measurement.internal;

/**
 * Stand-in for Google Play services' internal analytics client type; it does nothing.
 */
public class zzx {
}
