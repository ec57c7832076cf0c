/*
 * Converts java.util.Date to and from JSON strings for MyGson. Reading tries four patterns in turn
 * and returns the first parse that works, throwing JsonParseException only when all of them fail.
 * Writing always uses dateFormat, whose pattern comes from DomainHelper. The formats are
 * per-instance SimpleDateFormat objects, and MyGson makes a new serializer on each get call.
 */
package com.opentable.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.opentable.helpers.DomainHelper;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtDateSerializer implements
        JsonDeserializer<Date>,
        JsonSerializer<Date>,
        Serializer<Date> {

    /**
     * Shared by serialize and the second parse attempt, so any written date can be read back.
     */
    protected DateFormat dateFormat = new SimpleDateFormat(DomainHelper.getDateFormatQuery(), Locale.ROOT);

    /**
     * Order matters because DateFormat.parse accepts a matching prefix and ignores the rest:
     * placed first, the pattern with seconds and offset keeps them, whereas the minute-only
     * pattern would succeed on the same text and drop them.
     */
    protected DateFormat [] formatters = new DateFormat [] {
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT),
            dateFormat,
            new SimpleDateFormat(DomainHelper.getDateFormatToMinutes(), Locale.ROOT),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT)
    };

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String jsonString = json.getAsString();

        // A failed parse throws ParseException, which is caught so the next pattern is tried.
        for (DateFormat format : formatters) {
            try {
                return format.parse(jsonString);
            } catch (Exception ignored) {
                /* Do nothing and try the next */
            }
        }

        // None of the formats matched.
        throw new JsonParseException(String.format("Can't deserialize date '%s'", jsonString));
	}

	@Override
	public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
		// Output uses dateFormat, an entry of formatters, so a written date (with no offset) reads
		// back through it.
		return new JsonPrimitive(dateFormat.format(src));
	}

    @Override
    public Class<Date> getType() {
        return Date.class;
    }
}
