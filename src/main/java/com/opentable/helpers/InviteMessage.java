/*
 * Builds a plain-text share intent for a reservation. The subject names the restaurant. The body
 * is a plural string chosen by party size, filled with the party size, the name, the date and time
 * with year, and the single-line address.
 */
package com.opentable.helpers;

import android.content.Context;
import android.content.Intent;

import com.opentable.R;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;

/**
 * The message that shares a reservation with others: where, when, for how many.
 */
public class InviteMessage {
    private final Context context;
    private final Reservation reservation;

    public InviteMessage(Context context, Reservation reservation) {
        this.context = context;
        this.reservation = reservation;
    }

    public Intent getIntent() {
        Restaurant restaurant = reservation.getRestaurant();
        // Without a restaurant object, the reservation's own stored name is used and the address
        // is empty.
        String name = restaurant != null ? restaurant.getName() : reservation.getRestaurantName();
        String address = restaurant != null ? AddressFormatter.getSingleLineAddress(restaurant) : "";
        // Party size is passed twice: once to pick the plural form, once as the first format
        // argument. A null address from the formatter becomes empty text.
        String text = context.getResources().getQuantityString(R.plurals.invite_message_text, reservation.getPartySize(),
                reservation.getPartySize(), name, OtDateFormatter.getReservationDateWithTimeFormat(reservation.getTime(), true),
                address == null ? "" : address);
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.invite_message_subject, name))
                .putExtra(Intent.EXTRA_TEXT, text);
    }
}
