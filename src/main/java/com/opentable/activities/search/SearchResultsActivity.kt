package com.opentable.activities.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.search.refine.SelectedFilters
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery

/**
 * Search results as a screen of their own (a collection, or restaurants like the one on a
 * profile): one SearchResultsFragment over the query, its first search carrying the given filters.
 */
class SearchResultsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)
        if (savedInstanceState == null) {
            val fragment = SearchResultsFragment.createInstance(
                intent.getParcelableExtra(PersonalizerQuery.EXTRA_KEY),
                filters = intent.getParcelableExtra(EXTRA_FILTERS)
            )
            supportFragmentManager.beginTransaction().add(R.id.search_results_container, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_FILTERS = "filters"

        @JvmStatic
        fun start(context: Context, query: PersonalizerQuery?, filters: SelectedFilters?): Intent =
            Intent(context, SearchResultsActivity::class.java)
                .putExtra(PersonalizerQuery.EXTRA_KEY, query)
                .putExtra(EXTRA_FILTERS, filters)
    }
}
