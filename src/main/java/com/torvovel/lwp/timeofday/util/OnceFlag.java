/*
 * Lets one caller win: the first tryAcquire returns true, and later calls return false while
 * acquired stays true.
 */
package com.torvovel.lwp.timeofday.util;

public final class OnceFlag {
    /**
     * Public and written without the lock, so setting it back to false lets tryAcquire return true
     * once more.
     */
    public boolean acquired = false;

    public final synchronized boolean tryAcquire() {
        boolean isFirst = !acquired;
        acquired = true;

        return isFirst;
    }
}
