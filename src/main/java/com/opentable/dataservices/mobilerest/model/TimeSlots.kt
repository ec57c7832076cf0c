package com.opentable.dataservices.mobilerest.model

/** The slot of a group to book: the first available one, else the first. */
fun List<TimeSlot>.getTimeSlot(): TimeSlot? = firstOrNull { it.isAvailable } ?: firstOrNull()
