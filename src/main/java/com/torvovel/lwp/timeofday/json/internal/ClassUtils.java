package com.torvovel.lwp.timeofday.json.internal;

import com.google.gson.internal.Primitives;

/**
 * Class helpers handed to Gson's.
 */
public final class ClassUtils {

    /**
     * The wrapper class of a primitive type (int gives Integer); any other class is returned as is.
     */
    public static <T> Class<T> wrap(Class<T> type) {
        return Primitives.wrap(type);
    }
}
