package com.opentable.experience

import com.opentable.dataservices.mobilerest.model.ExperienceAddOnItem
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.helpers.BookingArguments

/** The experience detail screen as its presenter drives it. */
interface ExperiencesContract {
    interface View {
        fun setTitle(title: String?)
        fun showExperienceDetail(items: List<ExperienceDetailListItem>)
        fun showError()
        fun hideError()
        fun launchConfirmation(bookingArguments: BookingArguments)
        fun launchRestaurantProfile(restaurantAvailability: RestaurantAvailability)
    }

    /** What the experience checkout steps share: the diner's special request and add-ons by id. */
    interface Interactor {
        var specialRequest: String?
        val addOnsData: MutableMap<String, ExperienceAddOnItem>?
    }
}
