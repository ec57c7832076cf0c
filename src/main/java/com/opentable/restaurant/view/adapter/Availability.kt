/*
 * Profile list item holding availability results plus three flags. Equality and hashCode cover all
 * four values, so items that differ in any one flag are unequal, and toString prints all four.
 */
package com.opentable.restaurant.view.adapter

import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult

class Availability(
        val slots: AvailabilityResult?,
        val isAvailabilityAlertEnabled: Boolean,
        val isGroceryStore: Boolean,
        val hideSpecials: Boolean
) : RestProfileListItem(3, 0, true) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Availability) return false

        if (slots != other.slots) return false
        if (isAvailabilityAlertEnabled != other.isAvailabilityAlertEnabled) return false
        if (isGroceryStore != other.isGroceryStore) return false
        if (hideSpecials != other.hideSpecials) return false

        return true
    }

    override fun hashCode(): Int {
        // Values are folded in order with multiplier 31, with null slots counting as 0 and each
        // flag as 1 or 0. With null slots and all flags true, the result is ((1×31)+1)×31+1 = 993.
        var result = slots?.hashCode() ?: 0
        result = 31 * result + (if (isAvailabilityAlertEnabled) 1 else 0)
        result = 31 * result + (if (isGroceryStore) 1 else 0)
        result = 31 * result + (if (hideSpecials) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "Availability(slots=$slots, isAvailabilityAlertEnabled=$isAvailabilityAlertEnabled" +
                ", isGroceryStore=$isGroceryStore, hideSpecials=$hideSpecials)"
    }
}
