package com.opentable.helpers

import com.opentable.invitefriends.Invite
import com.opentable.models.Reservation
import com.opentable.models.RestaurantOffer
import java.util.Date

/** What a diner may still do with a reservation, and the offer it was booked with. */
class ReservationHelper {

    private fun isUpcoming(reservation: Reservation): Boolean =
        !reservation.isCanceledReservation && reservation.time?.after(Date()) == true

    /** Time, party and seating can be changed until it starts; tickets and waitlist places can't. */
    fun isModifiable(reservation: Reservation): Boolean =
        isUpcoming(reservation) && !reservation.isTicketedReservation && !reservation.isWaitlistReservation

    /** A prepaid offer is paid for and is not cancelled in the app; a guest answers the invitation instead. */
    fun isCancellable(reservation: Reservation, offer: RestaurantOffer?): Boolean =
        isUpcoming(reservation) && !reservation.isGuestInvitation && offer?.pricePerCover?.prePaymentRequired != true

    fun shouldShowInvite(reservation: Reservation, offer: RestaurantOffer?): Boolean =
        isUpcoming(reservation) && !reservation.isWaitlistReservation && offer?.pricePerCover?.prePaymentRequired != true

    /** Fewer guests have accepted than the party has seats for. */
    fun canInviteMoreGuests(reservation: Reservation): Boolean =
        (reservation.invitation?.countAcceptedGuests() ?: 0) < reservation.partySize

    fun getHostName(invite: Invite?): String? =
        invite?.guests?.firstOrNull { it.isHost == true }?.firstName

    /** The offer cached when it was booked, else the one the reservation names. */
    fun getRestaurantOffer(reservation: Reservation): RestaurantOffer? =
        OffersCache().getValidOffer(reservation.id)
            ?: reservation.offerId?.toIntOrNull()?.let { RestaurantOffer(id = it, name = reservation.offerName) }
}
