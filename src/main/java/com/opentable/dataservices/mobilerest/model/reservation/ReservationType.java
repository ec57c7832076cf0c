package com.opentable.dataservices.mobilerest.model.reservation;

/**
 * What kind of booking a reservation is.
 */
public enum ReservationType {
    Standard,
    Premium,
    Ticketed,
    RemoteWaitlist
}
