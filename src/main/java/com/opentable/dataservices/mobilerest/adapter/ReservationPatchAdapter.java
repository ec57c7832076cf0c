package com.opentable.dataservices.mobilerest.adapter;

import com.opentable.dataservices.adapter.PaymentsObservableAdapter;
import com.opentable.dataservices.mobilerest.model.reservation.ReservationPatchRequestOld;
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem;
import com.opentable.dataservices.mobilerest.provider.ReservationPatchProvider;

/**
 * Wraps a reservation patch request in a ReservationPatchProvider that reports a
 * ReservationHistoryItem through the inherited listener and errorListener.
 */
public class ReservationPatchAdapter extends PaymentsObservableAdapter<ReservationHistoryItem> {

    public ReservationPatchRequestOld patchRequest;

    public ReservationPatchAdapter(ReservationPatchRequestOld patchRequest) {
        this.patchRequest = patchRequest;
        // patchRequest must be assigned first because setProvider passes it to the provider.
        // Changing it later needs another setProvider call.
        setProvider();
    }

    public void setProvider() {
        provider = new ReservationPatchProvider(listener, errorListener, patchRequest);
    }
}
