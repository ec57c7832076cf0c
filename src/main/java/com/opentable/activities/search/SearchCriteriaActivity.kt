/*
 * Hosts the search criteria fragment in a dining-mode activity, building it from intent extras on
 * a fresh launch and reusing the copy the fragment manager restores after recreation. Once
 * creation finishes, the fragment's toolbar navigation closes the activity, as does back when the
 * singleInput extra is true.
 */
package com.opentable.activities.search

import android.os.Bundle
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.mvp.DaggerMVPDiningModeActivity

class SearchCriteriaActivity : DaggerMVPDiningModeActivity<SearchCriteriaActivityPresenter>(), SearchCriteriaActivityContract.View {
    private var searchCriteriaFragment: SearchCriteriaFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
        setContentView(R.layout.activity_search_criteria_dining_mode)
        val fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT)
        // A fragment restored under the tag is reused; anything else under that tag counts as
        // absent.
        searchCriteriaFragment = if (fragment is SearchCriteriaFragment) fragment else null
        // A fragment is added only on a fresh launch that carries extras; restored state keeps the
        // existing one.
        if (null == savedInstanceState && null != intent && null != intent.extras) {
            val personalizerQuery = intent?.extras?.getParcelable<PersonalizerQuery>("PersonalizerQuery")
            val openLocationInput = intent?.extras?.getBoolean("open-location-input", false)
            searchCriteriaFragment = if (null == searchCriteriaFragment)
                SearchCriteriaFragment.createInstance(personalizerQuery, openLocationInput ?: false)
            else
                searchCriteriaFragment
            searchCriteriaFragment?.let {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, it, TAG_FRAGMENT)
                        .commit()
            }

        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate assigned the fragment; when it is null, no listener is set.
        initializeToolbar()
    }

    fun initializeToolbar() {
        searchCriteriaFragment?.toolbar?.setNavigationOnClickListener { finish() }
    }

    override fun onBackPressed() {
        // In single input mode, back finishes the activity instead of using default back handling.
        if (inSingleInputMode()) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    fun inSingleInputMode(): Boolean =
            intent.getBooleanExtra("singleInput", false)

    companion object {
        private const val TAG_FRAGMENT = "RootSearchCriteriaActivityFragment"
    }
}
