package com.opentable.dataservices.payments.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where the payment of a reservation being dined stands, as the payments server reports it.
 */
public class PaymentStatus {

    /**
     * From no ticket yet, through the table's ticket found, to the check paid here or closed at
     * the restaurant.
     */
    public enum PaymentState {
        @SerializedName("unknown") UNKNOWN,
        @SerializedName("ticket_not_found") TICKET_NOT_FOUND,
        @SerializedName("ticket_found") TICKET_FOUND,
        @SerializedName("payment_pending") PAYMENT_PENDING,
        @SerializedName("payment_done") PAYMENT_DONE,
        @SerializedName("ticket_closed_externally") TICKET_CLOSED_EXTERNALLY
    }

    @SerializedName("payment_state")
    private PaymentState paymentState;

    public PaymentState getPaymentState() {
        return paymentState != null ? paymentState : PaymentState.UNKNOWN;
    }
}
