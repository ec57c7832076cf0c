package com.opentable.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * The feature settings that the server's startup configuration sends: each key holds a flag
 * (1/0, true/false) or a value (a number, a text, or JSON such as a default search location).
 */
public class FeatureConfig {
    private static final String SUBMIT_REVIEW_MAX_LENGTH = "submitReviewMaxLength";
    private static final String SUBMIT_REVIEW_MIN_LENGTH = "submitReviewMinLength";

    private final Map<String, Object> values = new HashMap<>();

    public FeatureConfig(Map<String, ?> values) {
        this.values.putAll(values);
    }

    public boolean has(String name) {
        return values.get(name) != null;
    }

    /**
     * @return the server's setting for the feature, or {@code defaultValue} when it sends none
     */
    public boolean isFeatureEnabled(String name, boolean defaultValue) {
        Object value = values.get(name);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String text = value.toString().trim();
        return text.equals("1") || text.equalsIgnoreCase("true");
    }

    /**
     * @return the value under {@code key} read as {@code type}, or null when there is none or it
     * does not read as that type
     */
    public <T> T getConfiguredValue(String key, Class<T> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        try {
            Gson gson = new Gson();
            JsonElement json = value instanceof String && type != String.class
                    ? JsonParser.parseString((String) value) : gson.toJsonTree(value);
            if (type == String.class && json instanceof JsonPrimitive) {
                return type.cast(json.getAsString());
            }
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Log.d(e);
            return null;
        }
    }

    public Integer getSubmitReviewMaxLength() {
        return getConfiguredValue(SUBMIT_REVIEW_MAX_LENGTH, Integer.class);
    }

    public Integer getSubmitReviewMinLength() {
        return getConfiguredValue(SUBMIT_REVIEW_MIN_LENGTH, Integer.class);
    }
}
