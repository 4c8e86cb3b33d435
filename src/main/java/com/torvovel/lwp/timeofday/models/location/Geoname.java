/*
 * Declares a public class with no fields or methods; LocationModel holds a list of it.
 */
package com.torvovel.lwp.timeofday.models.location;

public class Geoname {
}
