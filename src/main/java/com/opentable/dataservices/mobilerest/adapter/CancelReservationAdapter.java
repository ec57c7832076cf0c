package com.opentable.dataservices.mobilerest.adapter;

import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.reservation.CancelRequest;
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult;
import com.opentable.dataservices.mobilerest.provider.CancelReservationProvider;

/**
 * Cancels one reservation; observers are told when the answer (the restaurant's availability
 * around the freed time) or the error comes in.
 */
public class CancelReservationAdapter extends ObservableAdapter<AvailabilityResult> {

    public final CancelRequest request;

    public CancelReservationAdapter(CancelRequest request) {
        this.request = request;
        setProvider();
    }

    @Override
    protected void setProvider() {
        provider = new CancelReservationProvider(listener, errorListener, request);
    }
}
