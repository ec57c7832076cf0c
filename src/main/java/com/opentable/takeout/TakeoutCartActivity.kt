/*
 * Shows one restaurant's cart from the shared takeout interactor and lets the diner change counts
 * and place the order. The cart is redrawn each time the interactor reports a change for this
 * restaurant. The restaurant, pickup time, menus and availability token come from the Intent that
 * start builds. Every redraw first drops dishes no longer on the menus, then asks the restaurant
 * for totals unless the cart is empty. Placing the order sends that same request with the pickup
 * time and token added; results arrive on the main thread and go to showTotals or showError.
 */
package com.opentable.takeout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.di.AppComponentHolder
import com.opentable.helpers.CurrencyHelper
import com.opentable.helpers.OtDateFormatter
import com.opentable.models.Restaurant
import com.opentable.takeout.dto.TakeoutAvailabilitySummaryDto
import com.opentable.takeout.dto.TakeoutMenuDto
import com.opentable.takeout.dto.TakeoutOrderTotalDto
import com.opentable.takeout.dto.buildTakeoutOrderTotalRequest
import com.opentable.utils.SchedulerProvider
import com.opentable.utils.gson.MyGson
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import timber.log.Timber

/**
 * The takeout cart of a restaurant: its dishes with their modifiers and counts, the pickup time,
 * the totals the restaurant computes, and placing the order for pickup.
 */
class TakeoutCartActivity : BaseActivity() {

    private val takeoutInteractor = AppComponentHolder.appComponent.takeoutInteractor()
    private val schedulers = SchedulerProvider()
    /**
     * Holds every subscription of this screen so onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()

    private lateinit var restaurant: Restaurant
    private lateinit var pickupTime: TimeSlot
    private var menus = arrayListOf<TakeoutMenuDto>()
    private var token: String? = null

    private val rid get() = restaurant.id.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_takeout_cart)
        // Restaurant and pickup time must be in the Intent; a missing one throws here.
        restaurant = intent.getParcelableExtra(EXTRA_RESTAURANT)!!
        pickupTime = intent.getParcelableExtra(EXTRA_PICKUP_TIME)!!
        // Missing menus become an empty list. Since getCart keeps only dishes found on these
        // menus, the cart then shows empty.
        menus = intent.getParcelableArrayListExtra(EXTRA_MENUS) ?: arrayListOf()
        token = intent.getStringExtra(EXTRA_TOKEN)
        title = restaurant.name
        findViewById<TextView>(R.id.takeout_cart_restaurant).text = restaurant.name
        findViewById<TextView>(R.id.takeout_cart_pickup).text =
            getString(R.string.takeout_pickup_at, OtDateFormatter.getTimeFormat(pickupTime.dateTime))
        findViewById<TextView>(R.id.takeout_place_order).setOnClickListener { placeOrder() }
        // The subject replays earlier events to a new subscriber, so the cart is drawn as soon as
        // this subscription starts; events of other restaurants are ignored.
        disposables.add(takeoutInteractor.cartReplaySubject
            .observeOn(schedulers.mainThreadScheduler)
            .subscribe({ if (it.rid == rid) showCart() }, { Timber.e(it) }))
    }

    override fun onDestroy() {
        // The replay subject belongs to the interactor, not to this screen, so clearing stops
        // callbacks into views after the screen is gone.
        disposables.clear()
        super.onDestroy()
    }

    private fun showCart() {
        val list = findViewById<LinearLayout>(R.id.takeout_cart_items)
        // Rebuilt from scratch, since each change redraws the whole cart.
        list.removeAllViews()
        val cart = takeoutInteractor.getCart(rid, menus)
        val empty = cart == null || cart.isEmpty()
        // Placing an order needs at least one dish.
        findViewById<TextView>(R.id.takeout_place_order).isEnabled = !empty
        cart?.items?.forEach { cartItem ->
            val row = LayoutInflater.from(this).inflate(R.layout.takeout_cart_item, list, false)
            row.findViewById<TextView>(R.id.takeout_item_name).text = cartItem.menuItem.name
            row.findViewById<TextView>(R.id.takeout_item_modifiers).text = cartItem.modifiers.joinToString { it.name ?: "" }
            row.findViewById<TextView>(R.id.takeout_item_quantity).text = cartItem.quantity.toString()
            row.findViewById<View>(R.id.takeout_item_more).setOnClickListener {
                takeoutInteractor.setQuantity(rid, cartItem, cartItem.quantity + 1)
            }
            row.findViewById<View>(R.id.takeout_item_less).setOnClickListener {
                // From a count of 1 this asks for 0, which makes setQuantity remove the dish.
                // Either way, the interactor's event triggers a redraw.
                takeoutInteractor.setQuantity(rid, cartItem, cartItem.quantity - 1)
            }
            list.addView(row)
        }
        if (empty) {
            // No dishes means no totals request; the totals show zero.
            showTotals(null)
            return
        }
        disposables.add(takeoutInteractor.computeOrderTotal(rid, takeoutInteractor.buildTakeoutOrderTotalRequest(rid, menus))
            .compose(schedulers.ioToMainSingleScheduler())
            .subscribe({ showTotals(it) }, { showError(it) }))
    }

    private fun showTotals(total: TakeoutOrderTotalDto?) {
        // Currency falls back from the totals to the restaurant to USD. A null amount counts as 0,
        // so showTotals(null) prints a zero subtotal, tax and total.
        val currency = total?.currency ?: restaurant.currencyCode ?: "USD"
        fun money(amount: Long?) = CurrencyHelper.formatCurrencyWithCents((amount ?: 0L).toFloat(), currency)
        findViewById<TextView>(R.id.takeout_cart_subtotal).text = getString(R.string.takeout_subtotal, money(total?.totals?.subTotal))
        findViewById<TextView>(R.id.takeout_cart_tax).text = getString(R.string.takeout_tax, money(total?.totals?.tax))
        findViewById<TextView>(R.id.takeout_cart_total).text = getString(R.string.takeout_total, money(total?.totals?.total))
    }

    private fun placeOrder() {
        val request = takeoutInteractor.buildTakeoutOrderTotalRequest(rid, menus)
            .copy(pickupTime = OtDateFormatter.getIso8601FormatToMinutes(pickupTime.dateTime), availabilityToken = token)
        // Disabled while the request runs. On success the interactor removes the cart, and its
        // event makes showCart keep the button off; only the error path enables it again.
        findViewById<TextView>(R.id.takeout_place_order).isEnabled = false
        disposables.add(takeoutInteractor.placeOrder(rid, request)
            .compose(schedulers.ioToMainSingleScheduler())
            .subscribe({ order ->
                findViewById<TextView>(R.id.takeout_cart_message).apply {
                    text = getString(R.string.takeout_order_placed, order.orderNumber,
                        OtDateFormatter.getTimeFormat(pickupTime.dateTime))
                    visibility = View.VISIBLE
                }
            }, {
                findViewById<TextView>(R.id.takeout_place_order).isEnabled = true
                showError(it)
            }))
    }

    /** The restaurant's reason (an item out of stock) where it gave one. */
    private fun showError(error: Throwable) {
        Timber.e(error)
        // Only an HTTP error carries a body to read. A body that is not JSON with a string message
        // field yields null through runCatching, and the generic connection text is shown instead.
        val reason = (error as? HttpException)?.response()?.errorBody()?.string()?.let {
            runCatching { MyGson.get().fromJson(it, JsonObject::class.java).get("message").asString }.getOrNull()
        }
        findViewById<TextView>(R.id.takeout_cart_message).apply {
            text = reason ?: getString(R.string.internet_connection)
            visibility = View.VISIBLE
        }
    }

