/*
 * Shows a restaurant's takeout menu, a pickup-time spinner and a cart bar. It starts from the
 * menus and availability summary in its Intent and replaces both with fresh ones from the network.
 * Tapping a dish opens a modifier dialog, and confirming it adds one of that dish to the shared
 * interactor's cart with the chosen pickup time. Each cart event for this restaurant makes
 * updateCartBar fetch totals and show the count and subtotal, and the bar opens the cart screen.
 * pickupTime holds the spinner's choice and is null when no time is available.
 */
package com.opentable.takeout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.di.AppComponentHolder
import com.opentable.helpers.CurrencyHelper
import com.opentable.helpers.OtDateFormatter
import com.opentable.helpers.UserDetailManager
import com.opentable.models.Restaurant
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto
import com.opentable.takeout.dto.TakeoutMenuDto
import com.opentable.takeout.dto.TakeoutMenuItemDto
import com.opentable.takeout.dto.TakeoutMenuModifierDto
import com.opentable.takeout.dto.buildTakeoutOrderTotalRequest
import com.opentable.utils.FeatureConfigManager
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * A restaurant's takeout menu and its pickup times. A dish is added to the cart with the modifiers
 * the diner picks; the cart bar shows the cart's count and total and opens the cart.
 */
class TakeoutMenuActivity : BaseActivity() {

    private val appComponent = AppComponentHolder.appComponent
    private val takeoutInteractor = appComponent.takeoutInteractor()
    private val menuInteractor by lazy {
        TakeoutMenuInteractor(appComponent.retrofit(), UserDetailManager.get(), FeatureConfigManager.get())
    }
    private val schedulers = SchedulerProvider()
    private val disposables = CompositeDisposable()

    private lateinit var restaurant: Restaurant
    private var menus = arrayListOf<TakeoutMenuDto>()
    private var summary: TakeoutAvailabilitySummaryDto? = null
    private var token: String? = null
    private var pickupTimes = listOf<TimeSlot>()
    private var pickupTime: TimeSlot? = null
    private val adapter by lazy {
        // Full rows with descriptions, not compact cards; only dish rows reach showItem.
        TakeoutMenuAdapter(false, true, object : OnItemSelectedListener {
            override fun onItemSelected(item: TakeoutMenuItem) {
                (item as? TakeoutMenuItem.Item)?.let { showItem(it.takeoutMenuItem) }
            }
        })
    }

