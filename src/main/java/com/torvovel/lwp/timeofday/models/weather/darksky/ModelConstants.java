/*
 * Declares a package-private final class that has a private constructor and no members.
 */
package com.torvovel.lwp.timeofday.models.weather.darksky;

final class ModelConstants {
  private ModelConstants() {}
}
