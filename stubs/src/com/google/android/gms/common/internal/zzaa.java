package com.google.android.gms.common.internal;

/**
 * Stand-in for Google Play services' internal precondition helper: a null check.
 */
public final class zzaa {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
