/*
 * Declares a public class with no fields, methods or explicit constructors.
 */
package com.torvovel.lwp.timeofday.models.location;

public class LocationDataGeo {
}
