/*
 * An empty model with only a no-argument constructor and no fields.
 */
package com.torvovel.lwp.timeofday.models;

public class LogViewItem {

    public LogViewItem() {
    }
}
