/*
 * Builds a PaymentsProvider for one card change from the request and the update type, both fixed
 * at construction. Observers can tell which kind of change an answer belongs to through
 * getUpdateType().
 */
package com.opentable.dataservices.payments.adapter;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.payments.model.CardUpdateRequest;
import com.opentable.dataservices.payments.provider.PaymentsProvider;

/**
 * Makes one of the diner's cards the default, or deletes it, on the payments server; the answer
 * is the diner's payment details after the change.
 */
public class CardUpdateAdapter extends ObservableAdapter<PaymentDetails> {
    private static final String CARD_PATH = "/api/v1/payments/cards/%s";

    private final CardUpdateRequest request;
    private final CardUpdateRequest.UPDATE_TYPE updateType;

    public CardUpdateAdapter(Context context, CardUpdateRequest request, CardUpdateRequest.UPDATE_TYPE updateType) {
        // Both fields are assigned before setProvider(), which reads them to pick the method, the
        // path and the body.
        this.request = request;
        this.updateType = updateType;
        setProvider();
    }

    @Override
    protected void setProvider() {
        // Example: card c1 gives /api/v1/payments/cards/c1. A DELETE goes there with no body,
        // while a default change is a PUT to /api/v1/payments/cards/c1/default with the request as
        // JSON.
        String path = String.format(CARD_PATH, request.getCreditCardId());
        boolean delete = updateType == CardUpdateRequest.UPDATE_TYPE.DELETE;
        provider = new PaymentsProvider<>(listener, errorListener,
                delete ? Request.Method.DELETE : Request.Method.PUT,
                delete ? path : path + "/default", delete ? null : request,
                new TypeToken<PaymentDetails>() {
                }, "payments-card-update");
    }

    public CardUpdateRequest.UPDATE_TYPE getUpdateType() {
        return updateType;
    }
}
