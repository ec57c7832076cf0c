/*
 * Shows one recommendation section whose horizontal list reports restaurant impressions.
 * recordImpression reads the visible range from horizontalLayoutManager and slices the section's
 * first result list to that range. It then pushes one ImpressionMapValue per restaurant to
 * RecommendationsPresenter.impressionPublishSubject. It runs after a layout when
 * recordFirstImpressions is set, and when the scroll listener sees scrolling settle. sectionsData
 * is indexed by this holder's adapterPosition, so its order must match the outer adapter's rows.
 */
package com.opentable.recommendations

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.analytics.RestaurantImpressionTracker
import com.opentable.dataservices.mobilerest.model.Psa
import com.opentable.dataservices.mobilerest.model.RecommendationSection
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import kotlinx.android.extensions.LayoutContainer

open class RecommendationsSectionViewHolder(
    view: View,
    private var sectionsData: List<RecommendationSection> = mutableListOf(),
    private var psaData: Psa? = null,
    private var query: PersonalizerQuery = PersonalizerQuery.globalPersonalizerQuery,
    private val recommendationItemCallback: RecommendationItemCallback? = null
) : RecyclerView.ViewHolder(view), LayoutContainer {

    private val isTablet = itemView.resources.getBoolean(R.bool.is_tablet)
    /**
     * One-shot flag: when true, the next completed layout of the horizontal list records
     * impressions.
     */
    internal var recordFirstImpressions = false

    /**
     * Returns itemView as the LayoutContainer root for view lookups.
     */
    override val containerView: View
        get() = itemView

    // Records impressions once scrolling comes to rest
    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recordImpression()
                }
            }
        }
    }

    /**
     * The linear layout manager to use with the recycler view
     */
    val horizontalLayoutManager by lazy {
        object : LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                if (recordFirstImpressions)
                    recordImpression()
                // Cleared after every layout, so relayouts after the first do not report again
                // until the flag is set anew.
                recordFirstImpressions = false
            }
        }
    }

    private val verticalLayoutManager by lazy {
        LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
    }

    fun recordImpression() {
        val firstCompletelyVisibleItemPosition =  horizontalLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastCompletelyVisibleItemPosition = horizontalLayoutManager.findLastVisibleItemPosition()
        val size = containerView.findViewById<RecyclerView>(R.id.section_recycler_view)?.adapter?.itemCount ?: 0

        // Nothing is recorded when no item is fully visible (negative first position) or when the
        // last position is at or past the inner adapter's item count, which is 0 if the list or
        // its adapter is missing.
        if (firstCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition >= size)
            return

        // subList's end is exclusive, hence the +1: with first 2 and last 4, items 2, 3 and 4 are
        // published with positions 2+0, 2+1 and 2+2.
        sectionsData.getOrNull(adapterPosition)?.let { section ->
            section.recommendations?.firstOrNull()?.results?.results?.subList(
                firstCompletelyVisibleItemPosition,
                lastCompletelyVisibleItemPosition+1
            )?.forEachIndexed { index, searchAvailability ->
                searchAvailability.restaurant?.let { restaurant ->
                    val trackingInfo = section.recommendations?.firstOrNull()?.results?.correlationId
                    // When a correlation id is present it serves as both screen and tracking info;
                    // otherwise screen falls back to the section's analytics key.
                    RestaurantImpressionTracker.ImpressionMapValue(
                            position = (firstCompletelyVisibleItemPosition+index),
                            restaurant = restaurant,
                            isTopOfList = true,
                            screen = trackingInfo ?: section.analyticsKey,
                            trackingInfo = trackingInfo,
                            widget = section.analyticsKey
                    )
                }?.let {
                    // Results with no restaurant yield null here and are skipped.
                    RecommendationsPresenter.impressionPublishSubject.onNext(it)
                }
            }
        }
    }
}
