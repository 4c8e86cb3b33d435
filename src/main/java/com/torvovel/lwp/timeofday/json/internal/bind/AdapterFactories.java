package com.torvovel.lwp.timeofday.json.internal.bind;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.torvovel.lwp.timeofday.json.JsonDeserializer;
import com.torvovel.lwp.timeofday.json.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Makes Gson factories from this package's serializers and deserializers.
 */
public final class AdapterFactories {

    /**
     * A factory for exactly the given type that reads and writes through typeAdapter, a
     * JsonSerializer, a JsonDeserializer or both.
     */
    public static TypeAdapterFactory newFactory(TypeToken<?> type, Object typeAdapter) {
        return TreeTypeAdapter.newFactory(type, new Bridge(typeAdapter));
    }

    private static final class Bridge implements com.google.gson.JsonSerializer<Object>,
            com.google.gson.JsonDeserializer<Object> {
        private final Object adapter;

        Bridge(Object adapter) {
            this.adapter = adapter;
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return ((JsonSerializer) adapter).serialize(src);
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return ((JsonDeserializer) adapter).deserialize(json, typeOfT);
        }
    }
}
