package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception telling that the services are missing on the
 * device. Nothing in the stand-ins throws it; the place search fragment catches it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
