/*
 * Converts Dates to and from Gson JSON strings of minute precision, in the device's default time
 * zone, since the formatter is given none.
 */
package com.opentable.dataservices.util;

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

/**
 * Dates of the mobile REST API: local date and clock time to the minute, "yyyy-MM-dd'T'HH:mm".
 */
public class MobileRestDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date>, Serializer<Date> {
    /**
     * A time of 19:30:45 is written as T19:30 and read back as 19:30:00, so seconds and
     * milliseconds are lost on a round trip.
     */
    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm";

    @Override
    public Class<Date> getType() {
        return Date.class;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(new SimpleDateFormat(FORMAT, Locale.ROOT).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // Text that does not begin with the pattern fails with a ParseException, which is
            // rethrown as Gson's JsonParseException.
            return new SimpleDateFormat(FORMAT, Locale.ROOT).parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
