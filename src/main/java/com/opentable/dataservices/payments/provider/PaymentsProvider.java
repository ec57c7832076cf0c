/*
 * Sends one request to the payments host, not the mobile REST host, with every parameter fixed by
 * the constructor. authRequired() is true, so execute() reports an AuthFailureError when no diner
 * token is stored; otherwise the base headers carry it as Bearer.
 */
package com.opentable.dataservices.payments.provider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDiscount;
import com.opentable.dataservices.provider.ProviderBase;
import com.opentable.dataservices.util.payments.PaymentDiscountDeserializer;
import com.opentable.dataservices.util.payments.PaymentsErrorListener;
import com.opentable.dataservices.util.payments.PaymentsRestRequest;
import com.opentable.helpers.DomainHelper;

/**
 * One call to the payments server (PAYMENTS_HOST) on behalf of the signed-in diner: the method,
 * the path and the JSON body given, the answer parsed into the type of the TypeToken (payment
 * discounts through their own deserializer).
 */
public class PaymentsProvider<T> extends ProviderBase<T> {
    private final int method;
    private final String path;
    private final Object body;
    private final TypeToken<T> typeToken;
    /**
     * The caller chooses the request tag, so cancelAll(tag) stops only calls of that kind.
     */
    private final String tag;

    public PaymentsProvider(Response.Listener<T> successListener, Response.ErrorListener errorListener,
                            int method, String path, Object body, TypeToken<T> typeToken, String tag) {
        super(successListener, errorListener);
        this.method = method;
        this.path = path;
        this.body = body;
        this.typeToken = typeToken;
        this.tag = tag;
    }

    @Override
    public boolean authRequired() {
        return true;
    }

    @Override
    public void fetch() {
        // A null body sends no payload; any other body is turned into JSON at fetch time. The
        // error listener is adapted into a PaymentsErrorListener that passes each error unchanged
        // to the caller's listener.
        PaymentsRestRequest<T> request = new PaymentsRestRequest<>(method, DomainHelper.getPaymentsHost() + path,
                body != null ? getJsonPayload(body) : null, getSuccessListener(), new PaymentsErrorListener<T>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getErrorListener().onErrorResponse(error);
                    }
                }, getHeaderParams(), typeToken);
        // This is registered for every answer type, so a PaymentDiscount anywhere in an answer
        // goes through PaymentDiscountDeserializer.
        request.registerTypeAdapter(PaymentDiscount.class, new PaymentDiscountDeserializer());
        request.setTag(getRequestTag());
        volleyRequestQueue.add(request);
    }

    @Override
    protected Object getRequestTag() {
        return tag;
    }
}
