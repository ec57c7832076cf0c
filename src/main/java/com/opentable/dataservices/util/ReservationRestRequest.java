package com.opentable.dataservices.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

/**
 * A request that makes or changes a reservation: sent once (a retry could book twice), given time
 * to answer, and written and read with the mobile REST API's dates.
 */
public class ReservationRestRequest<T> extends MobileRestRequest<T> {

    private static final int TIMEOUT_MS = 30000;

    private final TypeToken<?> typeToken;

    /** The Gson of reservation requests and answers: field names as they are, dates to the minute. */
    public static Gson gson() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new MobileRestDateSerializer()).create();
    }

    public ReservationRestRequest(int method, String url, String postBody, Response.Listener<T> listener,
                                  Response.ErrorListener errorListener, Map<String, String> headers, TypeToken<?> typeToken) {
        super(method, url, postBody, listener, errorListener, headers, typeToken);
        this.typeToken = typeToken;
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            T result = (T) gson().fromJson(json, typeToken.getType());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
