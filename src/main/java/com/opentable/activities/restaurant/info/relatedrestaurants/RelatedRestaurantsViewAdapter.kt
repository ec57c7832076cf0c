/*
 * Places a related-restaurants fragment into a container inside the given root view, either for a
 * listing or after a search found no availability. Both bind paths take the date and party size
 * from the optional request and fall back to the constructor defaults.
 * inflateRelatedRestaurantsFragment then reuses a fragment found by tag or creates and adds a new
 * one. onFragmentCreated passes results on unless the fragment is in compact mode.
 */
package com.opentable.activities.restaurant.info.relatedrestaurants

import android.view.View
import android.widget.FrameLayout
import android.widget.Space
import androidx.fragment.app.FragmentManager
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.AvailabilityRequest
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.reservation.Attribution
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.models.Restaurant
import java.util.Date

class RelatedRestaurantsViewAdapter(
    private val root: View,
    private val fragmentManager: FragmentManager,
    private val defaultPartySize: Int,
    private val defaultSearchTime: Date,
    private val restaurant: Restaurant,
    private val request: AvailabilityRequest?,
    private val restRef: Attribution
) {

    /**
     * Hides the given view if one is passed, then shows container 1 with no result and layout 0.
     */
    fun bindForListing(view: View?) {
        view?.visibility = View.GONE
        val date = getSearchTime(request)
        val covers = getCovers(request)
        root.findViewById<FrameLayout>(R.id.similar_restaurants_container_1).visibility = View.VISIBLE
        inflateRelatedRestaurantsFragment(
            null,
            date,
            covers,
            0,
            R.id.similar_restaurants_container_1,
            RelatedRestaurantsFragment.TAG_NO_AVAILABILITY
        )
            .let { onFragmentCreated(it, null) }
    }

    fun bindForNoAvailability(result: AvailabilityResult?) {
        // Nothing is shown when the attribution carries a restRefId.
        if (restRef.restRefId != null) return

        // Continues only if the converted result has a total above zero; a total of 0 leaves the
        // views untouched.
        convert(result)
            .takeIf { it.total > 0 }
            ?.let {
                root.findViewById<Space>(R.id.similar_restaurants_spacer_1).visibility = View.VISIBLE
                root.findViewById<FrameLayout>(R.id.similar_restaurants_container_1).visibility = View.VISIBLE
                val date = getSearchTime(request)
                val covers = getCovers(request)

                // This uses the same tag as bindForListing, so a fragment already placed by that
                // path is reused here instead of being added twice.
                inflateRelatedRestaurantsFragment(
                    result = it,
                    date = date,
                    covers = covers,
                    layout = 1,
                    container = R.id.similar_restaurants_container_1,
                    tag = RelatedRestaurantsFragment.TAG_NO_AVAILABILITY
                ).let { fragment -> onFragmentCreated(fragment, it) }
            }
    }

    fun onFragmentCreated(fragment: RelatedRestaurantsFragment, result: SearchResult?) {
        // Fragments in compact mode do not receive results here.
        if (!fragment.inCompactMode()) {
            fragment.showRelatedRestaurants(result)
        }
    }

    /**
     * The default is used both for a null request and for a request whose dateTimeValue is null.
     */
    fun getSearchTime(request: AvailabilityRequest?) = request?.dateTimeValue ?: defaultSearchTime

    fun getCovers(request: AvailabilityRequest?) = request?.partySize ?: defaultPartySize

    fun convert(availability: AvailabilityResult?): SearchResult =
        RelatedRestaurantsPresenter.convertFromAvailabilityResult(availability)

    /**
     * An existing fragment gets the new date and covers and is put back into the container, and
     * result and layout are ignored in that case. The cast assumes the tag always holds a
     * RelatedRestaurantsFragment.
     */
    fun inflateRelatedRestaurantsFragment(result: SearchResult?, date: Date, covers: Int, layout: Int, container: Int, tag: String)
    = (fragmentManager.findFragmentByTag(tag)?.also {
        (it as RelatedRestaurantsFragment).updateQuerySilently(date, covers)
        // commitAllowingStateLoss only schedules the transaction, and the change can be lost if
        // state has already been saved.
        fragmentManager.beginTransaction()
            .replace(container, it, tag).commitAllowingStateLoss()
    } ?: RelatedRestaurantsFragment.create(
        restaurant,
        result,
        date.time,
        covers,
        layout
    ).also {
        // A new fragment is added only when none exists under this tag, and its date is passed in
        // milliseconds.
        fragmentManager.beginTransaction()
            .add(container, it, tag).commitAllowingStateLoss()
    }) as RelatedRestaurantsFragment

}
