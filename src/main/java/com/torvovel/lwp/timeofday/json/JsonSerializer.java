package com.torvovel.lwp.timeofday.json;

import com.google.gson.JsonElement;

/**
 * Writes a value as a JSON tree; AdapterFactories hands it to Gson.
 */
public interface JsonSerializer {
    JsonElement serialize(Object src);
}
