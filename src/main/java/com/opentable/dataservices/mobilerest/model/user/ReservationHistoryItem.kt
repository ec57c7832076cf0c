package com.opentable.dataservices.mobilerest.model.user

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.dataservices.mobilerest.model.loyalty.DiningRewardData
import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion
import com.opentable.dataservices.mobilerest.model.reservation.ReservationStatus
import com.opentable.dataservices.mobilerest.model.reservation.ReservationType
import com.opentable.invitefriends.Invite
import com.opentable.models.Restaurant
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A reservation as the server lists it in the diner's history; status is the ordinal of
 * ReservationStatus.
 */
@Parcelize
data class ReservationHistoryItem(
    var id: String? = null,
    var confirmationNumber: Long = 0,
    var token: String? = null,
    var status: Int = 0,
    var type: ReservationType? = null,
    var dateTime: Date? = null,
    var partySize: Int = 0,
    var restaurant: Restaurant? = null,
    var notes: String? = null,
    var points: Int = 0,
    var pointsType: String? = null,
    var offerId: String? = null,
    var offerName: String? = null,
    var placeInLine: Int? = null,
    /** The dining reward that the booking redeemed points for. */
    var diningRewardData: DiningRewardData? = null,
    /** The diner's review of it, once written. */
    var review: Review? = null,
    var invitation: Invite? = null,
    var isHost: Boolean = false,
    var isGuestInvitation: Boolean = false,
    @SerializedName("occasion") var selectedOccasion: BookingOccasion? = null,
    /** The phone given for the booking, and its country. */
    @SerializedName("phoneNumber") var number: String? = null,
    @SerializedName("phoneCountryId") var countryId: String? = null
) : Parcelable {

    /** Still to come and not cancelled. */
    val isUpcoming: Boolean
        get() = status != ReservationStatus.Cancelled.ordinal && dateTime?.after(Date()) == true
}
