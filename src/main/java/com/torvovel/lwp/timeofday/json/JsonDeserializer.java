/*
 * Narrows Gson's deserializer so implementers write only deserialize(json, type). The default
 * three-argument bridge drops the context, so nested values cannot be handed back to Gson.
 */
package com.torvovel.lwp.timeofday.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a value of the given type from a JSON tree; Gson's deserialize hands it on without context.
 */
public interface JsonDeserializer extends com.google.gson.JsonDeserializer<Object> {
    Object deserialize(JsonElement json, Type typeOfT);

    @Override
    default Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserialize(json, typeOfT);
    }
}
