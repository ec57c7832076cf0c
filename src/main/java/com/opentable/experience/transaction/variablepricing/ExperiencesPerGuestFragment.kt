/*
 * Drives the per-guest step of an experience booking. newInstance packs the offer, restaurant,
 * party size, time, price details, theme and add-on type into arguments, and onCreate hands them
 * to the presenter. The list adapter's events go to the presenter, which calls back showData,
 * updateAddOnItems, updateContinueButtonPrice and perGuestDone or perGuestError. The continue
 * button's activated state decides whether a press submits or only highlights unfinished rows.
 * notActivatedBtnPressed carries that highlight from the click listener into later
 * updateAddOnItems calls.
 */
package com.opentable.experience.transaction.variablepricing

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.ExperienceAddOnsAvailabilityType
import com.opentable.dataservices.mobilerest.model.PriceDetails
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.restaurant.premium.setVariablePricingBackgroundForPremium
import com.opentable.restaurant.premium.tintNavigationIconForPremium
import java.util.Date

/**
 * Returns the fragment's activity, so it is null while the fragment is detached, and every caller
 * below uses safe calls.
 */
private val androidx.fragment.app.Fragment.lifecycleActivity get() = activity

class ExperiencesPerGuestFragment : DaggerMVPFragment<ExperiencesPerGuestPresenter>(), ExperiencesPerGuestContract.View {
    /**
     * Chooses between the add-ons screen and the summary in perGuestDone; it stays false when the
     * add-on type argument is missing or is NONE.
     */
    private var hasAddOns = false
    /**
     * Set when continue is pressed while the button is inactive, and cleared only when the
     * selected quantity reaches the party size; it feeds the first payload flag in
     * updateAddOnItems.
     */
    private var notActivatedBtnPressed = false
    /**
     * Created on first use, which here is initSections in onViewCreated, so presenter.init from
     * onCreate has already run by then.
     */
    val adapter: ExperiencesPerGuestAdapter by lazy {
        ExperiencesPerGuestAdapter(presenter.partySize).also { it.registerLifeCycleObserver(this@ExperiencesPerGuestFragment.lifecycle) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // The safe cast gives null for a missing or differently typed value, and hasAddOns then
        // keeps its default of false.
        val addOnsType = arguments?.getSerializable(EXPERIENCE_ADD_ON_TYPE) as? ExperienceAddOnsAvailabilityType
        addOnsType?.run {
            hasAddOns = this != ExperienceAddOnsAvailabilityType.NONE
        }
        // A missing key gives 0 from getInt and getLong rather than null, so a missing search time
        // becomes Date(0) and a missing party size becomes 0.
        presenter.init(
                arguments?.getParcelable(OFFER_KEY),
                arguments?.getString(RESTAURANT_ID_KEY),
                arguments?.getString(RESTAURANT_NAME_KEY),
                arguments?.getInt(PARTY_SIZE_KEY),
                arguments?.getLong(SEARCH_TIME_KEY)?.let { Date(it) },
                arguments?.getSerializable(EXPERIENCE_PRICE_DETAILS_KEY) as? PriceDetails,
                arguments?.getBoolean(EXPERIENCE_PREMIUM_THEME)
        )
        // Needed so the toolbar's up arrow reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_experiences_per_guest, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSections()
        // When the host is not an AppCompatActivity, the toolbar, scroll title and status bar
        // setup below are all skipped.
        val screenActivity = lifecycleActivity as? AppCompatActivity
        screenActivity?.run {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // Show the offer name in the toolbar once the list is scrolled away from the top
            requireView().findViewById<RecyclerView>(R.id.experience_per_person_recyclerview).setOnScrollChangeListener { _, _, _, _, _ ->
                requireView().findViewById<Toolbar>(R.id.toolbar).isSelected = requireView().findViewById<RecyclerView>(R.id.experience_per_person_recyclerview).canScrollVertically(-1)
                // Falls back to an empty title when the offer or its name is null.
                requireView().findViewById<Toolbar>(R.id.toolbar).title = if (requireView().findViewById<RecyclerView>(R.id.experience_per_person_recyclerview).canScrollVertically(-1)) presenter.offer?.name
                        ?: "" else ""
            }
            window.statusBarColor = Color.TRANSPARENT
            // Light status bar flag, so the icons stay readable over the transparent bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            setSupportActionBar(requireView().findViewById(R.id.toolbar))
            // Clears the action bar title so only the scroll listener sets text on the toolbar.
            supportActionBar?.title = null
        }
        requireView().findViewById<Toolbar>(R.id.toolbar)?.tintNavigationIconForPremium(presenter.isPremiumTheme)
        requireView().findViewById<TextView>(R.id.continue_btn)?.setVariablePricingBackgroundForPremium(presenter.isPremiumTheme)
        requireView().findViewById<TextView>(R.id.continue_btn)?.setOnClickListener {
            // The activated state is the gate; only updateAddOnItems turns it on, when the
            // quantity equals the party size.
            if (requireView().findViewById<TextView>(R.id.continue_btn).isActivated) {
                presenter.submitSubExperiences()
                return@setOnClickListener
            }
            // Remembered so later quantity changes keep highlighting unfinished rows until the
            // party is fully assigned.
            notActivatedBtnPressed = true
            // Payload: highlight incomplete selections, selections not complete
            adapter.notifyItemRangeChanged(0, presenter.offer?.priceDetails?.priceTypes?.size?:0, listOf(true, false))
            context?.run {
                val orangeColor = ContextCompat.getColor(this, R.color.gold_button_background_pressed)
                requireView().findViewById<TextView>(R.id.party_size_title_tv)?.setTextColor(orangeColor)
                requireView().findViewById<TextView>(R.id.party_size_count_tv)?.setTextColor(orangeColor)
            }
        }
        // The screen starts inactive with a zero count, for example "0" of 4 guests when the party
        // size is 4.
        requireView().findViewById<TextView>(R.id.continue_btn).isActivated = false
        requireView().findViewById<TextView>(R.id.party_size_count_tv).text = getString(R.string.experiences_per_person_separate_bookings, 0, presenter.partySize)
    }
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                // Treats the up arrow exactly like the system back button.
                lifecycleActivity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }
    fun initSections() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.experience_per_person_recyclerview).layoutManager = layoutManager
        // Subscribes the presenter to adapter events before the adapter is attached to the list.
        presenter.listenToAdapterEvents(adapter.observableExperienceEvents)
        requireView().findViewById<RecyclerView>(R.id.experience_per_person_recyclerview).adapter = adapter
    }
    override fun showData(data: List<ExperiencesPerGuestListItem>) {
        adapter.data = data
    }
    /**
     * If the activity does not implement ExperiencePerGuestState, neither the add-ons nor the
     * summary screen is shown and nothing happens.
     */
    override fun perGuestDone() {
        if(hasAddOns) {
            (lifecycleActivity as? ExperiencePerGuestState)?.showAddOnsScreen()
        }else {
            (lifecycleActivity as? ExperiencePerGuestState)?.showSummaryFragment()
        }

    }
    override fun perGuestError() {
        (lifecycleActivity as? ExperiencePerGuestState)?.handlePerPersonError()
    }
    override fun updateContinueButtonPrice(price: String?) {
        // A null or empty price falls back to the plain continue label.
        if (!price.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.continue_btn).text = getString(R.string.experiences_continue_btn_price_text, price)
        } else {
            requireView().findViewById<TextView>(R.id.continue_btn).setText(R.string.continue_cta)
        }
    }
    companion object {
        private const val OFFER_KEY = "reservationOffer"
        private const val RESTAURANT_ID_KEY = "restaurantId"
        private const val RESTAURANT_NAME_KEY = "restaurantName"
        private const val PARTY_SIZE_KEY = "partySize"
        private const val SEARCH_TIME_KEY = "searchTime"
        private const val EXPERIENCE_PRICE_DETAILS_KEY = "experiencePriceDetails"
        private const val EXPERIENCE_PREMIUM_THEME = "extraPremiumTheme"
        private const val EXPERIENCE_ADD_ON_TYPE = "expAddOnsType"

        val TAG = ExperiencesPerGuestFragment::class.java.simpleName
        /**
         * The time slot is stored as epoch milliseconds and rebuilt into a Date in onCreate; the
         * other values may be null.
         */
        fun newInstance(selectedOffer: RestaurantOffer?, rid: String?, restaurantName: String?, covers: Int, timeslotDate: Date,
                        priceDetails: PriceDetails?, isPremiumTheme: Boolean, addOnsAvailabilityType: ExperienceAddOnsAvailabilityType?): ExperiencesPerGuestFragment {
            return ExperiencesPerGuestFragment().apply {
                arguments = Bundle().apply {
                    putString(RESTAURANT_ID_KEY, rid)
                    putString(RESTAURANT_NAME_KEY, restaurantName)
                    putParcelable(OFFER_KEY, selectedOffer)
                    putParcelable(EXPERIENCE_PRICE_DETAILS_KEY, priceDetails)
                    putInt(PARTY_SIZE_KEY, covers)
                    putLong(SEARCH_TIME_KEY, timeslotDate.time)
                    putBoolean(EXPERIENCE_PREMIUM_THEME, isPremiumTheme)
                    putSerializable(EXPERIENCE_ADD_ON_TYPE, addOnsAvailabilityType)
                }
            }
        }
    }
    /**
     * With a party size of 3, a quantity of 2 leaves the button inactive and sends payload (true,
     * false) only if continue was pressed earlier; a quantity of 3 clears that flag, restores the
     * title colours, sends (false, true) and activates the button. A null quantity never equals
     * the party size, so it is treated as incomplete.
     */
    override fun updateAddOnItems(quantity: Int?) {
        val isActivated = quantity == presenter.partySize
        if(isActivated) {
            notActivatedBtnPressed = false
            context?.run {
                val textColor = ContextCompat.getColor(this, R.color.primary_T_P)
                requireView().findViewById<TextView>(R.id.party_size_title_tv)?.setTextColor(textColor)
                requireView().findViewById<TextView>(R.id.party_size_count_tv)?.setTextColor(textColor)
            }
        }
        adapter.notifyItemRangeChanged(0,
                presenter.offer?.priceDetails?.priceTypes?.size?:0,
                listOf(notActivatedBtnPressed && !isActivated, isActivated))
        requireView().findViewById<TextView>(R.id.party_size_count_tv).text = getString(R.string.experiences_per_person_separate_bookings,quantity,presenter.partySize)
        requireView().findViewById<TextView>(R.id.continue_btn).isActivated = isActivated
    }
}
