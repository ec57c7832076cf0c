/*
 * Sends a patch for an existing reservation to the server. fetch builds the v3 patch URL from the
 * host and the request's rid, serializes the request to JSON, and queues a PUT on the shared
 * Volley queue. The response is parsed as a ReservationHistoryItem and handed to the success and
 * error listeners given to the constructor. authRequired reports that authentication is needed
 * unless the patch request is anonymous.
 */
package com.opentable.dataservices.mobilerest.provider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationPatchRequestOld;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.ReservationRestRequest;

import java.util.Locale;

/**
 * Provider for patching an existing reservation.
 */
public class ReservationPatchProvider extends ProviderBase {

    public static final String PATCH_URL_V1 = "%1$s/api/v1/reservation/%2$s/patch";
    public static final String PATCH_URL_V3 = "%1$s/api/v3/reservation/%2$s/patch";
    public final ReservationPatchRequestOld resoPatchRequest;

    public ReservationPatchProvider(Response.Listener<ReservationHistoryItem> successListener, Response.ErrorListener errorListener, ReservationPatchRequestOld resoPatchRequest) {
        super(successListener, errorListener);
        this.resoPatchRequest = resoPatchRequest;
    }

    @Override
    public void fetch() {
        // Locale.US keeps the formatted URL independent of the device locale.
        String url = String.format(Locale.US, PATCH_URL_V3, getHost(), resoPatchRequest.getRid());
        String jsonPayload = getJsonPayload(resoPatchRequest);
        ReservationRestRequest<ReservationHistoryItem> resoPatchGsonRequest = new ReservationRestRequest<>(
                Request.Method.PUT,
                url,
                jsonPayload,
                getSuccessListener(),
                getErrorListener(),
                getHeaderParams(),
                new TypeToken<ReservationHistoryItem>() {
                });
        // A fixed tag marks every patch request alike, so all of them can be found or cancelled
        // together through the queue.
        resoPatchGsonRequest.setTag(getRequestTag());
        volleyRequestQueue.add(resoPatchGsonRequest);
    }

    @Override
    public boolean authRequired() {
        return !resoPatchRequest.isAnonymous();
    }

    @Override
    public Object getRequestTag() {
        return "patch-reservation";
    }
}
