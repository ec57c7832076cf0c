/*
 * Hosts the experience summary screen. newInstance packs arguments that onCreate reads back and
 * hands to the presenter, which then drives the screen through the contract methods. The adapter
 * is created lazily with a callback that sends preset tips and point discounts to the presenter,
 * while custom tips open a separate screen on the host activity. onViewCreated wires the list, a
 * toolbar whose title follows the scroll position, and a continue button that asks the presenter
 * to confirm. Confirmation and errors go to ExperienceTransactionActivity only when it is the
 * host; with any other host those calls do nothing.
 */
package com.opentable.experience.transaction.summary

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.checkout.CheckoutFragment
import com.opentable.checkout.CheckoutTip
import com.opentable.checkout.RedemptionTier
import com.opentable.experience.ExperienceSummaryInfo
import com.opentable.experience.transaction.ExperienceTransactionActivity
import com.opentable.models.RestaurantOffer
import com.opentable.mvp.DaggerMVPFragment
import com.opentable.restaurant.premium.setBackgroundForPremium

import java.util.Date

class ExperiencesSummaryFragment :
    DaggerMVPFragment<ExperiencesSummaryPresenter>(), ExperiencesSummaryContract.View {

    companion object {
        const val TAG = "ExperiencesSummaryFragment"
        const val EXTRA_EXPERIENCE_TOTAL = "extra_experience_total"

        /**
         * A null timeslotDate leaves the searchTime key out entirely, which onCreate checks for,
         * while other nullable values are stored as null.
         */
        fun newInstance(selectedOffer: RestaurantOffer?, rid: String?, restaurantName: String?, covers: Int, timeslotDate: Date?, isPremiumTheme: Boolean): ExperiencesSummaryFragment {
            return ExperiencesSummaryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("reservationOffer", selectedOffer)
                    putString("restaurantId", rid)
                    putString("restaurantName", restaurantName)
                    putInt("partySize", covers)
                    putBoolean("extraPremiumTheme", isPremiumTheme)
                    timeslotDate?.let { putLong("searchTime", it.time) }
                }
            }
        }
    }

    /**
     * Created on first access in initSections, and given the fragment's lifecycle right after
     * construction.
     */
    val adapter by lazy {
        ExperiencesSummaryAdapter(callback = callback).apply {
            registerLifeCycleObserver(lifecycle)
        }
    }

    /**
     * Payment method and phone number events are ignored on this screen.
     */
    val callback: CheckoutFragment.CheckoutItemCallback by lazy {
        object : CheckoutFragment.CheckoutItemCallback {
            override fun onPaymentMethodClicked() {}

            override fun onTipClicked(tip: CheckoutTip) {
                // A custom tip needs the presenter's order total and totals data to open the
                // custom tip screen, while a preset tip updates the total directly.
                if (tip.isCustomTip) {
                    // With any other host the cast yields null and the tap is dropped.
                    val activity = (activity as? ExperienceTransactionActivity)
                    activity?.showCustomTipFragment(presenter.orderTotal, presenter?.totalsData)
                } else {
                    presenter.updateTotalWithTip(tip)
                }
            }

            override fun onPointDiscountClicked(tier: RedemptionTier?) {
                // A null tier is passed through to the presenter unchanged.
                presenter.updateTotalsFromDiscount(tier)
            }

            override fun onPhoneNumberTextChanged(isValid: Boolean) {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before presenter is used below.
        activityComponent.inject(this)
        val reservationOffer = arguments?.getParcelable<RestaurantOffer>("reservationOffer")
        // searchTime is checked with containsKey because getLong would otherwise return 0 and
        // produce an epoch Date. A missing partySize reads as 0, and a missing premium flag reads
        // as false.
        presenter.init(
            offer = reservationOffer,
            rid = arguments?.getString("restaurantId"),
            restaurantName = arguments?.getString("restaurantName"),
            partySize = arguments?.getInt("partySize"),
            experienceDate = arguments?.takeIf { it.containsKey("searchTime") }?.getLong("searchTime")?.let { Date(it) },
            isPremiumTheme = arguments?.getBoolean("extraPremiumTheme") ?: false
        )
        // Needed so onOptionsItemSelected receives the toolbar's home button.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_experience_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and adapter are set up before the toolbar and button are wired.
        initSections()
        (activity as? ExperienceTransactionActivity)?.let {
            // The layout's toolbar becomes the action bar, with an up arrow and no default title.
            // Its title is set by the scroll listener below.
            it.setSupportActionBar(requireView().findViewById(R.id.toolbar))
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowTitleEnabled(false)
            // Makes the status bar transparent, and the light status bar flag draws its icons
            // dark.
            it.window.statusBarColor = Color.TRANSPARENT
            it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Show the offer name in the toolbar once the list is scrolled away from the top
            requireView().findViewById<RecyclerView>(R.id.experience_summary_recyclerview).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                requireView().findViewById<Toolbar>(R.id.toolbar).findViewById<Toolbar>(R.id.toolbar).isSelected = requireView().findViewById<RecyclerView>(R.id.experience_summary_recyclerview).canScrollVertically(-1)
                // canScrollVertically(-1) is true when content sits above the visible area. For
                // example, after scrolling down one row the toolbar is selected and shows the
                // offer name, and back at the top both revert; a null offer gives an empty title
                // either way.
                requireView().findViewById<Toolbar>(R.id.toolbar).findViewById<Toolbar>(R.id.toolbar).title = if (requireView().findViewById<RecyclerView>(R.id.experience_summary_recyclerview).canScrollVertically(-1)) {
                    presenter.offer?.name.orEmpty()
                } else ""
            }
        }

        // The button style follows the premium flag the presenter received in onCreate.
        requireView().findViewById<View>(R.id.continue_btn).setBackgroundForPremium(presenter.isPremiumTheme)
        requireView().findViewById<View>(R.id.continue_btn).setOnClickListener {
            presenter.confirmExperience()
        }
    }

    /**
     * Home is the up arrow enabled in onViewCreated, and it acts like the back button.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Reading adapter here creates it. The presenter subscribes to its event stream before the
     * adapter is attached to the list.
     */
    fun initSections() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.experience_summary_recyclerview).layoutManager = layoutManager
        presenter.listenToAdapterEvents(adapter.observableExperienceEvents)
        requireView().findViewById<RecyclerView>(R.id.experience_summary_recyclerview).adapter = adapter
    }

    override fun showData(data: List<ExperiencesSummaryListItems>) {
        // The adapter gets a new mutable copy, not the presenter's list.
        adapter.setData(data.toMutableList())
    }

    override fun confirmExperience(info: ExperienceSummaryInfo) {
        (activity as? ExperienceTransactionActivity)?.addOnsConfirmed(info)
    }

    /**
     * Handled as a back press, so the host decides which screen comes back.
     */
    override fun goBackToAddOns() {
        activity?.onBackPressed()
    }

    /**
     * Forwards the tip to the adapter instead of rebuilding the list through showData.
     */
    override fun updateTotalWithTip(tip: CheckoutTip) {
        adapter.updateTotalWithTip(tip)
    }

    /**
     * The error reaches the host only when it is ExperienceTransactionActivity.
     */
    override fun handleError() {
        (activity as? ExperienceTransactionActivity)?.handleAddOnsError()
    }
}
