/*
 * Profile event carrying the tapped time slot. Two events are equal, and hash alike, exactly when
 * their time slots are equal, and toString shows that slot.
 */
package com.opentable.restaurant.view

import com.opentable.dataservices.mobilerest.model.TimeSlot

class TimeSlotClicked(val timeSlot: TimeSlot) : RestaurantProfileEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSlotClicked) return false

        if (timeSlot != other.timeSlot) return false

        return true
    }

    override fun hashCode(): Int {
        return timeSlot.hashCode()
    }

    override fun toString(): String {
        return "TimeSlotClicked(timeSlot=$timeSlot)"
    }
}
