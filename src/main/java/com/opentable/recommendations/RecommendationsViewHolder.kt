/*
 * Base holder for a recommendation row. It keeps the login and timeslot flags passed to bind. It
 * can open a search results, tastemaker or premium access screen for a chosen collection. Each
 * launch method builds an Intent from itemView's context and starts it at once.
 */
package com.opentable.recommendations

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.opentable.activities.search.SearchResultsActivity
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.premium.PremiumAccessActivity
import com.opentable.tastemaker.TastemakerActivity

/**
 * Silences warnings for bind's recommendations and position, which this base implementation
 * ignores.
 */
@Suppress("UNUSED_PARAMETER")
open class RecommendationsViewHolder(
        view: View,
        private val query: PersonalizerQuery
) : RecyclerView.ViewHolder(view) {

    private var rid: Int = -1
    private var isSaved: Boolean = false
    private var isLoggedIn: Boolean = false
    private var hideTimeslots: Boolean = false

    open fun bind(
            recommendations: List<RestaurantCollection>,
            position: Int,
            isLoggedIn: Boolean = false,
            hideTimeslots: Boolean = false
    ) {
        // Only the flags are stored; subclasses can override bind to use the list and position.
        this.hideTimeslots = hideTimeslots
        this.isLoggedIn = isLoggedIn
    }

    internal fun launchSearchResults(recommendation: RestaurantCollection) {
        // Sets the collection on the query given to the constructor itself, not on a copy, before
        // that query is passed to SearchResultsActivity.start.
        query.collection = recommendation
        itemView.context.startActivity(
                SearchResultsActivity.start(
                        itemView.context, query, null
                )
        )
    }

    internal fun launchTastemakerList(recommendation: RestaurantCollection) {
        val tastemakerIntent = TastemakerActivity.start(itemView.context, recommendation)
        itemView.context.startActivity(tastemakerIntent)
    }

    internal fun launchPremiumAccess(recommendation: RestaurantCollection) {
        val premiumAccessIntent = PremiumAccessActivity.start(itemView.context, recommendation)
        itemView.context.startActivity(premiumAccessIntent)
    }
}
