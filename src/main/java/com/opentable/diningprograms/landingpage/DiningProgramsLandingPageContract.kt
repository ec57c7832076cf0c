package com.opentable.diningprograms.landingpage

import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import java.util.Date

/** What the dining programmes' landing pages share: the programme's restaurants for a date, time and party. */
interface DiningProgramsLandingPageContract {
    interface View {
        fun showProgressBar(loading: Boolean)

        /** The restaurants with a free table loaded so far, in order. */
        fun showRestaurants(restaurants: List<RestaurantAvailability>)

        /** The date, time and party the restaurants are searched for. */
        fun setDtp(time: Date, covers: Int)
    }
}
