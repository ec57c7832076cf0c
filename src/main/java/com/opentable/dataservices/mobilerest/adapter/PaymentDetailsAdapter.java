package com.opentable.dataservices.mobilerest.adapter;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDetails;
import com.opentable.dataservices.payments.provider.PaymentsProvider;

/**
 * Sends the diner's payment notification and tip preferences to the payments server; the answer
 * is the diner's payment details as the server keeps them.
 */
public class PaymentDetailsAdapter extends ObservableAdapter<PaymentDetails> {
    private static final String DETAILS_PATH = "/api/v1/payments/details";

    private final PaymentDetails request;

    public PaymentDetailsAdapter(Context context, PaymentDetails request) {
        this.request = request;
        setProvider();
    }

    @Override
    protected void setProvider() {
        provider = new PaymentsProvider<>(listener, errorListener, Request.Method.PUT, DETAILS_PATH, request,
                new TypeToken<PaymentDetails>() {
                }, "payments-details");
    }
}
