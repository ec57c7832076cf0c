package com.opentable.models

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.invitefriends.Invite
import com.opentable.dataservices.mobilerest.model.DiningArea
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.TicketDetails
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion
import com.opentable.dataservices.mobilerest.model.reservation.CancellationPolicy
import com.opentable.dataservices.mobilerest.model.reservation.MakeRequest
import com.opentable.dataservices.mobilerest.model.reservation.PremiumAccessPartner
import com.opentable.dataservices.mobilerest.model.restaurant.WaitingParties
import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.dataservices.mobilerest.model.user.ReservationHistoryItem
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A diner's reservation as the app shows and changes it; made from the server's history item and
 * turned back into one to update the stored history.
 */
@Parcelize
data class Reservation(
    var id: String? = null,
    var confirmationNumber: Long = 0,
    var token: String? = null,
    var time: Date? = null,
    var partySize: Int = 0,
    var restaurant: Restaurant? = null,
    var reservationStatus: ReservationStatus? = null,
    var reservationType: ReservationType? = null,
    var notes: String? = null,
    var points: Int = 0,
    var pointsType: String? = null,
    var offerId: String? = null,
    var offerName: String? = null,
    var userEmail: String? = null,
    var placeInLine: Int? = null,
    var preBookingPlaceInLine: Int? = null,
    var premiumAccessPartner: PremiumAccessPartner? = null,
    var diningRewardData: DiningRewardData? = null,
    var ticketDetails: TicketDetails? = null,
    var tableAttribute: TableAttribute? = null,
    var paymentEnabled: Boolean = false,
    var isShouldShowReview: Boolean = false,
    var isPop: Boolean = false,
    var isFailedToAttachPointRedemptionCard: Boolean = false,
    var nonBookableExperienceIds: List<String>? = null,
    var reservationId: Long = 0,
    var review: Review? = null,
    var invitation: Invite? = null,
    var isHost: Boolean = false,
    var isGuestInvitation: Boolean = false,
    var waitingParties: List<WaitingParties>? = null,
    var transaction: TicketTransaction? = null,
    var thirdPartySCAURL: String? = null,
    @JvmField var hasVisaPrivilegedAccess: Boolean = false,
    var diningArea: DiningArea? = null,
    var selectedOccasion: BookingOccasion? = null,
    var creditCardCancellationPolicy: CancellationPolicy? = null,
    var isGroceryReservation: Boolean = false,
    /** The points a premium table costs (0 when the table is not a premium one). */
    val premiumTablePrice: PremiumTablePrice = PremiumTablePrice(0),
    /** The phone the restaurant reaches the diner at for this booking, and its country. */
    var number: String? = null,
    var countryId: String? = null
) : Parcelable {

    @Parcelize
    data class PremiumTablePrice(val amount: Int) : Parcelable

    /** The booking a request will make, before it is made: what the confirmation screen sums up. */
    constructor(restaurant: Restaurant?, makeRequest: MakeRequest, waitingParties: List<WaitingParties>?, ticketDetails: TicketDetails?) : this(
        restaurant = restaurant,
        time = makeRequest.dateTime,
        partySize = makeRequest.partySize,
        reservationType = makeRequest.reservationType,
        points = makeRequest.points,
        pointsType = makeRequest.pointsType,
        tableAttribute = makeRequest.tableAttribute,
        ticketDetails = ticketDetails,
        waitingParties = waitingParties,
        preBookingPlaceInLine = (waitingParties?.size ?: 0) + 1
    )

    var restaurantId: Int
        get() = restaurant?.id ?: 0
        set(value) {
            restaurant = restaurant?.copy(id = value) ?: Restaurant(id = value)
        }

    val restaurantName: String?
        get() = restaurant?.name

    val restaurantCustomDayMessages: List<CustomDayMessage>?
        get() = restaurant?.customDayMessages

    /** The points shown for the reservation; none once it is cancelled. */
    val displayedPoints: Int
        get() = if (isCanceledReservation) 0 else points

    val placeInLineText: String
        get() = placeInLine?.toString() ?: ""

    val isCanceledReservation: Boolean
        get() = reservationStatus == ReservationStatus.Cancelled

    val isTicketedReservation: Boolean
        get() = reservationType == ReservationType.Ticketed

    val isWaitlistReservation: Boolean
        get() = reservationType == ReservationType.RemoteWaitlist

    val isTicketedOrWaitlist: Boolean
        get() = isTicketedReservation || isWaitlistReservation

    val isPast: Boolean
        get() = time?.before(Date()) ?: false

    val isUpcoming: Boolean
        get() = !isPast && !isCanceledReservation

    /** Someone else's upcoming reservation that this diner was invited to. */
    val isUpcomingGuestReservation: Boolean
        get() = isGuestInvitation && isUpcoming

    /** A past (or cancelled) reservation that this diner was invited to. */
    val isInviteFriendsPastReservation: Boolean
        get() = isGuestInvitation && !isUpcoming

    val isGuestInvitationCancelledReso: Boolean
        get() = isGuestInvitation && isCanceledReservation

    /** This diner, a guest of the invitation, said yes. */
    fun guestHasAccepted(): Boolean = invitation?.guests?.firstOrNull { it.isCurrentUser == true }?.accepted == true

    /** This diner, a guest of the invitation, said no. */
    fun guestHasDeclined(): Boolean = invitation?.guests?.firstOrNull { it.isCurrentUser == true }?.accepted == false

    /** A table other than a standard one was booked. */
    fun hasAlternateTableType(): Boolean = tableAttribute != null && tableAttribute != TableAttribute.STANDARD

    /** Booked in a dining area other than the restaurant's usual one. */
    fun hasCustomDiningArea(): Boolean =
        diningArea?.diningAreaId != null && diningArea?.diningAreaId != restaurant?.defaultAreaId

    /** A table other than a standard one in the dining area booked. */
    fun hasAlternateTableForDiningArea(): Boolean =
        diningArea?.tableAttribute != null && diningArea?.tableAttribute != TableAttribute.STANDARD

    val diningAreaDisplayName: String?
        get() = diningArea?.name

    val diningAreaTableDisplayName: String?
        get() = getTableAttributeDescription(diningArea?.tableAttribute ?: tableAttribute)

    /** The name of the dining area's environment (inside, outside); -1 when it has none. */
    val diningEnvironmentDisplayResource: Int
        get() = diningArea?.environment?.displayResource ?: -1

    fun getTableAttributeDescription(): String? = getTableAttributeDescription(tableAttribute)

    fun getTableAttributeDescription(attribute: TableAttribute?): String? = attribute?.filterDisplayName

    fun setStatus(status: Int) {
        reservationStatus = ReservationStatus.values().getOrNull(status)
    }

    /** Two copies of one booking: same confirmation number at the same restaurant. */
    fun basicallyEquals(other: Reservation?): Boolean =
        other != null && other.confirmationNumber == confirmationNumber && other.restaurantId == restaurantId

    fun asReservationHistoryItem(): ReservationHistoryItem = ReservationHistoryItem(
        id = id,
        confirmationNumber = confirmationNumber,
        token = token,
        status = reservationStatus?.ordinal ?: 0,
        type = reservationType,
        dateTime = time,
        partySize = partySize,
        restaurant = restaurant,
        notes = notes,
        points = points,
        pointsType = pointsType,
        offerId = offerId,
        offerName = offerName,
        placeInLine = placeInLine,
        diningRewardData = diningRewardData,
        review = review,
        invitation = invitation,
        isHost = isHost,
        isGuestInvitation = isGuestInvitation,
        selectedOccasion = selectedOccasion,
        number = number,
        countryId = countryId
    )

    companion object {
        @JvmStatic
        fun createFromJsonResponseObject(item: ReservationHistoryItem, userEmail: String?): Reservation = Reservation(
            id = item.id,
            confirmationNumber = item.confirmationNumber,
            token = item.token,
            time = item.dateTime,
            partySize = item.partySize,
            restaurant = item.restaurant,
            reservationStatus = ReservationStatus.values().getOrNull(item.status),
            reservationType = item.type,
            notes = item.notes,
            points = item.points,
            pointsType = item.pointsType,
            offerId = item.offerId,
            offerName = item.offerName,
            userEmail = userEmail,
            placeInLine = item.placeInLine,
            diningRewardData = item.diningRewardData,
            review = item.review,
            invitation = item.invitation,
            isHost = item.isHost,
            isGuestInvitation = item.isGuestInvitation,
            selectedOccasion = item.selectedOccasion,
            number = item.number,
            countryId = item.countryId
        )
    }
}