    companion object {
        private const val EXTRA_RESTAURANT = "takeout_restaurant"
        private const val EXTRA_PICKUP_TIME = "takeout_pickup_time"
        private const val EXTRA_LEAD_TIME = "takeout_lead_time"
        private const val EXTRA_SUMMARY = "takeout_summary"
        private const val EXTRA_MENUS = "takeout_menus"
        private const val EXTRA_TOKEN = "takeout_token"

        /**
         * Only builds the Intent; the caller starts it, as TakeoutMenuActivity.openCart does. The
         * keys match those read in onCreate.
         */
        @JvmStatic
        fun start(
            context: Context,
            restaurant: Restaurant,
            selectedPickupTimeSlot: TimeSlot,
            leadTime: Int,
            takeoutAvailabilitySummary: TakeoutAvailabilitySummaryDto,
            menus: ArrayList<TakeoutMenuDto>,
            availabilityToken: String?
        ): Intent = Intent(context, TakeoutCartActivity::class.java)
            .putExtra(EXTRA_RESTAURANT, restaurant)
            .putExtra(EXTRA_PICKUP_TIME, selectedPickupTimeSlot)
            .putExtra(EXTRA_LEAD_TIME, leadTime)
            .putExtra(EXTRA_SUMMARY, takeoutAvailabilitySummary)
            .putParcelableArrayListExtra(EXTRA_MENUS, menus)
            .putExtra(EXTRA_TOKEN, availabilityToken)
    }
}
