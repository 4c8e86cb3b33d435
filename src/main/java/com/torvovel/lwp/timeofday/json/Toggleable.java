/*
 * Declares two boolean queries: whether an item is enabled and whether it is the default.
 */
package com.torvovel.lwp.timeofday.json;

public interface Toggleable {
    boolean isEnabled();

    boolean isDefault();
}
