/*
 * Maps each booking occasion to the string resource that labels it. The when is used as a value
 * and has no else branch, so a new enum constant fails to compile until it gets a label here.
 */
package com.opentable.activities.restaurant.reviews

import com.opentable.R
import com.opentable.dataservices.mobilerest.model.reservation.BookingOccasion

/** The label a review shows for the occasion the diner dined for. */
val BookingOccasion.stringResource: Int
    get() = when (this) {
        BookingOccasion.BIRTHDAY -> R.string.review_occasion_birthday
        BookingOccasion.ANNIVERSARY -> R.string.review_occasion_anniversary
        BookingOccasion.DATE -> R.string.review_occasion_date
        BookingOccasion.BUSINESS_MEAL -> R.string.review_occasion_business
        BookingOccasion.SPECIAL_OCCASION -> R.string.review_occasion_special
        BookingOccasion.NONE -> R.string.review_occasion_none
    }
