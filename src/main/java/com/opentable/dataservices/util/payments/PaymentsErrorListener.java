/*
 * Volley error listener that also holds a parsed error body in errorResult, which
 * PaymentsRestRequest fills before the error is delivered.
 */
package com.opentable.dataservices.util.payments;

import com.android.volley.Response;

public abstract class PaymentsErrorListener<T> implements Response.ErrorListener {
    public T errorResult = null;
}
