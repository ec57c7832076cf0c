/*
 * Sends one booking as a POST through Volley. The URL is the host plus the path the MakeRequest
 * gives, and the body is the MakeRequest serialised by ReservationRestRequest's own Gson rather
 * than by getJsonPayload. The success listener receives the booked reservation parsed as
 * ReservationHistoryItem.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.ReservationRestRequest;

/**
 * Books the locked slot: posts the request to the restaurant's reservations, as the signed-in diner
 * or, for a guest, with the guest's details alone. The answer is the booked reservation.
 */
public class MakeReservationProvider extends ProviderBase<ReservationHistoryItem> {

    private final MakeRequest makeRequest;
    /**
     * Given by the caller; authRequired returns it unchanged, so this flag alone decides what
     * authRequired answers.
     */
    private final boolean signedIn;

    public MakeReservationProvider(Response.Listener<ReservationHistoryItem> successListener, Response.ErrorListener errorListener,
                                   MakeRequest makeRequest, boolean signedIn) {
        super(successListener, errorListener);
        this.makeRequest = makeRequest;
        this.signedIn = signedIn;
    }

    @Override
    public void fetch() {
        ReservationRestRequest<ReservationHistoryItem> request = new ReservationRestRequest<>(Request.Method.POST,
                getHost() + makeRequest.transactionPath(), ReservationRestRequest.gson().toJson(makeRequest),
                getSuccessListener(), getErrorListener(), getHeaderParams(),
                new TypeToken<ReservationHistoryItem>() {
                });
        // Tagged so that pending bookings can be found, and cancelled, as one group in the queue.
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    @Override
    public boolean authRequired() {
        return signedIn;
    }

    @Override
    protected Object getRequestTag() {
        return "make-reservation";
    }
}
