/*
 * Volley request for payment calls that, on failure, parses the error response body with the same
 * parseNetworkResponse used for successes. It stores the result in its PaymentsErrorListener's
 * errorResult before passing the error on to the superclass, so the listener can read the server's
 * error payload.
 */
package com.opentable.dataservices.util.payments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.util.MobileRestRequest;

import java.util.Map;

public class PaymentsRestRequest<T> extends MobileRestRequest<T> {
    
    PaymentsErrorListener<T> errorListener;

    public PaymentsRestRequest(int method, String url, String postBody, Response.Listener successListener, PaymentsErrorListener<T> errorListener, Map requestMap, TypeToken typeToken) {
        super(method, url, postBody, successListener, errorListener, requestMap, typeToken);
        this.errorListener = errorListener;
    }

    @Override
    public void deliverError(VolleyError error) {
        if ( error != null && error.networkResponse != null ) {
            try {
                // An error body that does not match T throws here; the exception is printed,
                // errorResult keeps its previous value, and the error is still delivered below.
                Response<T> response = parseNetworkResponse(error.networkResponse);
                errorListener.errorResult = response.result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        super.deliverError(error);
    }
}
