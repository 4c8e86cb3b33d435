/*
 * Lets implementers write only serialize(src). The default bridge drops both the declared type and
 * the context, so the output depends on the runtime value alone.
 */
package com.torvovel.lwp.timeofday.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

/**
 * Writes a value as a JSON tree; Gson's serialize hands the value on without type or context.
 */
public interface JsonSerializer extends com.google.gson.JsonSerializer<Object> {
    JsonElement serialize(Object src);

    @Override
    default JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serialize(src);
    }
}
