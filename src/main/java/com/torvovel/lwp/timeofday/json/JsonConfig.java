/*
 * Holds mutable Gson builder settings that a caller adjusts field by field before passing them to
 * a JsonMapper constructor. escapeHtmlChars starts true and the other flags start false, matching
 * GsonBuilder's own defaults. Gson's Excluder.DEFAULT skips static and transient fields. The
 * collections are final, so callers add to them rather than replace them.
 */
package com.torvovel.lwp.timeofday.json;

import com.google.gson.InstanceCreator;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Excluder;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings a JsonMapper is built from, at their defaults. A style of DateFormat.DEFAULT and a
 * null pattern mean no date adapter is added.
 */
public final class JsonConfig {
    public Excluder excluder = Excluder.DEFAULT;
    public FieldNamingStrategy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
    public final Map<Type, InstanceCreator<?>> instanceCreators = new HashMap<>();
    public final List<TypeAdapterFactory> factories = new ArrayList<>();
    public final List<TypeAdapterFactory> hierarchyFactories = new ArrayList<>();
    public boolean serializeNulls;
    public boolean complexMapKeySerialization;
    public boolean generateNonExecutableJson;
    public boolean escapeHtmlChars = true;
    public boolean prettyPrinting;
    public boolean lenient;
    public boolean serializeSpecialFloatingPointValues;
    public LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
    public String datePattern;
    public int dateStyle = DateFormat.DEFAULT;
    public int timeStyle = DateFormat.DEFAULT;
}
