package com.opentable.dataservices.payments.adapter;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.user.payments.PaymentDiscount;
import com.opentable.dataservices.payments.model.AddPromoCodeError;
import com.opentable.dataservices.payments.provider.PaymentsProvider;

import java.nio.charset.StandardCharsets;

/**
 * Adds a promo code to the diner's payments account: the server answers the discount it gives,
 * or refuses with an AddPromoCodeError (read with getErrorResult()).
 */
public class AddPromoCodeAdapter extends ObservableAdapter<PaymentDiscount> {
    private static final String DISCOUNTS_PATH = "/api/v1/payments/discounts";

    private final PromoCodeRequest request = new PromoCodeRequest();

    public AddPromoCodeAdapter(Context context, String gpid, String promoCode) {
        request.opentableId = gpid;
        request.code = promoCode;
        setProvider();
    }

    @Override
    protected void setProvider() {
        provider = new PaymentsProvider<>(listener, errorListener, Request.Method.POST, DISCOUNTS_PATH, request,
                new TypeToken<PaymentDiscount>() {
                }, "payments-add-promo-code");
    }

    /** The next fetchResponse() sends this code instead. */
    public void setPromoCode(String promoCode) {
        request.code = promoCode;
        setProvider();
    }

    /** The body of the last refusal, or null when the last answer was none or has no body. */
    public AddPromoCodeError getErrorResult() {
        VolleyError error = getError();
        NetworkResponse response = error != null ? error.networkResponse : null;
        if (response == null || response.data == null) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), AddPromoCodeError.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static class PromoCodeRequest {
        @SerializedName("opentable_id")
        String opentableId;
        @SerializedName("code")
        String code;
    }
}
