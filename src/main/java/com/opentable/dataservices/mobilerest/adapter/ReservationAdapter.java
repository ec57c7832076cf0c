/*
 * Fetches one reservation for the request given at construction. The provider is built once from
 * that request, so every fetchResponse on this adapter asks for the same reservation again, and
 * observers hear each answer or error.
 */
package com.opentable.dataservices.mobilerest.adapter;

import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationRequest;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.mobilerest.provider.ReservationProvider;

/** Loads one reservation again (its status, place in line, invitation). */
public class ReservationAdapter extends ObservableAdapter<ReservationHistoryItem> {

    private final ReservationRequest reservationRequest;

    public ReservationAdapter(ReservationRequest reservationRequest) {
        this.reservationRequest = reservationRequest;
        setProvider();
    }

    @Override
    protected void setProvider() {
        provider = new ReservationProvider(listener, errorListener, reservationRequest);
    }
}
