package com.opentable.analytics.adapters;

/** Where on a booked reservation's details screen the diner tapped. */
public enum DiningModeTapLocation {
    ADDCALENDAR,
    ADDSPECIALREQUEST,
    CALL,
    CANCEL,
    INVITE_GUESTS,
    MAP,
    MODIFY,
    OCCASION,
    SHARE
}
