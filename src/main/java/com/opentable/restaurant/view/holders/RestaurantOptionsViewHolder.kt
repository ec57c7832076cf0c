/*
 * Binds one restaurant-options row by showing or hiding its call/order button and its order-online
 * button, then applying the premium text colour to both. Clicks are not handled here but pushed
 * onto the shared event stream for a listener elsewhere. Each bind reassigns visibility and
 * listeners, so a recycled holder takes on the latest data.
 */
package com.opentable.restaurant.view.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.opentable.databinding.RestProfileRestOptionsBinding
import com.opentable.restaurant.premium.setTextColorForPremium
import com.opentable.restaurant.view.OrderOnlineClick
import com.opentable.restaurant.view.RestaurantProfileEvent
import com.opentable.restaurant.view.adapter.RestaurantOptions
import io.reactivex.subjects.PublishSubject

class RestaurantOptionsViewHolder(
    private val binding: RestProfileRestOptionsBinding,
    private val eventStream: PublishSubject<RestaurantProfileEvent>
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(data: RestaurantOptions) {
        binding.restOptionsCallOrder.run {
            // A null or empty label hides the button. A null callClickEvent keeps the button
            // visible, but clicking it emits nothing.
            if (data.callButtonText.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = data.callButtonText
                setOnClickListener { data.callClickEvent?.apply(eventStream::onNext) }
            }
            // The premium colour is applied whether or not the button is visible, so it is already
            // correct when a later bind shows it.
            setTextColorForPremium(isPremium = data.isPremium)
        }

        binding.restOptionsOrderDirect.run {
            // The listener is set on every bind, even when the button ends up GONE, and always
            // emits the same OrderOnlineClick object.
            setOnClickListener { eventStream.onNext(OrderOnlineClick) }

            visibility = if (data.hasOrderOnline) View.VISIBLE else View.GONE
            setTextColorForPremium(isPremium = data.isPremium)
        }
    }
}
