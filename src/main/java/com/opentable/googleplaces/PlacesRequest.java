/*
 * Builds and runs GET requests to the maps web service and reads each JSON answer into the class
 * the caller names, using one shared Gson. A caller gets an address builder from url, wraps the
 * built address in a request and passes it to send, which adds it to the app's shared Volley
 * queue. The body is parsed in parseNetworkResponse and the result reaches the listener through
 * deliverResponse. Every request carries TAG, so GooglePlaces.cancelAllRequests can drop all of
 * them at once.
 */
package com.opentable.googleplaces;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.opentable.dataservices.DataService;
import com.opentable.helpers.ManifestHelper;

import java.nio.charset.StandardCharsets;

/**
 * A GET of the maps web service (places and geocoding), its JSON read with Gson. The service's host
 * is the manifest's PLACES_HOST setting.
 */
class PlacesRequest<T> extends Request<T> {
    /**
     * One tag shared by every request of this class, the key for cancelling them together.
     */
    static final Object TAG = PlacesRequest.class;
    private static final Gson gson = new Gson();

    private final Class<T> type;
    private final Response.Listener<T> listener;

    PlacesRequest(Uri url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url.toString(), errorListener);
        this.type = type;
        this.listener = listener;
        setTag(TAG);
    }

    /** The service's address of a path, such as "place/autocomplete/json". */
    static Uri.Builder url(String path) {
        String scheme = ManifestHelper.getMetadataBoolean("USE_HTTPS") ? "https" : "http";
        return Uri.parse(scheme + "://" + ManifestHelper.getMetaDataString("PLACES_HOST") + "/maps/api/" + path).buildUpon();
    }

    static <T> Request<T> send(Request<T> request) {
        return DataService.getInstance().getVolleyRequestQueue().add(request);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            // Only malformed JSON becomes a ParseError here; a well-formed answer whose status is
            // not OK still succeeds.
            return Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