    private val rid get() = restaurant.id.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_takeout_menu)
        restaurant = intent.getParcelableExtra(EXTRA_RESTAURANT)!!
        menus = intent.getParcelableArrayListExtra(EXTRA_MENUS) ?: arrayListOf()
        summary = intent.getParcelableExtra(EXTRA_SUMMARY)
        token = intent.getStringExtra(EXTRA_TOKEN)
        title = restaurant.name
        findViewById<TextView>(R.id.takeout_menu_title).text = restaurant.name
        // Keeps the adapter's own default when the restaurant has no currency code.
        adapter.currency = restaurant.currencyCode ?: adapter.currency
        findViewById<RecyclerView>(R.id.takeout_menu_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // The Intent's menus and first available slot are shown at once, before the fresh data
        // below arrives.
        showMenus()
        // With no summary the list is empty, and the closed message shows until real pickup times
        // load.
        setPickupTimes(listOfNotNull(summary?.firstAvailableTimeslot))
        findViewById<TextView>(R.id.takeout_cart_bar).setOnClickListener { openCart() }
        loadMenuAndPickupTimes()
        disposables.add(takeoutInteractor.cartReplaySubject
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe({ if (it.rid == rid) updateCartBar() }, { Timber.e(it) }))
        // A dish chosen before this screen opened gets its dialog straight away.
        intent.getParcelableExtra<TakeoutMenuItemDto>(EXTRA_SELECTED_ITEM)?.let { showItem(it) }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun loadMenuAndPickupTimes() {
        disposables.add(menuInteractor.fetchTakeoutMenu(rid, token)
            .compose(schedulers.ioToMainSingleScheduler())
            .subscribe({ response ->
                response.menus?.let {
                    // Kept only when the response has menus; on a null list or an error the
                    // Intent's menus stay. getCart prunes against whichever list is current.
                    menus = ArrayList(it)
                    showMenus()
                }
            }, { Timber.e(it) }))
        // Only available slots become choices; on error the summary's single slot stays.
        disposables.add(menuInteractor.fetchFullPickupAvailability(rid, token)
            .compose(schedulers.ioToMainSingleScheduler())
            .subscribe({ availability ->
                setPickupTimes(availability.timeSlots.orEmpty().filter { it.isAvailable })
            }, { Timber.e(it) }))
    }

    private fun showMenus() {
        // Flattens menus into rows: each group's header followed by its dishes, with a null group
        // name shown as empty.
        adapter.setItems(menus.flatMap { menu ->
            menu.groups.orEmpty().flatMap { group ->
                listOf<TakeoutMenuItem>(TakeoutMenuItem.Header(group.name ?: "")) +
                    group.items.orEmpty().map { TakeoutMenuItem.Item(it, group.name ?: "") }
            }
        })
    }

    private fun setPickupTimes(times: List<TimeSlot>) {
        // Assigned first, so the lookup below and the spinner listener both read the new list.
        pickupTimes = times
        val spinner = findViewById<Spinner>(R.id.takeout_pickup_times)
        val closed = findViewById<TextView>(R.id.takeout_closed_message)
        closed.visibility = if (times.isEmpty()) View.VISIBLE else View.GONE
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
            times.map { OtDateFormatter.getTimeFormat(it.dateTime) })
        // Keeps the diner's choice across a reload. With 19:00 chosen and new times 18:30, 19:00
        // and 19:30, this gives 1; if 19:00 is gone it gives -1 and the first slot is picked.
        val previous = pickupTimes.indexOfFirst { it.dateTime == pickupTime?.dateTime }
        spinner.setSelection(if (previous >= 0) previous else 0)
        // For an empty list getOrNull gives null, which addToCart treats as closed.
        pickupTime = times.getOrNull(spinner.selectedItemPosition)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                pickupTime = pickupTimes.getOrNull(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** The dish with its modifiers to pick; "Add to cart" puts one in the cart. */
    private fun showItem(item: TakeoutMenuItemDto) {
        val modifiers = item.modifiers.orEmpty()
        // One flag per modifier, updated as boxes are checked, so the add button sees the final
        // choice.
        val chosen = BooleanArray(modifiers.size)
        val labels = modifiers.map { modifier ->
            val price = modifier.price ?: 0L
            // Only a positive price is shown after the name; a null price counts as 0.
            if (price > 0) "${modifier.name} (+${CurrencyHelper.formatCurrencyWithCents(price.toFloat(), currency())})" else modifier.name ?: ""
        }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(item.name)
            .setMultiChoiceItems(labels, chosen) { _, which, isChecked -> chosen[which] = isChecked }
            .setPositiveButton(R.string.takeout_add_to_cart) { _, _ ->
                addToCart(item, modifiers.filterIndexed { index, _ -> chosen[index] })
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun addToCart(item: TakeoutMenuItemDto, modifiers: List<TakeoutMenuModifierDto>) {
        val time = pickupTime
        // No pickup time means nothing is added; the closed message is shown instead.
        if (time == null) {
            findViewById<TextView>(R.id.takeout_closed_message).visibility = View.VISIBLE
            return
        }
        // Always one at a time. The interactor also stores this slot and lead time on the cart,
        // replacing earlier ones.
        takeoutInteractor.addToCart(rid, item, modifiers, 1, time, summary?.leadTime ?: 0)
    }

    private fun updateCartBar() {
        val bar = findViewById<TextView>(R.id.takeout_cart_bar)
        val cart = takeoutInteractor.getCart(rid, menus)
        // Hidden when there is no cart or it has no dishes, and no totals request is made.
        if (cart == null || cart.isEmpty()) {
            bar.visibility = View.GONE
            return
        }
        disposables.add(takeoutInteractor.computeOrderTotal(rid, takeoutInteractor.buildTakeoutOrderTotalRequest(rid, menus))
            .compose(schedulers.ioToMainSingleScheduler())
            .subscribe({ total ->
                val count = total.items.orEmpty().sumOf { it.quantity ?: 0 }
                // Count is the sum of the quantities the restaurant returns, with a null quantity
                // counting as 0. Quantities 2 and 1 give 3, which also picks the plural form.
                bar.text = resources.getQuantityString(R.plurals.view_cart_button_text, count,
                    CurrencyHelper.formatCurrencyWithCents((total.totals?.subTotal ?: 0L).toFloat(), total.currency ?: currency()),
                    count)
                bar.visibility = View.VISIBLE
            }, { Timber.e(it) }))
    }

    private fun openCart() {
        // Without a cart the tap does nothing.
        val cart = takeoutInteractor.getCart(rid, menus) ?: return
        // A missing summary is rebuilt from the cart's slot and lead time. The cart screen gets
        // the slot stored at the last add, not the spinner's current choice.
        val currentSummary = summary ?: TakeoutAvailabilitySummaryDto(cart.selectedTimeSlot, cart.selectedLeadTime)
        startActivity(TakeoutCartActivity.start(this, restaurant, cart.selectedTimeSlot, cart.selectedLeadTime,
            currentSummary, menus, token))
    }

    private fun currency() = restaurant.currencyCode ?: "USD"

    companion object {
        private const val EXTRA_RESTAURANT = "takeout_restaurant"
        private const val EXTRA_MENUS = "takeout_menus"
        private const val EXTRA_SUMMARY = "takeout_summary"
        private const val EXTRA_SELECTED_ITEM = "takeout_selected_item"
        private const val EXTRA_TOKEN = "takeout_token"

        /**
         * Only builds the Intent; the summary and selected dish may be null, and the keys match
         * those read in onCreate.
         */
        @JvmStatic
        fun start(
            context: Context,
            restaurant: Restaurant,
            takeoutMenus: ArrayList<TakeoutMenuDto>,
            takeoutSummary: TakeoutAvailabilitySummaryDto?,
            selectedMenuItem: TakeoutMenuItemDto?,
            takeoutToken: String?
        ): Intent = Intent(context, TakeoutMenuActivity::class.java)
            .putExtra(EXTRA_RESTAURANT, restaurant)
            .putParcelableArrayListExtra(EXTRA_MENUS, takeoutMenus)
            .putExtra(EXTRA_SUMMARY, takeoutSummary)
            .putExtra(EXTRA_SELECTED_ITEM, selectedMenuItem)
            .putExtra(EXTRA_TOKEN, takeoutToken)
    }
}
