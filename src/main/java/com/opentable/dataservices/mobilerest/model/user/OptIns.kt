package com.opentable.dataservices.mobilerest.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** What the diner agreed to receive or share, by group; a missing group is not agreed to. */
@Parcelize
data class OptIns(
    var dataSharing: DataSharingOptIns? = null,
    var emailMarketing: EmailMarketingOptIns? = null,
    var smsNotifications: SmsNotificationOptIns? = null,
    var restaurantEmailMarketing: RestaurantEmailMarketingOptIns? = null,
    var openTableDataSharing: OpenTableDataSharing? = null
) : Parcelable {

    @Parcelize
    data class DataSharingOptIns(
        var shareWithRestaurants: Boolean = false,
        var shareWithPartners: Boolean = false
    ) : Parcelable

    /** The app's marketing e-mail, by category. */
    @Parcelize
    data class EmailMarketingOptIns(
        var newsletter: Boolean = false,
        var restaurantWeek: Boolean = false,
        var newRestaurants: Boolean = false,
        var specialOffers: Boolean = false,
        var recommendations: Boolean = false,
        var insider: Boolean = false,
        var productUpdates: Boolean = false
    ) : Parcelable {
        fun isOptedIntoAny(): Boolean =
            newsletter || restaurantWeek || newRestaurants || specialOffers || recommendations || insider || productUpdates
    }

    /** Text messages about reservations and about waitlist places. */
    @Parcelize
    data class SmsNotificationOptIns(
        var reservationSms: Boolean? = null,
        var waitlistSms: Boolean? = null
    ) : Parcelable

    /** The restaurant's own marketing e-mail. */
    @Parcelize
    data class RestaurantEmailMarketingOptIns(
        var restaurantEmails: Boolean? = null
    ) : Parcelable

    @Parcelize
    data class OpenTableDataSharing(
        var analytics: Boolean = false,
        var personalization: Boolean = false,
        var advertising: Boolean = false
    ) : Parcelable
}
