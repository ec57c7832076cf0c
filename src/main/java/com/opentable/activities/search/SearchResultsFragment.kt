package com.opentable.activities.search

import android.content.Context
import android.database.DataSetObserver
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.activities.search.refine.RefineResultsDialog
import com.opentable.activities.search.refine.SelectedFilters
import com.opentable.dataservices.mobilerest.adapter.SearchAdapter
import com.opentable.dataservices.mobilerest.model.SearchAvailability
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.dataservices.mobilerest.model.FilteredSearchRequest
import com.opentable.dataservices.mobilerest.model.SearchRequest
import com.opentable.dataservices.mobilerest.model.SearchResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper
import com.opentable.helpers.DistanceHelper
import com.opentable.ui.view.MapAndFiltersView
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.Strings
import com.opentable.utils.timezone.TimeZoneManager

/**
 * Results of a search (a query's place, date, time, party size, category or cuisine) as a list that
 * loads the next page when it is scrolled to its end; for a collection, the restaurants it came with. Stacked over a tab by
 * BottomNavigationHomeActivity.requestToStackSearchResults.
 */
class SearchResultsFragment : Fragment(), RefineResultsDialog.RefineResultsListener {

    lateinit var query: PersonalizerQuery
        private set
    val adapter = SearchAdapter(RestaurantRowMapper())
    private var started = false
    private var loading = false
    private var filters = SelectedFilters()

