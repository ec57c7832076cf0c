/*
 * Mode and query come from arguments set by newInstance; the mode picks the hint, the first row
 * and how a pick is returned. Each edit rebuilds the rows at once and, for non-blank text, asks
 * AutocompleteAdapter for suggestions near locationBias. When the adapter reports new data, the
 * rows are rebuilt again. rows runs parallel to the labels shown, with null for the first special
 * row. A pick sets the activity's result and finishes it.
 */
package com.opentable.activities.search

import android.app.Activity
import android.content.Intent
import android.database.DataSetObserver
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.opentable.R
import com.opentable.dataservices.mobilerest.adapter.AutocompleteAdapter
import com.opentable.dataservices.mobilerest.model.LocationAutocomplete
import com.opentable.dataservices.mobilerest.model.RestaurantAutocomplete
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.models.LocationType
import com.opentable.models.ParcelableBaseLocation

/**
 * Type-ahead over the search autocomplete: in term mode the first row searches for the typed term and
 * restaurants follow; in location mode the first row is the current location and places follow.
 */
class SearchAutocompleteFragment : Fragment() {

    /**
     * Source of restaurant and location suggestions; onDestroy cancels its pending requests.
     */
    private val autocomplete = AutocompleteAdapter(null)
    /**
     * A bias set before onViewCreated wins; otherwise the query's search location is used.
     */
    private var locationBias: ParcelableBaseLocation? = null
    /**
     * Initial text of the input; it wins over the query's term.
     */
    private var searchTerm: String? = null
    /**
     * Entry i is the object behind list row i; null marks the typed-term or current-location row.
     */
    private val rows = ArrayList<Any?>()
    private lateinit var rowsAdapter: ArrayAdapter<String>

    /**
     * Term mode when there are no arguments.
     */
    private val mode: Int
        get() = arguments?.getInt(AutocompleteActivity.EXTRA_MODE) ?: AutocompleteActivity.MODE_TERM

    /**
     * Falls back to the global query when the arguments hold none.
     */
    private val query: PersonalizerQuery
        get() = arguments?.getParcelable(PersonalizerQuery.EXTRA_KEY) ?: PersonalizerQuery.globalPersonalizerQuery

    fun setLocationBias(location: ParcelableBaseLocation?) {
        locationBias = location
    }

    fun setSearchTerm(term: String) {
        searchTerm = term
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search_autocomplete, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (locationBias == null) locationBias = query.searchLocation
        val input = view.findViewById<EditText>(R.id.autocomplete_input)
        input.setHint(if (mode == AutocompleteActivity.MODE_LOCATION) R.string.autocomplete_location_hint else R.string.search_bar_text)
        rowsAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList())
        val list = view.findViewById<ListView>(R.id.autocomplete_list)
        list.adapter = rowsAdapter
        // Indexes rows, which showRows fills in the same order as the labels.
        list.setOnItemClickListener { _, _, position, _ -> pick(rows[position], input.text.toString()) }
        autocomplete.registerDataSetObserver(object : DataSetObserver() {
            // Suggestions arrive later, so the rows are rebuilt with whatever text is current
            // then.
            override fun onChanged() = showRows(input.text.toString())
        })
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Rebuilt before the request so the search-term row follows the typing at once;
                // blank text clears old suggestions.
                showRows(s.toString())
                if (s.isNotBlank()) {
                    // NaN coordinates are sent when there is no bias location.
                    autocomplete.autocomplete(s.toString(), locationBias?.latitude ?: Double.NaN, locationBias?.longitude ?: Double.NaN)
                } else {
                    autocomplete.clear()
                }
            }
        })
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE).also {
                // A null row takes pick's term path with the typed text.
                if (it && mode == AutocompleteActivity.MODE_TERM) pick(null, input.text.toString())
            }
        }
        // The watcher is already attached, so non-blank initial text also starts a suggestion
        // request.
        input.setText(searchTerm ?: query.term ?: "")
        showRows(input.text.toString())
    }

    override fun onDestroy() {
        autocomplete.cancelAllRequests()
        super.onDestroy()
    }

    /**
     * Example, term mode, text "sushi", two restaurant suggestions: rows are [null, r1, r2] under
     * the labels search-for-sushi, r1's name, r2's name. With blank text the term row is left out.
     * In location mode the current-location row is always first.
     */
    private fun showRows(term: String) {
        rows.clear()
        val labels = ArrayList<String>()
        if (mode == AutocompleteActivity.MODE_LOCATION) {
            // Null here later means the current location in pick.
            rows.add(null)
            labels.add(getString(R.string.autocomplete_current_location))
            for (i in 0 until autocomplete.locationsCount) {
                val location = autocomplete.getLocationItem(i) as LocationAutocomplete
                rows.add(location)
                labels.add(location.name)
            }
        } else {
            if (term.isNotBlank()) {
                rows.add(null)
                labels.add(getString(R.string.autocomplete_search_term, term))
            }
            for (i in 0 until autocomplete.restaurantsCount) {
                val restaurant = autocomplete.getRestaurantItem(i) as RestaurantAutocomplete
                rows.add(restaurant)
                labels.add(restaurant.name)
            }
        }
        // The adapter's content is replaced in the same order as rows.
        rowsAdapter.clear()
        rowsAdapter.addAll(labels)
    }

    /**
     * A term comes back as the query to search with; a place as "manualLocation" (none: the current
     * location). A restaurant is searched for by its name.
     */
    private fun pick(row: Any?, term: String) {
        // Without a host activity there is nothing to return to, and the pick is dropped.
        val activity = activity ?: return
        val result = Intent()
        when {
            mode == AutocompleteActivity.MODE_LOCATION -> {
                // A null row gives a null manualLocation extra, meaning the current location.
                val place = row as? LocationAutocomplete
                result.putExtra("manualLocation", place?.let {
                    ParcelableBaseLocation(it.latitude, it.longitude, it.name, LocationType.MANUAL)
                })
            }
            else -> {
                // The query from the arguments (or the global one) is changed in place and
                // returned.
                val picked = query
                // A restaurant's name wins; otherwise the typed text is trimmed. Example: "  pizza
                // " becomes "pizza", and spaces only become null.
                picked.term = (row as? RestaurantAutocomplete)?.name ?: term.trim().ifEmpty { null }
                // Page 1 because the term is new.
                picked.page = 1
                result.putExtra(PersonalizerQuery.EXTRA_KEY, picked)
            }
        }
        // RESULT_OK in both modes; the extras tell the caller which kind of pick it was.
        activity.setResult(Activity.RESULT_OK, result)
        activity.finish()
    }

    companion object {
        fun newInstance(mode: Int, query: PersonalizerQuery?) = SearchAutocompleteFragment().apply {
            arguments = Bundle().apply {
                putInt(AutocompleteActivity.EXTRA_MODE, mode)
                putParcelable(PersonalizerQuery.EXTRA_KEY, query)
            }
        }
    }
}
