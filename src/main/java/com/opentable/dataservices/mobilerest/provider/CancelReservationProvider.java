/*
 * Sends one cancellation as a PUT through Volley. fetch builds the URL from the host and the
 * request's restaurant id, serialises the CancelRequest as the body, tags the request and queues
 * it. The success listener receives the response parsed as AvailabilityResult.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.reservation.CancelRequest;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.MobileRestRequest;

import java.util.Locale;

/**
 * Cancels a reservation; the answer is the restaurant's availability around the cancelled time.
 */
public class CancelReservationProvider extends ProviderBase<AvailabilityResult> {

    /**
     * %1$s takes the host and %2$s the restaurant id; with rid 1234 the path ends in
     * /api/v3/reservation/1234/cancel.
     */
    public static final String CANCEL_URL_V3 = "%1$s/api/v3/reservation/%2$s/cancel";
    /**
     * Public and final: set once by the constructor, then read by fetch and authRequired.
     */
    public final CancelRequest cancelRequest;

    public CancelReservationProvider(Response.Listener<AvailabilityResult> successListener,
                                     Response.ErrorListener errorListener, CancelRequest cancelRequest) {
        super(successListener, errorListener);
        this.cancelRequest = cancelRequest;
    }

    @Override
    public void fetch() {
        String url = String.format(Locale.US, CANCEL_URL_V3, getHost(), cancelRequest.getRid());
        MobileRestRequest<AvailabilityResult> request = new MobileRestRequest<>(Request.Method.PUT, url,
                getJsonPayload(cancelRequest), getSuccessListener(), getErrorListener(), getHeaderParams(),
                new TypeToken<AvailabilityResult>() {});
        // The queue's cancelAll with this tag can drop every pending cancellation at once.
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    /** A reservation's token stands for the diner; without one, the signed-in diner cancels. */
    @Override
    public boolean authRequired() {
        return cancelRequest.getToken() == null;
    }

    @Override
    public Object getRequestTag() {
        return "cancel-reservation";
    }
}
