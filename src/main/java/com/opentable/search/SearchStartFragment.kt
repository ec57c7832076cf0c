/*
 * Hosts the search start screen. The presenter is initialized with a PersonalizerQuery taken from
 * saved state or arguments, then drives the view through SearchStartContract.View callbacks that
 * show location, party size and time, categories, and progress. Taps on the header, the party-time
 * label and the location label go back to the presenter or start AutocompleteActivity for a
 * result. onActivityResult turns those results into a new location for the presenter or a stacked
 * results screen on the home activity. Window insets push the header down, and the search bar
 * shadow's alpha can be read and set.
 */
package com.opentable.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.opentable.R
import com.opentable.activities.search.AutocompleteActivity
import com.opentable.activities.search.SearchAutocompleteFragment
import com.opentable.activities.search.SearchResultsFragment
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity
import com.opentable.bottomsheetdtp.BottomSheetDTPFragment
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.models.ParcelableBaseLocation
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.otkit.widget.OtToast
import com.opentable.search.categories.SearchCategoriesDto
import com.opentable.search.categories.SearchCategoriesFragment
import com.opentable.ui.view.TextViewWithIcon
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.SearchUtil
import com.opentable.utils.Strings
import com.opentable.utils.notch.NotchListener
import com.opentable.utils.notch.NotchUtils

import java.util.Date

