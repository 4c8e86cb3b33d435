package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception telling that the services need an update or a
 * repair. Nothing in the stand-ins throws it; the place search fragment catches it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
