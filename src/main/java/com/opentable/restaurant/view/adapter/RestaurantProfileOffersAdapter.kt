/*
 * Shows restaurant offers in a RecyclerView, with list changes diffed by OfferItemDiff; every row
 * shares one event stream and search time.
 */
package com.opentable.restaurant.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.opentable.R
import com.opentable.models.RestaurantOffer
import com.opentable.restaurant.view.RestaurantProfileEvent
import com.opentable.utils.inflate
import io.reactivex.subjects.PublishSubject
import java.util.Date

class RestaurantProfileOffersAdapter(
    private val searchTime: Date,
    private val eventStream: PublishSubject<RestaurantProfileEvent>
) : ListAdapter<RestaurantOffer, OfferItemViewHolder>(OfferItemDiff()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferItemViewHolder {
        return OfferItemViewHolder(
            parent.inflate(R.layout.item_offer)
        )
    }

    override fun onBindViewHolder(holder: OfferItemViewHolder, position: Int) {
        // getItem reads the list most recently applied through ListAdapter, so each row is bound
        // to the offer now at that position.
        holder.bind(eventStream, searchTime, getItem(position))
    }
}
