package com.opentable.dataservices.mobilerest.model

/** Of a group of slots at one time, the one booked without an offer (else the first). */
fun List<TimeSlot>.getFromOfferId(): TimeSlot? = firstOrNull { !it.hasOffers() } ?: firstOrNull()
