package com.opentable.utils.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a boolean that the server may send as true/false, as a number (non-zero is true) or as a
 * string of either kind.
 */
public class OtBooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken next = in.peek();
        switch (next) {
            case NULL:
                in.nextNull();
                return null;
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                return in.nextInt() != 0;
            case STRING:
                String s = in.nextString().trim();
                return s.equalsIgnoreCase("true") || s.matches("-?[1-9][0-9]*");
            default:
                throw new IllegalStateException("Expected BOOLEAN but was " + next);
        }
    }
}