    private val listFragment: SearchListFragment
        get() = childFragmentManager.findFragmentById(R.id.search_results_list_container) as SearchListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        query = arguments?.getParcelable(EXTRA_QUERY) ?: PersonalizerQuery.globalPersonalizerQuery
        arguments?.getParcelable<SelectedFilters>(EXTRA_FILTERS)?.let { filters = it }
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() = onResults()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search_results, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments?.getString(EXTRA_CATEGORY_NAME) ?: query.collection?.title ?: query.term ?: getString(R.string.search_all_restaurants)
        view.findViewById<TextView>(R.id.search_results_title).text = title
        query.dateTime?.let {
            view.findViewById<TextView>(R.id.search_results_dtp).text =
                query.covers.toString() + " • " + Strings.capitalize(DateTimeUtils.formatHomeDTNoParty(it.time, activity))
        }
        if (childFragmentManager.findFragmentById(R.id.search_results_list_container) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.search_results_list_container, SearchListFragment())
                .commitNow()
        }
        view.findViewById<MapAndFiltersView>(R.id.search_results_map_and_filters).setButtons(null) { showRefineResults() }
    }

    override fun onStart() {
        super.onStart()
        val list = listFragment
        list.listAdapter = adapter
        // A tap on a result opens the restaurant's profile with the availability the search found.
        list.listView.setOnItemClickListener { _, _, position, _ ->
            (adapter.getItem(position) as? SearchAvailability)?.restaurant?.let {
                startActivity(RestaurantProfileActivity.startWithInitialAvailability(
                    requireContext(), it, personalizerQuery = query, searchIndex = position))
            }
        }
        list.listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                if (total > 0 && first + visible >= total) {
                    nextPage()
                }
            }
        })
        if (!started) {
            started = true
            val prefetched = arguments?.getParcelable<SearchResult>(EXTRA_RESULTS) ?: query.collection?.results
            if (prefetched != null) adapter.setResults(prefetched) else search(1)
        }
    }

    override fun onDestroy() {
        adapter.cancelAllRequests()
        super.onDestroy()
    }

    override fun getSelectedFilters() = filters

    /** The refine dialog, over the filters that the results offer. */
    private fun showRefineResults() {
        val dialog = RefineResultsDialog.newInstance(query.covers)
        dialog.show(childFragmentManager, REFINE_DIALOG_TAG)
        childFragmentManager.executePendingTransactions()
        val offered = SelectedFilters()
        adapter.results?.filters?.let { available ->
            available.cuisines?.let { offered.cuisines.addAll(it) }
            available.neighborhoods?.let { offered.neighborhoods.addAll(it) }
            available.offers?.let { offered.offers.addAll(it) }
        }
        dialog.onNewSearch(offered, query.covers)
    }

    /** The dialog is done: the search runs again from its first page with the chosen filters. */
    override fun onRefineResultsDone() {
        (childFragmentManager.findFragmentByTag(REFINE_DIALOG_TAG) as? RefineResultsDialog)?.dismiss()
        if (loading) adapter.cancelAllRequests()
        search(1)
    }

    /** Loads the page after the last one loaded, unless a page is loading or the last page is in. */
    fun nextPage() {
        val request = adapter.request ?: return
        if (!loading && adapter.error == null && adapter.hasMoreResults()) {
            search(request.pageNumber + 1)
        }
    }

    private fun search(page: Int) {
        val point = searchPoint()
        if (point == null) {
            listFragment.showErrorView(getString(R.string.search_location_error), null)
            return
        }
        adapter.request = buildRequest(query, point, page, filters)
        loading = true
        listFragment.showLoadingView()
        adapter.executeSearch()
    }

    private fun onResults() {
        loading = false
        val list = childFragmentManager.findFragmentById(R.id.search_results_list_container) as? SearchListFragment
        if (list?.view == null) return
        when {
            adapter.error != null -> list.showErrorView(getString(R.string.search_error), null)
            adapter.count == 0 -> list.showErrorView(getString(R.string.search_no_results), null)
            else -> list.hideLoadingView()
        }
    }

    /** The query's place, else the device's last known place; null when neither is known. */
    private fun searchPoint(): Location? {
        query.searchLocation?.let { return it }
        val locations = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            locations.getProviders(true).asSequence().mapNotNull { locations.getLastKnownLocation(it) }.firstOrNull()
        } catch (e: SecurityException) {
            null
        }
    }

    /** One row: the restaurant's name, its neighborhood, its price band and its free times. */
    private class RestaurantRowMapper : ViewMapper<RestaurantAvailability> {
        override fun mapDataToView(data: RestaurantAvailability, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.search_result_row, parent, false)
            view.findViewById<TextView>(R.id.search_result_name).text = data.name
            view.findViewById<TextView>(R.id.search_result_details).text =
                listOfNotNull(data.neighborhoodName, data.priceBand?.let { "$".repeat(it.id) }).joinToString(" · ")
            // Times stand in the restaurant's own time zone.
            val times = DateFormat.getTimeFormat(parent.context)
            times.timeZone = TimeZoneManager.get().getTimeZone(data.latitude, data.longitude)
            view.findViewById<TextView>(R.id.search_result_times).text =
                data.availability?.availability?.timeSlots.orEmpty().mapNotNull { it.dateTime }.joinToString("  ") { times.format(it) }
            return view
        }
    }

    companion object {
        private const val EXTRA_QUERY = "PersonalizerQuery"
        private const val EXTRA_RESULTS = "results"
        private const val EXTRA_MAP = "map"
        private const val EXTRA_FAVORITES = "favorites"
        private const val EXTRA_HIDE_DTP = "hideDtp"
        private const val EXTRA_CATEGORY_NAME = "categoryName"
        private const val EXTRA_FILTERS = "filters"
        private const val REFINE_DIALOG_TAG = "refine"
        private const val CUISINE_CATEGORY = "cuisine:"
        private const val NEIGHBORHOOD_CATEGORY = "neighborhood:"

        /**
         * @param results a first page already loaded, shown without a request
         * @param categoryName the title of the results (a category's name)
         * @param filters the sort and filters that the first search carries
         */
        @JvmStatic
        @JvmOverloads
        fun createInstance(
            query: PersonalizerQuery?,
            results: SearchResult? = null,
            showMap: Boolean = false,
            favorites: Boolean = false,
            hideDtp: Boolean = false,
            categoryName: String? = null,
            filters: SelectedFilters? = null
        ) = SearchResultsFragment().apply {
            arguments = Bundle().apply {
                putParcelable(EXTRA_QUERY, query)
                putParcelable(EXTRA_RESULTS, results)
                putBoolean(EXTRA_MAP, showMap)
                putBoolean(EXTRA_FAVORITES, favorites)
                putBoolean(EXTRA_HIDE_DTP, hideDtp)
                putString(EXTRA_CATEGORY_NAME, categoryName)
                putParcelable(EXTRA_FILTERS, filters)
            }
        }

        /**
         * The availability request of a query's page: its party size, time and place, and the cuisine
         * or neighborhood that its category or chosen cuisine names, and the sort and filters chosen in
         * the refine dialog.
         */
        @JvmStatic
        @JvmOverloads
        fun buildRequest(query: PersonalizerQuery, point: Location, page: Int, filters: SelectedFilters = SelectedFilters()): FilteredSearchRequest {
            val request = FilteredSearchRequest(query.covers, null, null, point.latitude.toString(),
                point.longitude.toString(), null, query.dateTime, SearchRequest.SortType.Distance.name, null)
            val category = query.categoryId
            when {
                category?.startsWith(CUISINE_CATEGORY) == true -> request.setCuisineIds(category.removePrefix(CUISINE_CATEGORY))
                category?.startsWith(NEIGHBORHOOD_CATEGORY) == true ->
                    request.setNeighborhoodIds(category.removePrefix(NEIGHBORHOOD_CATEGORY).toInt())
                query.cuisine?.id != null -> request.setCuisineIds(query.cuisine?.id)
            }
            filters.sort?.let { request.sort = it.requestSort }
            filters.distanceCutoff?.let { request.distance = DistanceHelper.create().toMiles(it) }
            if (filters.priceBandIds.isNotEmpty()) request.setPriceBandIds(*filters.priceBandIds.map { it.id }.toIntArray())
            if (filters.cuisines.isNotEmpty()) request.setCuisineIds(*filters.cuisines.map { it.id }.toTypedArray())
            if (filters.neighborhoods.isNotEmpty()) request.setNeighborhoodIds(*filters.neighborhoods.map { it.id }.toIntArray())
            if (filters.offers.isNotEmpty()) request.setOfferTypeIds(*filters.offers.map { it.id }.toIntArray())
            request.setOnlyPopTimes(filters.onlyPop)
            request.setTerm(query.term)
            request.pageNumber = page
            return request
        }
    }
}
