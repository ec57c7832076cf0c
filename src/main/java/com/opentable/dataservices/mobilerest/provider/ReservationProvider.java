/*
 * Reads one reservation through a GET with no body. fetch builds the path from the restaurant id
 * and the confirmation number, adds optional query parameters, and queues the request tagged
 * "reservation". The answer is parsed as ReservationHistoryItem.
 */
package com.opentable.dataservices.mobilerest.provider;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationRequest;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.ReservationRestRequest;

/** Loads one reservation as the server holds it now, by its restaurant, number and token. */
public class ReservationProvider extends ProviderBase<ReservationHistoryItem> {

    private final ReservationRequest reservationRequest;

    public ReservationProvider(Response.Listener<ReservationHistoryItem> successListener, Response.ErrorListener errorListener,
                               ReservationRequest reservationRequest) {
        super(successListener, errorListener);
        this.reservationRequest = reservationRequest;
    }

    @Override
    public void fetch() {
        Uri.Builder uri = Uri.parse(getHost() + "/api/v1/reservation/" + reservationRequest.getRid() + "/"
                + reservationRequest.getConfirmationNumber()).buildUpon();
        // The token goes in the query only when present; without it, authRequired asks for a
        // signed-in diner instead.
        if (reservationRequest.getToken() != null) {
            uri.appendQueryParameter("token", reservationRequest.getToken());
        }
        // The point (0, 0) counts as no location, and both coordinates are sent whenever either is
        // non-zero. For example, latitude 0 with longitude 151.2 still sends latitude=0.0.
        if (reservationRequest.getLatitude() != 0 || reservationRequest.getLongitude() != 0) {
            uri.appendQueryParameter("latitude", String.valueOf(reservationRequest.getLatitude()));
            uri.appendQueryParameter("longitude", String.valueOf(reservationRequest.getLongitude()));
        }
        // Always sent, as the text true or false, so the server is told either way.
        uri.appendQueryParameter("includeInvitation", String.valueOf(reservationRequest.getIncludeInvitation()));
        ReservationRestRequest<ReservationHistoryItem> request = new ReservationRestRequest<>(Request.Method.GET,
                uri.build().toString(), null, getSuccessListener(), getErrorListener(), getHeaderParams(),
                new TypeToken<ReservationHistoryItem>() {
                });
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    /** A reservation's token stands for the diner; without one, or with a diner signed in (a guest of
     * its invitation reads it as the guest), the signed-in diner reads it. */
    @Override
    public boolean authRequired() {
        // A token with no signed-in diner gives false, the only case in which no auth is asked
        // for. A missing token, or any signed-in diner, gives true.
        return reservationRequest.getToken() == null || getUserToken() != null;
    }

    @Override
    protected Object getRequestTag() {
        return "reservation";
    }
}
