/*
 * Holds one reflected Field, which goes through Gson's checkNotNull precondition before it is
 * stored.
 */
package com.torvovel.lwp.timeofday.json;

import com.google.gson.internal.$Gson$Preconditions;

import java.lang.reflect.Field;

public final class FieldAccessor {
    private final Field field;

    public FieldAccessor(Field f) {
        $Gson$Preconditions.checkNotNull(f);
        this.field = f;
    }
}
