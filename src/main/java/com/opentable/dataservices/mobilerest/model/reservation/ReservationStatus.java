package com.opentable.dataservices.mobilerest.model.reservation;

/**
 * Where a reservation stands; the server sends the ordinal.
 */
public enum ReservationStatus {
    Pending,
    DinerConfirmed,
    TableReady,
    Cancelled
}
