/*
 * Stateless RestaurantProfileEvent exposed as one shared INSTANCE that passes null to its
 * superclass.
 */
package com.opentable.restaurant.view;

public final class AvailabilityAlertClick extends RestaurantProfileEvent {
    public static final AvailabilityAlertClick INSTANCE = new AvailabilityAlertClick();

    private AvailabilityAlertClick() {
        super(null);
    }
}
