package com.torvovel.lwp.timeofday.json;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a value of the given type from a JSON tree; AdapterFactories hands it to Gson.
 */
public interface JsonDeserializer {
    Object deserialize(JsonElement json, Type typeOfT);
}
