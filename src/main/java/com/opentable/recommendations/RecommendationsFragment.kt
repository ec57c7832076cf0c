/*
 * Shows the home recommendations feed as a vertical list in which each section row holds its own
 * horizontal list of collection tiles. The presenter drives the view through the contract methods.
 * showLoading toggles the spinner, the no-result and error calls clear the list and show a text,
 * and showRecommendations hides the text and sets a new SectionsAdapter. SectionsAdapter binds
 * each section's title and a TilesAdapter of its collections, which hands every tile the whole
 * list, its position and TILE_COLUMNS. View references exist only between onCreateView and
 * onDestroyView, so each use goes through a safe call.
 */
package com.opentable.recommendations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.dataservices.mobilerest.collections.RestaurantCollection
import com.opentable.dataservices.mobilerest.model.Psa
import com.opentable.dataservices.mobilerest.model.RecommendationSection
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.models.Reservation
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.recommendations.ui.RecommendationsSquareCollectionViewHolder

/**
 * The home tab: the feed's sections, each a row of collection tiles; a tile opens its collection
 * as search results, a tastemaker's list or premium access.
 */
class RecommendationsFragment : DaggerMVPFragment<RecommendationsPresenter>(), `RecommendationsContract$View` {

    /**
     * Nullable so that contract calls arriving while no view exists do nothing.
     */
    private var list: RecyclerView? = null
    private var message: TextView? = null
    private var progress: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills this fragment's injected fields from the activity's component.
        activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_recommendations, container, false)
        // The outer list is vertical; each section row gets its own horizontal manager when
        // SectionsAdapter creates it.
        list = view.findViewById<RecyclerView>(R.id.recommendations_list).also { it.layoutManager = LinearLayoutManager(context) }
        message = view.findViewById(R.id.recommendations_message)
        progress = view.findViewById(R.id.recommendations_progress)
        return view
    }

    override fun onDestroyView() {
        // Dropping the references lets the old view hierarchy be freed while the fragment itself
        // lives on.
        list = null
        message = null
        progress = null
        super.onDestroyView()
    }

    override fun showLoading(loading: Boolean) {
        progress?.visibility = if (loading) View.VISIBLE else View.GONE
        // Only the start of loading hides the message; when loading stops, a message shown
        // meanwhile stays visible.
        if (loading) message?.visibility = View.GONE
    }

    override fun showError() = showMessage(getString(R.string.recommendations_error))

    /**
     * The location fills the string's placeholder.
     */
    override fun showNoResults(location: String) = showMessage(getString(R.string.recommendations_no_results, location))

    override fun showNoResultsUnknownLocation() = showMessage(getString(R.string.recommendations_no_results_unknown_location))

    private fun showMessage(text: String) {
        // Removing the adapter empties the list, so old sections don't show behind the message.
        list?.adapter = null
        message?.text = text
        message?.visibility = View.VISIBLE
    }

    /**
     * upcomingReso is not used; each call replaces the adapter instead of updating the one already
     * set.
     */
    override fun showRecommendations(recommendationSections: List<RecommendationSection>, noResultsPsa: Psa?, lastQuery: PersonalizerQuery, upcomingReso: Reservation?) {
        message?.visibility = View.GONE
        list?.adapter = SectionsAdapter(recommendationSections, noResultsPsa, lastQuery)
    }

    // The tiles carry no upcoming-reservation card and no save button, so these change nothing here.
    override fun updateUpcomingReso(upcomingReso: Reservation?) {}

    override fun onSavedUpdate(position: Int, isSaved: Boolean, isSuccessful: Boolean, message: String?) {}

    /** One row per section: its title over its collection tiles, side by side. */
    private class SectionsAdapter(
        private val sections: List<RecommendationSection>,
        private val psa: Psa?,
        private val query: PersonalizerQuery
    ) : RecyclerView.Adapter<RecommendationsSectionViewHolder>() {

        /**
         * One row per section.
         */
        override fun getItemCount() = sections.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendationsSectionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recommendations_section, parent, false)
            // The holder receives every section, the PSA and the query, and supplies the
            // horizontal layout manager that is set on the row's inner list once, when the row is
            // created.
            return RecommendationsSectionViewHolder(view, sections, psa, query).also { holder ->
                view.findViewById<RecyclerView>(R.id.section_recycler_view).layoutManager = holder.horizontalLayoutManager
            }
        }

        override fun onBindViewHolder(holder: RecommendationsSectionViewHolder, position: Int) {
            val section = sections[position]
            // Holders are reused across sections, so the title and the tile adapter are set again
            // on every bind.
            holder.itemView.findViewById<TextView>(R.id.section_title).text = section.title
            // A null recommendations list gives an empty row instead of failing.
            holder.itemView.findViewById<RecyclerView>(R.id.section_recycler_view).adapter =
                TilesAdapter(section.recommendations.orEmpty(), query)
        }
    }

    /**
     * The tiles of one section, each holder built with the query that produced the feed.
     */
    private class TilesAdapter(
        private val collections: List<RestaurantCollection>,
        private val query: PersonalizerQuery
    ) : RecyclerView.Adapter<RecommendationsSquareCollectionViewHolder>() {

        override fun getItemCount() = collections.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RecommendationsSquareCollectionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.recommendations_square_collection, parent, false), query)

        /**
         * bind gets the whole list with the position rather than one collection, plus the column
         * count used to size the image.
         */
        override fun onBindViewHolder(holder: RecommendationsSquareCollectionViewHolder, position: Int) =
            holder.bind(collections, position, TILE_COLUMNS)
    }

    companion object {
        /** About two tiles share the screen's width, so each image is asked for at half of it. */
        private const val TILE_COLUMNS = 2
    }
}
