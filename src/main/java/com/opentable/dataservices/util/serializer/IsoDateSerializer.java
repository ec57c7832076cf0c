/*
 * Converts Dates to and from Gson JSON strings in UTC with second precision. Each call makes a
 * fresh formatter, so no SimpleDateFormat instance is shared between threads.
 */
package com.opentable.dataservices.util.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes and reads dates as ISO 8601 text in UTC.
 */
public class IsoDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * The Z is literal text, not a zone pattern, so text carrying an offset such as +02:00, or
     * carrying fractional seconds, fails to parse.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat(FORMAT, Locale.US);
        // UTC makes the literal Z true. Milliseconds are dropped, so 10:15:30.250 is written as
        // T10:15:30Z.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public Type getType() {
        return Date.class;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(format().format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return format().parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
