/*
 * Profile event carrying a group of tapped time slots. Equality and hashCode follow the list's
 * own, so two events match only when both hold equal slots in the same order.
 */
package com.opentable.restaurant.view

import com.opentable.dataservices.mobilerest.model.TimeSlot

class TimeSlotGroupCLicked(val slots: List<TimeSlot>) : RestaurantProfileEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSlotGroupCLicked) return false

        if (slots != other.slots) return false

        return true
    }

    override fun hashCode(): Int {
        return slots.hashCode()
    }

    override fun toString(): String {
        return "TimeSlotGroupCLicked(slots=$slots)"
    }
}
