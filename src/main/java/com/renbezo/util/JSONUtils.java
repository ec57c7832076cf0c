package com.renbezo.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Short reads of a feed's JSON: a missing or null field gives 0 or null, never an exception.
 */
public class JSONUtils {

    public static int _int(String key, JSONObject o) {
        return o.optInt(key, 0);
    }

    /** The field's text, or null when it is missing, null or not a string. */
    public static String _str(String key, JSONObject o) {
        Object value = o.opt(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * Each object of the array field, built by the class's constructor that takes a JSONObject;
     * null when the field is not an array.
     */
    public static <T> List<T> _objs(String key, Class<T> type, JSONObject o) {
        JSONArray array = o.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> result = new ArrayList<>(array.length());
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    result.add(type.getConstructor(JSONObject.class).newInstance(item));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " has no public constructor taking a JSONObject", e);
        }
        return result;
    }
}
