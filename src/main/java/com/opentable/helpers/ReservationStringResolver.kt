/*
 * Every booking message comes as two resource ids, and the priority-seating one wins only when the
 * restaurant, or the reservation's restaurant, answers usesPrioritySeating() with true. A null
 * restaurant, a null reservation or a reservation without a restaurant all get the standard
 * wording. Both pick overloads end in the same Restaurant test, so a reservation's wording follows
 * its own restaurant. String results are read through ResourceHelper from the application's
 * resources. A few methods ignore their argument and return one fixed id.
 */
package com.opentable.helpers

import com.opentable.R
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem
import com.opentable.models.Reservation
import com.opentable.models.Restaurant

/**
 * Picks each booking text by whether the restaurant takes priority seating (its own wording) or
 * reservations. Methods ending in a resource id return it for the caller to format.
 */
object ReservationStringResolver : ReservationStrings {

    /**
     * A null restaurant and a false flag both fail the == true test, so both yield the standard
     * id; only an explicit true yields the priority-seating id.
     */
    private fun pick(restaurant: Restaurant?, prioritySeating: Int, reservation: Int): Int =
        if (restaurant?.usesPrioritySeating() == true) prioritySeating else reservation

    /**
     * Goes through the reservation's restaurant, so a null reservation and a reservation whose
     * restaurant is null both fall to the standard id.
     */
    private fun pick(reservation: Reservation?, prioritySeating: Int, standard: Int): Int =
        pick(reservation?.restaurant, prioritySeating, standard)

    /**
     * Reads the text with no format arguments; methods that return an Int leave resolving and
     * formatting to the caller.
     */
    private fun text(id: Int): String = ResourceHelper.getString(id)

    override fun getReserveButtonText(restaurant: Restaurant?): String =
        text(pick(restaurant, R.string.rsr_reserve_button_ps, R.string.rsr_reserve_button))

    override fun getUserInvalidMessage(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_user_invalid_ps, R.string.rsr_user_invalid)

    override fun getUserAlreadyRegisteredMessage(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_user_registered_ps, R.string.rsr_user_registered)

    override fun getCancelProblemMessage(reservation: Reservation?): String =
        text(pick(reservation, R.string.rsr_cancel_problem_ps, R.string.rsr_cancel_problem))

    override fun getReservationChangedMessage(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_changed_ps, R.string.rsr_changed)

    override fun getFailedToAssociateDiningRewardError(reservation: Reservation?): String =
        text(pick(reservation, R.string.rsr_reward_not_attached_ps, R.string.rsr_reward_not_attached))

    override fun getCancelDiningRewardReservationMessage(reservation: Reservation?): String =
        text(pick(reservation, R.string.rsr_cancel_with_reward_ps, R.string.rsr_cancel_with_reward))

    override fun getCancelReservationTitle(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_cancel_title_ps, R.string.rsr_cancel_title)

    override fun getCancellationConfirmationText(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_cancel_confirm_ps, R.string.rsr_cancel_confirm)

    override fun getCancellingReservationMessage(reservation: Reservation?): String =
        text(pick(reservation, R.string.rsr_cancelling_ps, R.string.rsr_cancelling))

    override fun getCreditCardConfirmationWarning(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_card_warning_ps, R.string.rsr_card_warning)

    override fun getFailedToShareError(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_share_failed_ps, R.string.rsr_share_failed)

    /**
     * Delegates to the Boolean overload so this path and callers that already hold the flag share
     * one mapping; a null restaurant counts as false.
     */
    override fun getCancelledReservationText(restaurant: Restaurant?): Int =
        getCancelledReservationText(restaurant?.usesPrioritySeating() == true)

    /**
     * Serves callers that have the priority-seating flag but no Restaurant object.
     */
    fun getCancelledReservationText(isPrioritySeating: Boolean): Int =
        if (isPrioritySeating) R.string.rsr_cancelled_ps else R.string.rsr_cancelled

    /** Restaurant profiles carry no priority-seating flag, so they use the reservation wording. */
    override fun getRestProfileTabHeader(restaurantAvailability: RestaurantAvailability?): String =
        text(R.string.rsr_profile_tab)

