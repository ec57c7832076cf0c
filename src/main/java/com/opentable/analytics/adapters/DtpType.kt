package com.opentable.analytics.adapters

/** Whether a search was for any time (the app's time) or for a time the diner set, as tracked. */
enum class DtpType(val trackingName: String) {
    ANYTIME("anytime"),
    SPECIFIC("specific")
}
