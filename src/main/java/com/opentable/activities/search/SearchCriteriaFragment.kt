/*
 * Runs a search-criteria screen where the user picks a search term, a location and a date, time
 * and party size, then sends the resulting query on to a results screen or back to a calling
 * activity. Tap listeners pass each action to the presenter, and the SearchCriteriaContract.View
 * overrides redraw the buttons or navigate. The term and location pickers are launched as
 * activities for result, and their answers go back to the presenter through onActivityResult. The
 * date picker is a bottom sheet in the child fragment manager. The child back stack also sets the
 * status bar colour: a non-empty stack uses the fragment colour and an empty one restores the
 * default.
 */
package com.opentable.activities.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity
import com.opentable.bottomsheetdtp.BottomSheetDTPFragment
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerAutocompleteResult
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.global.GlobalState
import com.opentable.helpers.AlertHelper
import com.opentable.helpers.GooglePlayServicesHelper
import com.opentable.models.ParcelableBaseLocation
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.permissions.RuntimePermissionsManager
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.SearchUtil
import java.util.Date
import javax.inject.Inject

class SearchCriteriaFragment : DaggerMVPFragment<SearchCriteriaPresenter>(), SearchCriteriaContract.View, AutocompleteFragment.FragmentCloser {

    @Inject
    lateinit var googlePlayServicesHelper: GooglePlayServicesHelper

    /**
     * Dismissed in onPause when a dialog is held.
     */
    private var locationServicesDialog: AlertDialog? = null

    /**
     * Resolved in onCreate from the application context, before any view exists, so the back-stack
     * listener can restore it later.
     */
    private var defaultStatusBarColor: Int = 0
    /**
     * setStatusBarAndToolBar compares its argument against this value to hide the shadowed
     * toolbar. If both colours resolved to the same value, restoring the default would also hide
     * that toolbar.
     */
    private var fragmentStatusBarColor: Int = 0

    /**
     * When true, showSearchResult also finishes the activity, and the toolbar getter returns the
     * fragment's own toolbar instead of null.
     */
    val isStandalone: Boolean
        get() = activity is SearchCriteriaActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // Reads the arguments written by createInstance, so it must run after the fragment is
        // created with them.
        initPresenter()

