package com.opentable.dataservices.mobilerest.model.reservation

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem
import com.opentable.dataservices.mobilerest.model.TableAttribute
import com.opentable.dataservices.mobilerest.model.restaurant.AccessRuleQuery
import com.opentable.dataservices.mobilerest.model.user.OptIns
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * The booking the confirmation screen sends: the locked slot (restaurant, time, party, lock id),
 * its kind, the diner's details and choices, and what the booking is paid or held with.
 */
@Parcelize
open class MakeRequest(
    var rid: Int = 0,
    var dateTime: Date? = null,
    var partySize: Int = 0,
    var slotLockId: String? = null,
    var reservationType: ReservationType? = ReservationType.Standard,
    var attribution: Attribution? = null,
    var accessRuleQuery: AccessRuleQuery? = null,
    var tableAttribute: TableAttribute? = null,
    var diningAreaId: String? = null,
    var requiresCreditCard: Boolean = false,
    var creditCardLock: CreditCardLock? = null,
    var thirdPartyCreditCardLock: ThirdPartyCreditCardLock? = null,
    var currencyCode: String? = null,
    var priceAmount: Int = 0,
    var totalPrice: String? = null,
    var points: Int = 0,
    var pointsType: String? = null,
    var pointRedemptionToken: String? = null,
    var pointRedemptionDisplayValue: String? = null,
    var loyaltyProgramOptIn: Boolean = false,
    var conflictingReservation: ExistingReservationDetails? = null,
    var correlationId: String? = null,
    var gpid: String? = null,
    var dinerId: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var phoneNumber: String? = null,
    var specialRequests: String? = null,
    var occasion: BookingOccasion? = null,
    var offerId: Int? = null,
    var offerVersionId: Int? = null,
    var restaurantEmailOptIn: Boolean = false,
    var optIns: OptIns? = null,
    var ticketed: TicketExperience? = null,
    var addOns: List<ExperienceAddOnItem>? = null,
    var origin: String? = null
) : Parcelable {

    /** The request for a log line: which booking, without the diner's personal details or card. */
    fun compliantToString(): String =
        "MakeRequest(rid=$rid, dateTime=$dateTime, partySize=$partySize, slotLockId=$slotLockId, " +
            "reservationType=$reservationType, requiresCreditCard=$requiresCreditCard, " +
            "hasCreditCardLock=${creditCardLock != null}, points=$points, offerId=$offerId)"
}
