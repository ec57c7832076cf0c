package com.opentable.activities.search

import androidx.fragment.app.Fragment
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerAutocompleteResult
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.models.ParcelableBaseLocation

/**
 * An autocomplete input shown inside a search screen; what it picks goes to the screen that holds
 * it, its FragmentCloser.
 */
open class AutocompleteFragment : Fragment() {

    /** The holder of an autocomplete input: it takes the pick and closes the input. */
    interface FragmentCloser {
        fun close(fragment: Fragment)

        fun closeFragment(fragment: Fragment?)

        fun closeWithLocation(fragment: Fragment, newLocation: ParcelableBaseLocation?)

        fun closeWithSearchTerm(fragment: Fragment, searchTerm: String)

        fun closeWithRestaurant(result: RestaurantAvailability)

        fun closeWithRestaurant(result: PersonalizerAutocompleteResult, searchTerm: String)

        fun closeWithAutocompleteResult(fragment: Fragment, result: PersonalizerAutocompleteResult)

        fun closeWithAllRestaurants(fragment: Fragment)

        fun closeWithFavorites(fragment: Fragment)
    }
}
