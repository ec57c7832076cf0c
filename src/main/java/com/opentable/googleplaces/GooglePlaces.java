package com.opentable.googleplaces;

import android.location.Location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.opentable.dataservices.DataService;
import com.opentable.models.googleplaces.AutoCompleteResponse;
import com.opentable.models.googleplaces.PlaceDetails;
import com.opentable.models.googleplaces.Prediction;

import java.util.ArrayList;

/**
 * The places service of the maps web service: predictions of places for typed text, biased to a
 * point and radius, and the details (name and point) of a predicted place.
 */
public final class GooglePlaces {
    private static final String STATUS_OK = "OK";

    private GooglePlaces() {
    }

    public static Request autocomplete(String input, Location locationBias, Long radiusBias,
                                       Response.Listener<AutoCompleteResponse> listener, Response.ErrorListener errorListener) {
        android.net.Uri.Builder url = PlacesRequest.url("place/autocomplete/json").appendQueryParameter("input", input);
        if (locationBias != null) {
            url.appendQueryParameter("location", locationBias.getLatitude() + "," + locationBias.getLongitude());
            if (radiusBias != null) {
                url.appendQueryParameter("radius", String.valueOf(radiusBias));
            }
        }
        return PlacesRequest.send(new PlacesRequest<>(url.build(), AutoCompleteResponse.class, listener, errorListener));
    }

    /** The predictions of an answer; none when the service did not answer OK. */
    public static ArrayList<Prediction> parse(AutoCompleteResponse response) {
        ArrayList<Prediction> predictions = new ArrayList<>();
        if (response != null && STATUS_OK.equals(response.status) && response.predictions != null) {
            predictions.addAll(response.predictions);
        }
        return predictions;
    }

    public static Request getPlaceDetails(String reference, Response.Listener<PlaceDetails> listener, Response.ErrorListener errorListener) {
        android.net.Uri url = PlacesRequest.url("place/details/json").appendQueryParameter("reference", reference).build();
        Response.Listener<PlaceDetails> found = details -> listener.onResponse(details != null && STATUS_OK.equals(details.status) ? details : null);
        return PlacesRequest.send(new PlacesRequest<>(url, PlaceDetails.class, found, errorListener));
    }

    /** Drops the place requests still waiting for an answer. */
    public static void cancelAllRequests() {
        DataService.getInstance().getVolleyRequestQueue().cancelAll(PlacesRequest.TAG);
    }
}