    override fun getReservationDetailsTitle(restaurant: Restaurant?): String =
        text(pick(restaurant, R.string.rsr_details_title_ps, R.string.rsr_details_title))

    override fun getReservationCannotBeCanceledMessage(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_cannot_cancel_ps, R.string.rsr_cannot_cancel)

    /** Formatted with the table's price in points and the diner's balance. */
    fun getPremiumPostBookingNote(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_premium_post_ps, R.string.rsr_premium_post)

    fun getPremiumPreBookingNote(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_premium_pre_ps, R.string.rsr_premium_pre)

    /**
     * Returns one plurals id whatever the restaurant, so waitlist wording never varies with
     * priority seating; the caller resolves it with a quantity.
     */
    fun getWaitlistPartyDescription(restaurant: Restaurant?): Int = R.plurals.rsr_waitlist_party

    /**
     * A plurals id, so the caller picks the form with the party size, for example through
     * ResourceHelper.getQuantityString.
     */
    fun getReservationPartyDescription(restaurant: Restaurant?): Int =
        pick(restaurant, R.plurals.rsr_party_ps, R.plurals.rsr_party)

    fun getInviteFriendsCanceledMessage(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_invite_cancelled_ps, R.string.rsr_invite_cancelled)

    fun getReservationPastMessage(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_past_ps, R.string.rsr_past)

    fun getPointsCannotBeCollectedMessage(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_no_points_ps, R.string.rsr_no_points)

    fun getHyperwalletCancellationText(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_cash_reward_cancel_ps, R.string.rsr_cash_reward_cancel)

    fun getGiftsCancellationText(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_gift_reward_cancel_ps, R.string.rsr_gift_reward_cancel)

    fun getMoreAdvanceNoticeMessage(restaurant: Restaurant?): String =
        text(pick(restaurant, R.string.rsr_more_notice_ps, R.string.rsr_more_notice))

    fun getReservationUnchangedWarning(restaurant: Restaurant?): String =
        text(pick(restaurant, R.string.rsr_unchanged_ps, R.string.rsr_unchanged))

    fun getReservationConfirmedMessage(reservation: Reservation?): String =
        text(pick(reservation, R.string.rsr_confirmed_ps, R.string.rsr_confirmed))

    /**
     * Fixed text with no priority-seating variant.
     */
    fun getSmsLearnMore(): String = text(R.string.rsr_sms_learn_more)

    /**
     * Takes the flag directly rather than a restaurant, like getCancelledReservationText(Boolean).
     */
    fun getSmsDialogMessage(isPrioritySeating: Boolean): Int =
        if (isPrioritySeating) R.string.rsr_sms_message_ps else R.string.rsr_sms_message

    /**
     * Both time-slot ids ignore the availability argument and always return the same id.
     */
    fun getHeaderForTimeSlots(restaurantAvailability: RestaurantAvailability?): Int = R.string.rsr_no_slots_header

    fun getReservationsUnavailableError(restaurantAvailability: RestaurantAvailability?): Int = R.string.rsr_no_slots_text

    /** Formatted with the name of the restaurant held. */
    fun getDoubleTroubleDescriptionText(reservation: Reservation?): Int =
        pick(reservation, R.string.rsr_double_description_ps, R.string.rsr_double_description)

    fun getDoubleTroubleConfirmButtonText(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_double_confirm_ps, R.string.rsr_double_confirm)

    /**
     * A history item carries its own restaurant, which goes through the Restaurant overload; a
     * null item yields the standard id.
     */
    fun getExistingReservationFoundText(reservation: ReservationHistoryItem?): Int =
        pick(reservation?.restaurant, R.string.rsr_existing_found_ps, R.string.rsr_existing_found)

    /**
     * Fixed id: joining a waitlist has one wording for both kinds of restaurant.
     */
    fun getWaitlistJoinedText(restaurant: Restaurant?): Int = R.string.rsr_waitlist_joined

    fun getResoConfirmedText(restaurant: Restaurant?): Int =
        pick(restaurant, R.string.rsr_reso_confirmed_ps, R.string.rsr_reso_confirmed)
}
