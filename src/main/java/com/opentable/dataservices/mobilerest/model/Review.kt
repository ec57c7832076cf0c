package com.opentable.dataservices.mobilerest.model

import android.os.Parcelable
import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.models.Reservation
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * A diner's review of a restaurant: the one a diner writes after dining, and those the profile
 * lists with their author, the restaurant's reply and other diners' votes.
 */
@Parcelize
data class Review(
    var id: String? = null,
    var restaurantId: Int = 0,
    var reservationId: String? = null,
    var confirmationNumber: String? = null,
    var customerEmailAddress: String? = null,
    var review: String? = null,
    var privateNoteToRestaurant: String? = null,
    var statistics: Statistics = Statistics(),
    var photos: Array<Photo>? = null,
    var author: String? = null,
    var authorMetro: String? = null,
    var authorDetails: AuthorDetails? = null,
    var reservationDate: Date? = null,
    var reply: Reply? = null,
    var boldRanges: List<BoldRange>? = null,
    var highlights: List<Highlight>? = null,
    var positiveFeedback: Int? = null,
    var negativeFeedback: Int? = null,
    var isLiked: Boolean = false,
    var isDisliked: Boolean = false,
    /** The signed-in diner's own vote on this review, if any. */
    var reviewRating: ReviewFeedback.Feedback? = null,
    /** What the diner dined for, when they said. */
    var occasion: BookingOccasion? = null
) : Parcelable {

    /** A stand-in row of a list (no review of a diner), known by its id alone. */
    constructor(id: String) : this(id = id, restaurantId = 0)

    /** The review a diner writes for a reservation, before any text or rating. */
    constructor(reservation: Reservation) : this(
        restaurantId = reservation.restaurantId,
        reservationId = reservation.id,
        confirmationNumber = reservation.confirmationNumber.toString(),
        customerEmailAddress = reservation.userEmail,
        reservationDate = reservation.time
    )

    /** How many reviews the author has had approved. */
    @Parcelize
    data class AuthorDetails(
        val approvedTextReviews: Int? = null,
        val approvedRatingOnlyReviews: Int? = null,
        /** The author's initials, on a circle of their profile colour (an index of the palette). */
        val initials: String? = null,
        val publicProfileColor: Int? = null
    ) : Parcelable

    /** The restaurant's answer to the review. */
    @Parcelize
    data class Reply(
        val message: String? = null,
        val dateTime: Date? = null
    ) : Parcelable

    /** A part of the text to show in bold: length characters from location. */
    @Parcelize
    data class BoldRange(
        val location: Int = 0,
        val length: Int = 0
    ) : Parcelable

    /** A searched term found in the text, from startIndex to endIndex. */
    @Parcelize
    data class Highlight(
        val startIndex: Int? = null,
        val endIndex: Int? = null
    ) : Parcelable
}
