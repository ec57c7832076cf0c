/*
 * Builds the app's configured Gson. Field names go through OpenTableSerializedNamingPolicy, and
 * boolean, int and double values, both boxed and primitive, go through the custom adapters. Dates
 * go through OtDateSerializer, and any Location is written as a small JSON object. Each call to
 * get builds a fresh Gson and a new date serializer, while the three value adapters are static
 * instances shared by every Gson it returns.
 */
package com.opentable.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;

import android.location.Location;

import com.opentable.models.ParcelableBaseLocation;

import java.util.Date;

public class MyGson {
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new OtBooleanTypeAdapter();
    private static final TypeAdapter<Integer> integerAsStringAdapter = new OtIntTypeAdapter();
    private static final TypeAdapter<Double> doubleAsStringAdapter = new OtDoubleTypeAdapter();

    public static Gson get() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Serializer<Date> dateSerializer = new OtDateSerializer();

        gsonBuilder.setFieldNamingStrategy(new OpenTableSerializedNamingPolicy());
        gsonBuilder.registerTypeAdapter(Boolean.class, booleanAsIntAdapter);
        gsonBuilder.registerTypeAdapter(boolean.class, booleanAsIntAdapter);
        gsonBuilder.registerTypeAdapter(Integer.class, integerAsStringAdapter);
        gsonBuilder.registerTypeAdapter(int.class, integerAsStringAdapter);
        gsonBuilder.registerTypeAdapter(Double.class, doubleAsStringAdapter);
        gsonBuilder.registerTypeAdapter(double.class, doubleAsStringAdapter);
        // getType returns Date.class, and because OtDateSerializer is both a JsonSerializer and a
        // JsonDeserializer, Gson uses it for writing and reading Date fields.
        gsonBuilder.registerTypeAdapter(dateSerializer.getType(), dateSerializer);
        // A search place goes out as its point and name; android's Location has no JSON form.
        gsonBuilder.registerTypeHierarchyAdapter(Location.class, (JsonSerializer<Location>) (src, type, context) -> {
            // Registering on the type hierarchy makes this apply to Location subclasses too; only
            // a serializer is given, so this code adds no way to read a Location back.
            JsonObject json = new JsonObject();
            json.addProperty("latitude", src.getLatitude());
            json.addProperty("longitude", src.getLongitude());
            // Only a ParcelableBaseLocation adds description and locationType, the type written as
            // a string; a plain Location yields just latitude and longitude.
            if (src instanceof ParcelableBaseLocation) {
                json.addProperty("description", ((ParcelableBaseLocation) src).getDescription());
                json.addProperty("locationType", String.valueOf(((ParcelableBaseLocation) src).getLocationType()));
            }
            return json;
        });
        return gsonBuilder.create();
    }

}
