package com.opentable.visadining

/** Whether the diner's Visa card was verified for the Visa dining collection in this session. */
class VisaDiningVerificationState {
    var isUserVisaVerified: Boolean = false
}
