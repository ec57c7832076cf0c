/*
 * Stamps the request with the device's details, then posts a payments registration for the
 * signed-in diner through a PaymentsProvider.
 */
package com.opentable.dataservices.payments.adapter;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.adapter.PaymentsObservableAdapter;
import com.opentable.dataservices.payments.model.PaymentRegistrationRequest;
import com.opentable.dataservices.payments.model.PaymentRegistrationResponse;
import com.opentable.dataservices.payments.provider.PaymentsProvider;

/**
 * Registers the signed-in diner (of the given account type) with the payments server; a refusal's
 * body is a PaymentRegistrationResponse too (getErrorResult()).
 */
public class PaymentRegistrationAdapter extends PaymentsObservableAdapter<PaymentRegistrationResponse> {
    private static final String REGISTER_PATH = "/api/v1/payments/register";

    private final PaymentRegistrationRequest request;

    public PaymentRegistrationAdapter(Context context, PaymentRegistrationRequest request, String accountType) {
        this.request = request;
        // The caller's request object is changed in place: its device details get the app's
        // package name, and the account type as the server type.
        PaymentRegistrationRequest.DeviceDetails device = new PaymentRegistrationRequest.DeviceDetails();
        device.setBundleIdentifier(context.getPackageName());
        device.setServerType(accountType);
        request.setDeviceDetails(device);
        setProvider();
    }

    @Override
    protected void setProvider() {
        // The provider keeps the request object itself and serializes it only when it fetches, so
        // changes made to the request before then still reach the server.
        provider = new PaymentsProvider<>(listener, errorListener, Request.Method.POST, REGISTER_PATH, request,
                new TypeToken<PaymentRegistrationResponse>() {
                }, "payments-registration");
    }
}
