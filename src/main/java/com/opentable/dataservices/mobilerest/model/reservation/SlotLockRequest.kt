package com.opentable.dataservices.mobilerest.model.reservation

import com.opentable.dataservices.mobilerest.model.TableAttribute
import java.util.Date

/** The slot to hold: its time, the party, and the seating asked for. */
data class SlotLockRequest(
    val dateTime: Date?,
    val partySize: Int,
    val diningAreaId: String? = null,
    val tableAttribute: TableAttribute? = null,
    val reservationType: ReservationType = ReservationType.Standard
)
