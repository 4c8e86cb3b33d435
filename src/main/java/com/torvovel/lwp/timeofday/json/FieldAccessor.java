package com.torvovel.lwp.timeofday.json;

import com.torvovel.lwp.timeofday.checks.Preconditions;

import java.lang.reflect.Field;

public final class FieldAccessor {
    private final Field field;

    /**
     * Preconditions rejects a null field before it is stored.
     */
    public FieldAccessor(Field f) {
        Preconditions.checkNotNull(f);
        this.field = f;
    }
}
