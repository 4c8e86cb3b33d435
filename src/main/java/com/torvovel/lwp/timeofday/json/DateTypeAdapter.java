/*
 * Converts JSON string primitives into Date, Timestamp or java.sql.Date, and dates back into
 * strings. It uses a pair of formats built from the same styles or pattern, one in the default
 * locale and one in the US locale. Parsing tries the local format, then the US one, then ISO 8601,
 * while formatting always uses the US format, so that output can be read back by the US fallback.
 */
package com.torvovel.lwp.timeofday.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTypeAdapter implements JsonSerializer, JsonDeserializer {
    /**
     * DateFormat instances are not thread-safe, so every parse or format call on either field is
     * synchronized on localFormat.
     */
    private final DateFormat localFormat;
    private final DateFormat usFormat;

    /**
     * DateFormat.DEFAULT is the MEDIUM style, for both date and time.
     */
    DateTypeAdapter() {
        this(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
    }

    /**
     * Takes DateFormat style constants such as DateFormat.SHORT or DateFormat.LONG for the date
     * part and the time part.
     */
    public DateTypeAdapter(int dateStyle, int timeStyle) {
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US),
                DateFormat.getDateTimeInstance(dateStyle, timeStyle));
    }

    public DateTypeAdapter(String pattern) {
        this(new SimpleDateFormat(pattern, Locale.US), new SimpleDateFormat(pattern));
    }

    /**
     * The first argument becomes usFormat; each public constructor passes the US-locale format
     * first and the default-locale format second.
     */
    private DateTypeAdapter(DateFormat usFormat, DateFormat localFormat) {
        this.usFormat = usFormat;
        this.localFormat = localFormat;
    }

    private Date parseDate(JsonElement json) {
        Date date;
        synchronized (this.localFormat) {
            try {
                date = this.localFormat.parse(json.getAsString());
            }
            catch(ParseException e)
            {
                // A US-style string written by formatDate can fail the local format in another
                // locale, and it is then read here.
                try {
                    date = this.usFormat.parse(json.getAsString());
                } catch (ParseException e2) {
                    try {
                        // ISO 8601 is the last resort; if it also fails, the original string
                        // becomes the JsonSyntaxException message, with the ISO error as the
                        // cause.
                        date = ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
                    }
                    catch(ParseException e3)
                    {
                        throw new JsonSyntaxException(json.getAsString(), e3);
                    }
                }
            }
        }
        return date;
    }

    private JsonElement formatDate(Date src) {
        JsonElement jsonElement;
        synchronized (this.localFormat) {
            jsonElement = new JsonPrimitive(this.usFormat.format(src));
        }
        return jsonElement;
    }

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT) {
        // Only primitives are accepted; an object or array raises JsonParseException, and any
        // target type other than the three date classes raises IllegalArgumentException.
        if (json instanceof JsonPrimitive) {
            Date date = parseDate(json);
            if (typeOfT == Date.class) {
                return date;
            }
            if (typeOfT == Timestamp.class) {
                return new Timestamp(date.getTime());
            }
            if (typeOfT == java.sql.Date.class) {
                return new java.sql.Date(date.getTime());
            }
            throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
        }
        throw new JsonParseException("The date should be a string value");
    }

    @Override
    public final JsonElement serialize(Object src) {
        // A src that is not a Date fails this cast with ClassCastException; Timestamp and
        // java.sql.Date pass because they extend Date.
        return formatDate((Date) src);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(DateTypeAdapter.class.getSimpleName());
        // With the pattern constructor, this yields DateTypeAdapter(SimpleDateFormat).
        sb.append('(').append(this.localFormat.getClass().getSimpleName()).append(')');
        return sb.toString();
    }
}
