/*
 * Groups the view calls an experience detail screen needs: show the detail item list, an error or
 * a login prompt, or open booking confirmation or a restaurant profile.
 */
package com.opentable.experience

import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.helpers.BookingArguments

class ExperiencesDetailContract {
    interface View {
        fun launchConfirmation(bookingArguments: BookingArguments)
        fun launchRestaurantProfile(restaurantAvailability: RestaurantAvailability)
        fun showError()
        fun showExperienceDetail(items: List<ExperienceDetailListItem>)
        fun showLogin()
    }

    interface Activity
}
