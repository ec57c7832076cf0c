package com.opentable.dataservices.adapter;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;

/**
 * An adapter whose server answers a refusal with a body of the same type as its result: the
 * refusal's body is read back with getErrorResult().
 */
public abstract class PaymentsObservableAdapter<T> extends ObservableAdapter<T> {

    /**
     * The body of the last error, parsed as the result type; null when the last answer was no
     * error or its body can't be read.
     */
    public T getErrorResult() {
        VolleyError error = getError();
        NetworkResponse response = error != null ? error.networkResponse : null;
        if (response == null || response.data == null) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), resultType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Class<T> resultType() {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }
}
