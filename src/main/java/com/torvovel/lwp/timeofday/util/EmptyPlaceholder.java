/*
 * Declares a final class with no fields or methods.
 */
package com.torvovel.lwp.timeofday.util;

public final class EmptyPlaceholder {
}
