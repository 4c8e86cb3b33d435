/*
 * Turns a flat list of settings into one Gson instance in the constructor and keeps it for every
 * read. The excluder is registered first, then the instance creators as type adapters, then the
 * caller's factories. fromJson reads a single value from a reader. A caller that needs the whole
 * input used up follows it with assertFullConsumption on the same reader.
 */
package com.torvovel.lwp.timeofday.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into objects with the settings of a JsonConfig; the work is handed to Gson.
 */
public final class JsonMapper {
    public final boolean lenient;
    private final Gson gson;

    public JsonMapper(Excluder excluder, FieldNamingStrategy fieldNamingPolicy,
                      Map<Type, InstanceCreator<?>> instanceCreators, boolean serializeNulls,
                      boolean complexMapKeySerialization, boolean generateNonExecutableJson,
                      boolean escapeHtmlChars, boolean prettyPrinting, boolean lenient,
                      boolean serializeSpecialFloatingPointValues,
                      LongSerializationPolicy longSerializationPolicy, List<TypeAdapterFactory> factories) {
        // The method reference compiles only if translateName accepts a Field and returns the JSON
        // name as a String, as Gson's FieldNamingStrategy requires.
        GsonBuilder builder = new GsonBuilder().registerTypeAdapterFactory(excluder)
                .setFieldNamingStrategy(fieldNamingPolicy::translateName)
                .setLongSerializationPolicy(longSerializationPolicy);
        // Gson accepts an InstanceCreator through registerTypeAdapter, and each creator applies to
        // its exact Type key.
        for (Map.Entry<Type, InstanceCreator<?>> creator : instanceCreators.entrySet())
            builder.registerTypeAdapter(creator.getKey(), creator.getValue());
        for (TypeAdapterFactory factory : factories)
            builder.registerTypeAdapterFactory(factory);
        // Each flag only switches a builder option on. The exception is escapeHtmlChars: Gson
        // escapes HTML by default, so only false needs a call.
        if (serializeNulls) builder.serializeNulls();
        if (complexMapKeySerialization) builder.enableComplexMapKeySerialization();
        if (generateNonExecutableJson) builder.generateNonExecutableJson();
        if (!escapeHtmlChars) builder.disableHtmlEscaping();
        if (prettyPrinting) builder.setPrettyPrinting();
        if (lenient) builder.setLenient();
        if (serializeSpecialFloatingPointValues) builder.serializeSpecialFloatingPointValues();
        this.lenient = lenient;
        this.gson = builder.create();
    }

    /**
     * Reads one value of the given type from the reader's current position and leaves the reader
     * just after it; it does not check that the input ends there.
     */
    public <T> T fromJson(JsonReader reader, Class<T> type) {
        return gson.fromJson(reader, type);
    }

    /**
     * Throws when a value was read but the document goes on after it.
     */
    public static void assertFullConsumption(Object obj, JsonReader reader) {
        // A null obj skips the check, so an empty or null document passes. peek can itself fail on
        // whatever follows, and that IOException is rethrown unchecked as JsonIOException.
        try {
            if (obj != null && reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("JSON document was not fully consumed.");
            }
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
