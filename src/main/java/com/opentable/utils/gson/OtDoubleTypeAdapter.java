/*
 * Reads JSON doubles leniently. Null stays null, numbers pass through, and booleans become 1 or 0.
 * A string is parsed with a German NumberFormat when it has a comma decimal, and otherwise is
 * stripped to digits, dots and minus signs first. Writing emits the number or a JSON null.
 */
package com.opentable.utils.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class OtDoubleTypeAdapter extends TypeAdapter<Double> {

    /**
     * NumberFormat is not thread-safe and this instance is shared across threads, so parsing below
     * locks on it.
     */
    private static final NumberFormat deFmt = NumberFormat.getInstance(Locale.GERMANY);

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        JsonToken next = in.peek();
        switch (next) {
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                return in.nextDouble();
            case BOOLEAN:
                return in.nextBoolean() ? 1D : 0D;
            case STRING:
                String dbl = in.nextString();
                try {
                    // Comma as decimal separator: parse with the German number format
                    if (dbl.matches("^[-+]?\\d+,\\d+.*")) {
                        ParsePosition pos = new ParsePosition(0);
                        synchronized (deFmt) {
                            // parse stops at the first character it can't use, so "1,5 km" yields
                            // 1.5; any failure here, including a null result, falls through to the
                            // stripping path.
                            return deFmt.parse(dbl, pos).doubleValue();
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // Stripping turns "$12.50" into 12.5, while text left empty or malformed, like
                    // "1.2.3", throws and yields 0.
                    return Double.parseDouble(dbl.replaceAll("[^0-9.-]", ""));
                } catch (Exception e) {
                    return 0D;
                }
            default:
                // Arrays and objects end up here and are rejected.
                throw new IllegalStateException("Expected NUMBER but was " + next);
        }
    }
}
