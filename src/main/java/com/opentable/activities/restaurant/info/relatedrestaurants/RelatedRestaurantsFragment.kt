/*
 * The fragment keeps its inputs in its arguments bundle, so they come back when it is recreated:
 * the restaurant, the result, the date, the party size, the layout and the title resource.
 * onCreate copies the date and party size into fields, and updateQuerySilently later overwrites
 * those fields. showRelatedRestaurants writes each result back into the arguments before it draws
 * anything. A result that arrives before the view exists is therefore kept, and onViewCreated
 * draws it.
 */
package com.opentable.activities.restaurant.info.relatedrestaurants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.models.Restaurant
import com.opentable.viewmapper.SearchResultViewMapper
import java.util.Date

/**
 * Restaurants like the one shown, at the same time and party: one row each, a tap opens its
 * profile. Layout 0 is its compact mode, in which a listing hands it no results. A title resource
 * given at creation replaces the usual title.
 */
class RelatedRestaurantsFragment : Fragment() {

    /**
     * Search time in epoch milliseconds, 0 without arguments; the row mapper receives it as a Date
     * each time the rows are rebuilt.
     */
    private var searchTime: Long = 0
    private var covers: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the fields change in updateQuerySilently, not the arguments, so a recreated
        // fragment reads the values given at creation again.
        searchTime = arguments?.getLong(ARG_DATE) ?: 0
        covers = arguments?.getInt(ARG_COVERS) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.related_restaurants_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val restaurant = arguments?.getParcelable<Restaurant>(ARG_RESTAURANT)
        val titleRes = arguments?.getInt(ARG_TITLE) ?: 0
        // A nonzero title resource wins. Otherwise the standard title is filled with the
        // neighborhood name, or with the restaurant name when the neighborhood is null.
        view.findViewById<TextView>(R.id.related_restaurants_title).text = if (titleRes != 0) getString(titleRes)
            else getString(R.string.related_restaurants_title, restaurant?.neighborhoodName ?: restaurant?.name.orEmpty())
        // Draws a result stored at creation or by an earlier showRelatedRestaurants call, now that
        // the list view exists.
        arguments?.getParcelable<SearchResult>(ARG_RESULT)?.let { showRelatedRestaurants(it) }
    }

    /**
     * Without arguments the comparison is null == 0, which is false, so the fragment is not
     * compact.
     */
    fun inCompactMode(): Boolean = arguments?.getInt(ARG_LAYOUT) == 0

    /** The search the rows are opened with changes, without a new search. */
    fun updateQuerySilently(date: Date, covers: Int) {
        searchTime = date.time
        this.covers = covers
    }

    fun showRelatedRestaurants(result: SearchResult?) {
        // Saved before the view check, so a call made while there is no view still takes effect
        // once the view is created.
        arguments?.putParcelable(ARG_RESULT, result)
        val list = view?.findViewById<LinearLayout>(R.id.related_restaurants_list) ?: return
        // Each call replaces all rows; a null result or one without results leaves the list empty.
        list.removeAllViews()
        // Uses the current searchTime, which may differ from the creation date after
        // updateQuerySilently.
        val mapper = SearchResultViewMapper(requireContext()).apply { setSearchTime(Date(searchTime)) }
        // Results without a restaurant are skipped rather than given an empty row.
        result?.results.orEmpty().mapNotNull { it.restaurant }.forEach { restaurant ->
            val row = mapper.mapDataToView(restaurant, null, list)
            row.setOnClickListener {
                // Each row's listener captures its own restaurant, so a tap opens the profile of
                // that row.
                startActivity(RestaurantProfileActivity.startWithInitialAvailability(requireContext(), restaurant))
            }
            list.addView(row)
        }
    }

    companion object {
        const val TAG_NO_AVAILABILITY = "relatedNoAvailability"
        private const val ARG_RESTAURANT = "restaurant"
        private const val ARG_RESULT = "result"
        private const val ARG_DATE = "date"
        private const val ARG_COVERS = "covers"
        private const val ARG_LAYOUT = "layout"
        private const val ARG_TITLE = "title"

        /**
         * A titleRes of 0, the default, means the standard title built from the restaurant's
         * neighborhood or name.
         */
        @JvmStatic
        fun create(restaurant: Restaurant, result: SearchResult?, date: Long, covers: Int, layout: Int, titleRes: Int = 0) =
            RelatedRestaurantsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_RESTAURANT, restaurant)
                    putParcelable(ARG_RESULT, result)
                    putLong(ARG_DATE, date)
                    putInt(ARG_COVERS, covers)
                    putInt(ARG_LAYOUT, layout)
                    putInt(ARG_TITLE, titleRes)
                }
            }
    }
}