        setHasOptionsMenu(true)
        defaultStatusBarColor = ContextCompat.getColor(OpenTableApplication.getContext(), 2131100409)
    }

    fun initPresenter() {
        // Missing arguments give a null query and false, and both are passed to the presenter
        // unchanged.
        val query = arguments?.getParcelable<PersonalizerQuery>("PersonalizerQuery")
        val openLocationInput = arguments?.getBoolean(EXTRA_OPEN_LOCATION_INPUT, false) ?: false
        presenter.init(query, openLocationInput)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(2131559009, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        // Each of these listeners disables the view only for the length of the synchronous
        // presenter call, then enables it again.
        view.findViewById<TextView>(R.id.button_searchvalue).setOnClickListener { v ->
            v.isEnabled = false
            presenter.searchValueButtonClick()
            v.isEnabled = true
        }

        view.findViewById<AppCompatImageView>(R.id.button_searchvalue_clear).setOnClickListener { presenter.searchValueClearButtonClick() }

        view.findViewById<LinearLayout>(R.id.search_criteria_location_container).setOnClickListener { v ->
            v.isEnabled = false
            presenter.openLocationInput(true)
            v.isEnabled = true
        }

        view.findViewById<TextView>(R.id.button_dtp).setOnClickListener({ v ->
            v.isEnabled = false
            presenter.searchDTPButtonClick()
            v.isEnabled = true
        })

        view.findViewById<TextView>(R.id.button_search).setOnClickListener { presenter.searchButtonClick() }

        // The location clear button is wired only when fine-location permission is granted.
        // Tapping it switches to the current location and calls updateLocationButton(null), which
        // blanks the label and hides the button. Without permission the button starts hidden.
        if (RuntimePermissionsManager.hasAccessFineLocation()) {
            view.findViewById<AppCompatImageView>(R.id.button_location_clear).setOnClickListener {
                presenter.useCurrentLocation()
                updateLocationButton(null)
            }
        } else {
            val locationClearButton = view.findViewById<AppCompatImageView>(R.id.button_location_clear)
            locationClearButton.visibility = GONE
        }

        activity?.let {
            fragmentStatusBarColor = ContextCompat.getColor(it, 2131099879)
        }

        // Restores the default colour as soon as the last child entry is popped.
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                setStatusBarAndToolBar(defaultStatusBarColor)
            }
        }

        // Covers a view rebuilt while child entries are still on the stack, because the listener
        // above fires only on later changes.
        if (childFragmentManager.backStackEntryCount > 0) {
            setStatusBarAndToolBar(fragmentStatusBarColor)
        }
    }

    override fun showRestoreDTP(newState: GlobalState) {
        AlertHelper.showRestoreDTPDialog(context, newState, restoreDtpListener)
    }

    fun initToolbar() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.title = getString(2131886743)
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(view?.findViewById(R.id.toolbar))
        }
        // Checked separately from the AppCompatActivity case, so this host first gets the support
        // action bar and then its own configuration.
        if (activity is BottomNavigationHomeActivity) {
            activity.configureToolbarFor(this)
        }
    }

    override fun onPause() {
        super.onPause()
        locationServicesDialog?.dismiss()
    }

    override fun onStop() {
        super.onStop()
        presenter.analyticsFlushAdapter()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(2131623954, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Clear-all is handled by the presenter. Home returns RESULT_CANCELED, so a caller
            // that used startActivityForResult sees a cancellation.
            R.id.menu_clear_all -> {
                presenter.clearAll()
                return true
            }
            android.R.id.home -> {
                activity?.setResult(Activity.RESULT_CANCELED)
                activity?.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // An OK location result with data passes its "manualLocation" extra on. A cancel, or
            // an OK result with no data, calls closeAll instead.
            REQUEST_NEW_LOCATION -> if (resultCode == Activity.RESULT_OK && data != null) {
                presenter.closeWithLocation(null, data.getParcelableExtra("manualLocation"))
            } else {
                presenter.closeAll()
            }
            // A favorites search is stacked as a results fragment, which does nothing unless the
            // host is BottomNavigationHomeActivity. Any other search passes only its term to the
            // presenter. A non-OK search result is ignored.
            REQUEST_NEW_SEARCH -> if (resultCode == Activity.RESULT_OK && data != null) {
                val query = data.getParcelableExtra<PersonalizerQuery>("PersonalizerQuery")
                if (query.isFavoritesSearch) {
                    val fragment = SearchResultsFragment.createInstance(query)
                    (activity as? BottomNavigationHomeActivity)?.requestToStackSearchResults(fragment)
                } else {
                    presenter.closeWithSearchTerm(query.term)
                }
            }
        }

        // Runs whatever the request code is: result code 1280 is forwarded to the child fragment
        // tagged LOCATION_FRAGMENT, if one exists.
        if (resultCode == 1280) {
            val fragment = childFragmentManager.findFragmentByTag(LOCATION_FRAGMENT)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun updateLocationButton(location: ParcelableBaseLocation?) {
        // A null location and a location without a description are treated alike. The clear button
        // shows only with fine-location permission, the same condition used in onViewCreated.
        if (location?.description == null) {
            view?.findViewById<TextView>(R.id.button_location)?.text = null
            view?.findViewById<AppCompatImageView>(R.id.button_location_clear)?.visibility = GONE
        } else {
            view?.findViewById<TextView>(R.id.button_location)?.text = location.description
            view?.findViewById<AppCompatImageView>(R.id.button_location_clear)?.visibility = if (RuntimePermissionsManager.hasAccessFineLocation()) VISIBLE else GONE
        }
    }

    override fun updateDTPButton(datetime: Long, partySize: Int) {
        this.view?.findViewById<TextView>(R.id.button_dtp)?.text = DateTimeUtils.friendlyFormat(datetime, partySize, activity, false)
    }

    override fun updateSearchValueButton(searchTerm: String?) {
        // For a null or empty term, the hint and the clear button's visibility both depend on
        // favorites mode. For example, favorites mode with an empty term shows the clear button,
        // and non-favorites mode hides it.
        if (null == searchTerm || searchTerm.isEmpty()) {
            view?.findViewById<TextView>(R.id.button_searchvalue)?.text = null
            view?.findViewById<TextView>(R.id.button_searchvalue)?.setHint(if (presenter.isFavoritesSearch) 2131887066 else 2131886224)
            view?.findViewById<AppCompatImageView>(R.id.button_searchvalue_clear)?.visibility = if (presenter.isFavoritesSearch) VISIBLE else GONE
        } else {
            view?.findViewById<TextView>(R.id.button_searchvalue)?.text = searchTerm
            view?.findViewById<AppCompatImageView>(R.id.button_searchvalue_clear)?.visibility = VISIBLE
        }
    }

    override fun showSearchValueAutoComplete(searchTerm: String?) {
        context?.let {
            // The two autocomplete launches differ only in the mode argument and the request code,
            // and onActivityResult tells their results apart by that code.
            val intent = AutocompleteActivity.start(it, 0, presenter.query)
            startActivityForResult(intent, REQUEST_NEW_SEARCH)
        }
    }

    override fun showUniversalDTP(query: PersonalizerQuery) {
        // Passes the query's date in milliseconds (null when no date is set), the covers and the
        // user-set-time flag. Showing the sheet in the child manager is what lets the back-stack
        // listener track it.
        BottomSheetDTPFragment.createInstance(
                query.dateTime?.time,
                query.covers,
                query.isUserSetTime,
                false,
                "Search Criteria")
                .show(childFragmentManager, DTP_FRAGMENT)
    }

    override fun showLocationAutoComplete(useTransition: Boolean, locationValue: ParcelableBaseLocation?) {
        context?.let {
            val intent = AutocompleteActivity.start(it, 1, presenter.query)
            startActivityForResult(intent, REQUEST_NEW_LOCATION)
        }
    }

    override fun showSearchResult(query: PersonalizerQuery) {
        // A caller that used startActivityForResult gets the query as its result intent and the
        // activity finishes. Otherwise the results fragment is stacked on the bottom-navigation
        // host.
        if (activity?.callingActivity != null) {
            activity?.setResult(Activity.RESULT_OK, query.bundleIntoIntent())
            activity?.finish()
        } else if (activity != null) {
            val fragment = SearchResultsFragment.createInstance(query, null, false, false, false, null)
            (activity as? BottomNavigationHomeActivity)?.requestToStackSearchResults(fragment)
        }

        // A standalone host is finished as well, even when no caller was waiting for a result.
        if (this.isStandalone) {
            activity?.finish()
        }
    }

    override fun showTimeAdjustedMessage(oldLocation: ParcelableBaseLocation?, newLocation: ParcelableBaseLocation?, searchTime: Date?) {
        val activity = activity
        // Does nothing without an activity or a search time. A snackbar appears only when
        // SearchUtil returns a message, and the cast requires the view with id top_level to be a
        // CoordinatorLayout.
        if (activity == null || searchTime == null) return

        val message = SearchUtil.getTimeAdjustmentMessage(
                activity,
                oldLocation,
                newLocation,
                searchTime
        )
        message?.let {
            Snackbar.make(
                    requireView().findViewById<View>(R.id.top_level) as CoordinatorLayout,
                    it,
                    Snackbar.LENGTH_LONG
            ).show()
        }
    }

    fun setStatusBarAndToolBar(color: Int) {
        val window = activity?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = color

        val toolbarViewGroup = activity?.findViewById<LinearLayout>(R.id.toolbar_with_shadow)
        // INVISIBLE keeps the toolbar's layout space. For example, popping the last child entry
        // passes the default colour, which differs from the fragment colour, so the toolbar
        // becomes VISIBLE again.
        toolbarViewGroup?.visibility = if (color == fragmentStatusBarColor) INVISIBLE else VISIBLE
    }

    /**
     * The callbacks below come from AutocompleteFragment.FragmentCloser. Most pass the choice to
     * the presenter and then call closeFragment, but this one leaves closing to the presenter.
     */
    override fun closeWithLocation(fragment: Fragment, newLocation: ParcelableBaseLocation?) {
        presenter.closeWithLocation(fragment, newLocation)
    }

    override fun setLocationResult(newLocation: ParcelableBaseLocation?) {
        // The location argument is not used here; the host activity simply finishes.
        activity?.finish()
    }

    override fun close(fragment: Fragment) {
        closeFragment(fragment)
    }

    override fun closeWithSearchTerm(fragment: Fragment, searchTerm: String) {
        presenter.closeWithSearchTerm(searchTerm)
        closeFragment(fragment)
    }

    override fun closeWithRestaurant(result: RestaurantAvailability) {
        presenter.startRestaurantProfile(result)
    }

    override fun closeWithRestaurant(result: PersonalizerAutocompleteResult, searchTerm: String) {
        presenter.closeWithRestaurant(result, searchTerm)
    }

    override fun closeWithAutocompleteResult(fragment: Fragment, result: PersonalizerAutocompleteResult) {
        presenter.closeWithAutocompleteResult(result)
        closeFragment(fragment)
    }

    override fun closeWithAllRestaurants(fragment: Fragment) {
        presenter.closeWithAllRestaurants()
        closeFragment(fragment)
    }

    override fun closeWithFavorites(fragment: Fragment) {
        presenter.closeWithFavorites()
        closeFragment(fragment)
    }

    /**
     * In single-input mode the whole activity finishes, even when fragment is null. Otherwise a
     * null fragment does nothing, and a non-null one pops the top child entry, whichever fragment
     * that is.
     */
    override fun closeFragment(fragment: Fragment?) {
        if (presenter.inSingleInputMode()) {
            activity?.finish()
        } else {
            if (fragment == null) return
            childFragmentManager.popBackStack()
        }
    }

    override fun showRestaurantProfile(query: PersonalizerQuery, restaurant: RestaurantAvailability) {
        // Whether incented search is allowed is worked out from the restaurant's id before the
        // profile opens.
        startActivity(RestaurantProfileActivity.startWithInitialAvailability(context, restaurant, OpenTableApplication.allowIncentedSearch(restaurant.id), query))
    }

    val toolbar: Toolbar?
        get() {
            // requireView throws if called before the view exists or after it is destroyed.
            if (isStandalone) {
                return requireView().findViewById(R.id.toolbar)
            }
            return null
        }

    companion object {
        const val EXTRA_SINGLE_INPUT_MODE = "singleInput"
        const val EXTRA_OPEN_LOCATION_INPUT = "open-location-input"
        private const val LOCATION_FRAGMENT = "Location Fragment"
        private const val DTP_FRAGMENT = "DTP Fragment"

        /**
         * Request codes for the two autocomplete launches, matched in onActivityResult.
         */
        const val REQUEST_NEW_LOCATION = 3001
        const val REQUEST_NEW_SEARCH = 3002

        fun createInstance(
                query: PersonalizerQuery?,
                openLocationInput: Boolean
        ): SearchCriteriaFragment {
            return SearchCriteriaFragment().apply {
                // The "PersonalizerQuery" key is the same literal that initPresenter and the
                // result intents read, so all of them must change together. A null query is
                // allowed.
                arguments = bundleOf(
                        "PersonalizerQuery" to query,
                        EXTRA_OPEN_LOCATION_INPUT to openLocationInput
                )
            }
        }
    }
}
