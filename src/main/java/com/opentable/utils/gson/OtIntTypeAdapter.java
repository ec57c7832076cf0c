/*
 * Integer counterpart of the double adapter: it writes the value or a JSON null, and reads null as
 * null, numbers directly, booleans as 1 or 0 and strings after keeping only digits and minus
 * signs.
 */
package com.opentable.utils.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class OtIntTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken next = in.peek();
        switch (next) {
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                // nextInt throws if the number has a fraction or lies outside int range.
                return in.nextInt();
            case BOOLEAN:
                return in.nextBoolean() ? 1 : 0;
            case STRING:
                try {
                    // "12 guests" gives 12, but "1.5" gives 15 because the dot is removed; empty
                    // or overflowing text yields 0.
                    return Integer.parseInt(in.nextString().replaceAll("[^0-9-]", ""));
                } catch (Exception ignored) {
                    return 0;
                }
            default:
                throw new IllegalStateException("Expected NUMBER but was " + next);
        }
    }
}
