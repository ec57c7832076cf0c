package com.opentable.diningprograms.landingpage

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.opentable.OpenTableApplication
import com.opentable.activities.restaurant.RestaurantProfileActivity
import com.opentable.bottomsheetdtp.BottomSheetDTPFragment
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.di.AppComponentHolder
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.premium.PremiumAccessAdapter
import com.opentable.utils.DateTimeUtils
import com.opentable.viewmapper.SearchResultViewMapper
import com.opentable.views.EndScrollWatcherLayoutManager
import java.util.Date

/**
 * Base of the dining programmes' landing pages: the programme's restaurants in a list that loads
 * its next page near its end (a tap opens the restaurant), the date, time and party they are for
 * (a tap changes them), a progress bar while a page loads, the access header of a verified diner,
 * and a toolbar drawn in the page's colour once the list is scrolled.
 */
abstract class DiningProgramsLandingPageFragment<V : DiningProgramsLandingPageContract.View, P : LandingPageCollectionPresenter<V>> :
    DaggerMVPFragment<P>(), DiningProgramsLandingPageContract.View {

    /** The toolbar's colour while the list is scrolled under it. */
    abstract val expandedColor: Int

    lateinit var bindingWrapper: LandingPageBindingWrapper

    lateinit var landingPageLayoutManager: EndScrollWatcherLayoutManager

    private var injected = false

    private val listAdapter by lazy {
        PremiumAccessAdapter(object : PremiumAccessAdapter.ItemInteractor {
            override fun onItemSelected(availability: RestaurantAvailability) {
                startActivity(RestaurantProfileActivity.startWithInitialAvailability(requireContext(), availability))
            }
        }, SearchResultViewMapper(context))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Chase's page is a Hilt entry point without a generated base of its own: its presenter is
        // filled here (Visa's by Hilt_VisaDiningLandingPageFragment).
        if (!injected && this is ChaseDiningLandingPageFragment) {
            injected = true
            AppComponentHolder.appComponent.presenterComponent().inject(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landingPageLayoutManager = EndScrollWatcherLayoutManager(view.context) { presenter.loadMoreRestaurants() }
        bindingWrapper.recyclerView.layoutManager = landingPageLayoutManager
        bindingWrapper.recyclerView.adapter = listAdapter
        bindingWrapper.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                bindingWrapper.toolbar.setBackgroundColor(if (recyclerView.canScrollVertically(-1)) expandedColor else Color.TRANSPARENT)
            }
        })
        bindingWrapper.toolbar.setNavigationOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        bindingWrapper.dtp.setOnClickListener {
            val state = OpenTableApplication.getGlobalDTPState().currentStateValue
            BottomSheetDTPFragment.createInstance(state.searchTime.time, state.covers, state.isUserSetTime, false, "Dining Program Landing Page")
                .show(childFragmentManager, "universalDtpDialog")
        }
    }

    override fun showProgressBar(loading: Boolean) {
        bindingWrapper.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun showRestaurants(restaurants: List<RestaurantAvailability>) {
        listAdapter.setData(restaurants.toList())
    }

    override fun setDtp(time: Date, covers: Int) {
        bindingWrapper.dtp.text = "$covers • ${DateTimeUtils.formatHomeDTNoParty(time.time, activity)}"
        listAdapter.setSearchTime(time)
    }

    /** The access header shows for a diner the programme's tables are held for, headerMargin below what is above it. */
    fun adjustHeaderViews(showVisaDining: Boolean, headerMargin: Int = 0) {
        bindingWrapper.accessHeader.visibility = if (showVisaDining) View.VISIBLE else View.GONE
        (bindingWrapper.accessHeader.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = headerMargin
            bindingWrapper.accessHeader.layoutParams = it
        }
    }
}
