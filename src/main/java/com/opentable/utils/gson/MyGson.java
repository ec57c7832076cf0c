package com.opentable.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import java.util.Date;

public class MyGson {
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new OtBooleanTypeAdapter();
    private static final TypeAdapter<Integer> integerAsStringAdapter = new OtIntTypeAdapter();
    private static final TypeAdapter<Double> doubleAsStringAdapter = new OtDoubleTypeAdapter();

    /**
     * Builds a new Gson on each call with field names translated by
     * OpenTableSerializedNamingPolicy and lenient boolean, int, double and Date handling.
     */
    public static Gson get() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Serializer<Date> dateSerializer = new OtDateSerializer();

        gsonBuilder.setFieldNamingStrategy(new OpenTableSerializedNamingPolicy());
        // Boxed and primitive types are registered separately because Gson looks adapters up by
        // exact type, so dropping either would bring back default parsing for those fields.
        gsonBuilder.registerTypeAdapter(Boolean.class, booleanAsIntAdapter);
        gsonBuilder.registerTypeAdapter(boolean.class, booleanAsIntAdapter);
        gsonBuilder.registerTypeAdapter(Integer.class, integerAsStringAdapter);
        gsonBuilder.registerTypeAdapter(int.class, integerAsStringAdapter);
        gsonBuilder.registerTypeAdapter(Double.class, doubleAsStringAdapter);
        gsonBuilder.registerTypeAdapter(double.class, doubleAsStringAdapter);
        gsonBuilder.registerTypeAdapter(dateSerializer.getType(), dateSerializer);
        return gsonBuilder.create();
    }

}
