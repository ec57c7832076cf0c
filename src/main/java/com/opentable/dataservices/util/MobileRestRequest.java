/*
 * Sends one HTTP call through Volley and turns its JSON answer into a model object. The
 * constructor fixes the method, url, body, headers and target type, and the two setters tune the
 * Gson used for the answer. parseNetworkResponse builds that Gson afresh for each answer, so the
 * setters take effect only if called before the answer is parsed. deliverResponse then hands the
 * result to the listener.
 */
package com.opentable.dataservices.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request to the mobile REST service: sends an optional JSON body with the given headers
 * and parses the JSON answer with Gson into the type of the TypeToken.
 */
public class MobileRestRequest<T> extends Request<T> {
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private final String postBody;
    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    private final TypeToken<?> typeToken;
    /**
     * IDENTITY reads JSON keys exactly as field names; a policy such as
     * LOWER_CASE_WITH_UNDERSCORES would map first_name onto firstName.
     */
    private FieldNamingPolicy namingPolicy = FieldNamingPolicy.IDENTITY;
    /**
     * Keeps one adapter per type: registering a second adapter for the same Type replaces the
     * first.
     */
    private final Map<Type, Object> typeAdapters = new HashMap<>();

    public MobileRestRequest(int method, String url, String postBody, Response.Listener<T> listener,
                             Response.ErrorListener errorListener, Map<String, String> headers, TypeToken<?> typeToken) {
        super(method, url, errorListener);
        this.postBody = postBody;
        this.listener = listener;
        this.headers = headers;
        this.typeToken = typeToken;
    }

    /**
     * The naming policy that maps JSON keys onto model fields; null parses with Gson's default.
     */
    public void useGsonNamingPolicy(FieldNamingPolicy namingPolicy) {
        this.namingPolicy = namingPolicy;
    }

    /** A Gson type adapter (serializer or deserializer) used when the answer is parsed. */
    public void registerTypeAdapter(Type type, Object typeAdapter) {
        typeAdapters.put(type, typeAdapter);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's base headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body sends none; otherwise the text is always encoded as UTF-8, matching the
        // declared content type.
        return postBody != null ? postBody.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the answer's Content-Type header, falling back to UTF-8 when
            // the header names none.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            GsonBuilder builder = new GsonBuilder();
            if (namingPolicy != null) {
                builder.setFieldNamingPolicy(namingPolicy);
            }
            for (Map.Entry<Type, Object> adapter : typeAdapters.entrySet()) {
                builder.registerTypeAdapter(adapter.getKey(), adapter.getValue());
            }
            // The cast is unchecked: the TypeToken must describe T, or the mismatch only surfaces
            // where the listener uses the result.
            T result = (T) builder.create().fromJson(json, typeToken.getType());
            // The answer's cache headers travel with the result so that Volley's cache can keep
            // it.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            // Malformed JSON, including Gson's JsonSyntaxException (which extends
            // JsonParseException), reaches the error listener as a ParseError rather than as an
            // exception.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
