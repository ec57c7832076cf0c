/*
 * Maps Java field names to JSON keys by upper-casing the first letter and turning a trailing "Id"
 * into "ID", so restaurantId becomes RestaurantID and name becomes Name.
 */
package com.opentable.utils.gson;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;
import java.util.Locale;

public class OpenTableSerializedNamingPolicy implements FieldNamingStrategy {

    @Override
    public String translateName(Field f) {
        String fieldName = f.getName();
        // The suffix is replaced in the text after the first letter, so a field named exactly Id
        // stays Id.
        String formattedName =  fieldName.substring(0, 1).toUpperCase(Locale.ROOT)
                + (fieldName.endsWith("Id")
                ? fieldName.substring(1).replaceFirst("Id$", "ID")
                : fieldName.substring(1));
        return formattedName;
    }
}
