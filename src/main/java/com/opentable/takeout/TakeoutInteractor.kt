package com.opentable.takeout

import com.opentable.dataservices.mobilerest.api.RestaurantApi
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.takeout.dto.TakeoutMenuDto
import com.opentable.takeout.dto.TakeoutMenuItemDto
import com.opentable.takeout.dto.TakeoutMenuModifierDto
import com.opentable.takeout.dto.TakeoutOrder
import com.opentable.takeout.dto.TakeoutOrderTotalDto
import com.opentable.takeout.dto.TakeoutOrderTotalRequest
import io.reactivex.Single
import io.reactivex.subjects.ReplaySubject
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap

/**
 * The diner's takeout carts (one a restaurant, kept while the app runs) and the takeout order
 * calls. Every change of a cart is told on [cartReplaySubject].
 */
class TakeoutInteractor(retrofit: Retrofit) : TakeoutMVPInteractor {

    /** A cart of a restaurant changed (an item added, changed or removed, or the order placed). */
    class CartEvent(val rid: String)

    /** The diner entered a tip of their own at checkout. */
    class CustomTipChangedEvent(val customTip: com.opentable.checkout.CheckoutTip)

    private val api by lazy { retrofit.create(RestaurantApi::class.java) }
    private val carts = ConcurrentHashMap<String, TakeoutCart>()

    val cartReplaySubject: ReplaySubject<CartEvent> = ReplaySubject.create()

    /**
     * The restaurant's cart, holding only dishes that are still on its menus; null when the diner
     * has none there.
     */
    fun getCart(rid: String, menus: List<TakeoutMenuDto>): TakeoutCart? {
        val cart = carts[rid] ?: return null
        val onMenu = menus.flatMap { menu -> menu.groups.orEmpty().flatMap { it.items.orEmpty() } }.mapNotNull { it.id }.toSet()
        cart.items.removeAll { it.menuItem.id !in onMenu }
        return cart
    }

    /** Adds the dish with these modifiers (or more of it, when the same is already there). */
    fun addToCart(
        rid: String,
        item: TakeoutMenuItemDto,
        modifiers: List<TakeoutMenuModifierDto>,
        quantity: Int,
        pickupTimeSlot: TimeSlot,
        leadTime: Int
    ) {
        val cart = carts.getOrPut(rid) { TakeoutCart(rid, pickupTimeSlot, leadTime) }
        cart.selectedTimeSlot = pickupTimeSlot
        cart.selectedLeadTime = leadTime
        val same = cart.items.firstOrNull { it.menuItem.id == item.id && it.modifiers == modifiers }
        if (same != null) {
            same.quantity += quantity
        } else {
            cart.items.add(TakeoutCartItem(item, quantity, modifiers))
        }
        cartReplaySubject.onNext(CartEvent(rid))
    }

    /** Sets how many of a cart's item; none removes it. */
    fun setQuantity(rid: String, cartItem: TakeoutCartItem, quantity: Int) {
        val cart = carts[rid] ?: return
        if (quantity <= 0) {
            cart.items.remove(cartItem)
        } else {
            cartItem.quantity = quantity
        }
        cartReplaySubject.onNext(CartEvent(rid))
    }

    fun computeOrderTotal(rid: String, request: TakeoutOrderTotalRequest): Single<TakeoutOrderTotalDto> =
        api.computeTakeoutOrderTotal(rid, request)

    /** Places the order; the cart is emptied once the restaurant took it. */
    fun placeOrder(rid: String, request: TakeoutOrderTotalRequest): Single<TakeoutOrder> =
        api.placeTakeoutOrder(rid, request).doOnSuccess {
            carts.remove(rid)
            cartReplaySubject.onNext(CartEvent(rid))
        }
}