class SearchStartFragment : DaggerMVPFragment<SearchStartPresenter>(), SearchStartContract.View, NotchListener,
    FragmentScrollListener {

    companion object {
        /**
         * These request codes let onActivityResult tell the location picker's answer apart from
         * the search autocomplete's.
         */
        const val REQUEST_NEW_LOCATION = 3001
        const val REQUEST_NEW_SEARCH = 3002
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before initPresenter, which calls presenter.init.
        activityComponent.inject(this)
        // When the fragment is restored, the saved bundle is read instead of the launch arguments.
        // Both are read through the same "PersonalizerQuery" key.
        initPresenter(if (savedInstanceState == null) arguments else savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_search_start, container, false)
        initSearchBar(view)

        return view
    }

    /**
     * These steps use requireView(), so they run here and not inside onCreateView, where the
     * fragment has no view until that method returns.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initViews()
        initDtpAndLocation()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_NEW_LOCATION -> {
                // A cancelled picker or a missing intent leaves the current location unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val manualLocation = data.getParcelableExtra<ParcelableBaseLocation>("manualLocation")
                    presenter?.postNewLocation(manualLocation)
                }
            }

            REQUEST_NEW_SEARCH -> {
                // The results screen is stacked only when the host is a
                // BottomNavigationHomeActivity. With any other host, the result is dropped.
                if (resultCode == Activity.RESULT_OK && data != null && activity != null) {
                    val personalizerQuery =
                        data.getParcelableExtra<PersonalizerQuery>("PersonalizerQuery")
                    val resultsFragment =
                        SearchResultsFragment.createInstance(personalizerQuery, null, false, false, false, null)
                    (activity as? BottomNavigationHomeActivity)?.requestToStackSearchResults(resultsFragment)
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onNotchInsetsAvailable(root: View?, insets: WindowInsets?) {
        // Push the search header down by the top system inset
        insets?.let {
            // The inset is added to the existing top margin. For example, an 8px margin and a 24px
            // inset give 32px. Layout params without margins are left untouched.
            val topInset = it.systemWindowInsetTop
            val container = requireView().findViewById<CardView>(R.id.search_header_container)
            val lp = container.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = lp.topMargin + topInset
            }
        }
    }

    override fun showTimeAdjustedMessage(
        oldLocation: ParcelableBaseLocation?,
        newLocation: ParcelableBaseLocation?,
        searchTime: Date?
    ) {
        val act = activity
        // Nothing is shown without an activity or a search time, or when SearchUtil returns no
        // message.
        if (act != null && searchTime != null) {
            val message = SearchUtil.getTimeAdjustmentMessage(act, oldLocation, newLocation, searchTime)
            if (message != null) {
                (requireView().findViewById(R.id.search_container) as CoordinatorLayout).run {
                    OtToast.makeDefault(context, message, 0).show()
                }
            }
        }
    }

    override fun showCategories(categories: SearchCategoriesDto?, personalizerQuery: PersonalizerQuery) {
        // commitNowAllowingStateLoss runs the replacement synchronously and does not throw if
        // state was already saved. Each call replaces the previous categories fragment in the
        // container.
        if (!isDetached) {
            SearchCategoriesFragment.newInstance(categories, personalizerQuery).let { fragment ->
                fragment.setOnScrollChangedListener(this)
                childFragmentManager.beginTransaction()
                    .replace(R.id.search_categories_fragment_container, fragment).commitNowAllowingStateLoss()
            }
        }
    }

    override fun showLocation(locationDescription: String?) {
        (requireView().findViewById(R.id.search_location) as TextViewWithIcon).text = locationDescription
    }

    override fun showUnknownLocation() {
        (requireView().findViewById(R.id.search_location) as TextViewWithIcon).setText(R.string.unknown)
    }

    override fun startProgress() {
        // Posting to the UI thread lets the presenter call this from any thread. Nothing happens
        // when the fragment has no activity.
        activity?.runOnUiThread {
            (requireView().findViewById(R.id.search_start_progress) as ProgressBar).visibility = View.VISIBLE
        }
    }

    override fun stopProgress() {
        // Reveals the content and hides the spinner in the same UI-thread step.
        activity?.runOnUiThread {
            (requireView().findViewById(R.id.search_start_fragment_content) as CoordinatorLayout).visibility = View.VISIBLE
            (requireView().findViewById(R.id.search_start_progress) as ProgressBar).visibility = View.GONE
        }
    }

    override fun launchDTP(currentState: PersonalizerQuery) {
        // The picker opens at the query's current time, covers and user-set flag. The "Search
        // Start" string is passed as its last argument.
        val mDtpDialog =
            BottomSheetDTPFragment.createInstance(
                currentState.dateTime?.time,
                currentState.covers,
                currentState.isUserSetTime, false, "Search Start"
            )
        mDtpDialog.setStyle(2131951873, R.style.Theme_Design_BottomSheetDialog)
        mDtpDialog.show(childFragmentManager, "universalDtpDialog")
    }

    /**
     * Uses the same "covers • time" layout as the profile DTP row, but formats the time with
     * formatHomeDTNoParty.
     */
    override fun showDTP(covers: Int, searchTime: Long) {
        (requireView().findViewById(R.id.search_dtp) as TextViewWithIcon)
            .text = covers.toString() + " • " + Strings.capitalize(
            DateTimeUtils.formatHomeDTNoParty(
                searchTime, activity
            )
        )
    }

    fun initSearchBar(view: View) {
        val searchBar: TextViewWithIcon = view.findViewById(R.id.search_bar_text)
        searchBar.text = resources.getString(R.string.search_bar_text)
    }

    fun initToolbar() {
        val activity = activity as? BottomNavigationHomeActivity
        activity?.configureToolbarFor(this)
        // The insets arrive later through onNotchInsetsAvailable, which shifts the header down.
        NotchUtils.requestNotchInsets(requireView().findViewById(R.id.search_container), this)
    }

    fun initViews() {
        requireView().findViewById<CardView>(R.id.search_header_container)
            .setOnClickListener { presenter.tappedSearch() }
        (requireView().findViewById(R.id.search_header_container) as CardView).visibility = View.VISIBLE
    }

    fun initPresenter(arguments: Bundle?) {
        // Falls back to the global query when there is no bundle or the bundle has no
        // "PersonalizerQuery" entry.
        val initialState =
            if (arguments == null) PersonalizerQuery.globalPersonalizerQuery else arguments.getParcelable<PersonalizerQuery>("PersonalizerQuery") ?: PersonalizerQuery.globalPersonalizerQuery
        presenter.init(initialState)
    }

    fun initDtpAndLocation() {
        initDtp()
        initLocation()
    }

    fun initDtp() {
        requireView().findViewById<TextViewWithIcon>(R.id.search_dtp)
            .setOnClickListener { presenter.tappedDtp() }
    }

    fun initLocation() {
        (requireView().findViewById(R.id.search_location) as TextViewWithIcon).setOnClickListener { launchLocationPicker() }
    }

    fun launchLocationPicker() {
        activity?.let {
            // The second argument to AutocompleteActivity.start is 1 here and 0 in
            // launchSearchAutocomplete. The request code decides which branch of onActivityResult
            // handles the answer.
            startActivityForResult(
                AutocompleteActivity.start(it, 1, presenter.query),
                REQUEST_NEW_LOCATION
            )
        }
    }

    override fun launchSearchAutocomplete(term: String?) {
        val fragment = SearchAutocompleteFragment()
        fragment.setLocationBias(presenter.location)
        term?.let {
            fragment.setSearchTerm(it)
        }
        context?.let {
            // The autocomplete screen starts with the presenter's current query, and its answer
            // comes back under REQUEST_NEW_SEARCH.
            startActivityForResult(
                AutocompleteActivity.start(it, 0, presenter.query),
                REQUEST_NEW_SEARCH
            )
        }
    }

    override fun getAlpha(): Float {
        return requireView().findViewById<View>(R.id.search_bar_shadow).alpha
    }

    override fun setAlpha(alpha: Float) {
        // The shadow's alpha is written on the UI thread, while getAlpha reads it on whichever
        // thread calls it.
        activity?.runOnUiThread {
            requireView().findViewById<View>(R.id.search_bar_shadow).alpha = alpha
        }
    }

}
