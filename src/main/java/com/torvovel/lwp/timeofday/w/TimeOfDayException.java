/*
 * Checked exception with no message or cause; its only constructor takes no arguments.
 */
package com.torvovel.lwp.timeofday.w;

public class TimeOfDayException extends Exception {

    public TimeOfDayException() {
    }
}
