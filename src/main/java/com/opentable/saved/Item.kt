/*
 * Row holder for one saved restaurant. bind stores the availability and correlation id, shows the
 * name, and lets the search-result view mapper fill the rest of the row. It then installs a click
 * listener that tags analytics with the correlation id and emits an Item event.
 */
package com.opentable.saved

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.analytics.util.AnalyticsV2Helper
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.viewmapper.SearchResultViewMapper
import io.reactivex.subjects.ReplaySubject

class Item(
    private val view: View,
    private val eventStream: ReplaySubject<SavedListEvent>,
) : RecyclerView.ViewHolder(view) {
    private var availability: RestaurantAvailability? = null
    private var correlationId: String? = null

    fun bind(availability: RestaurantAvailability?, correlationId: String?, viewMapper: SearchResultViewMapper) {
        this.availability = availability
        this.correlationId = correlationId
        // A null availability leaves the literal placeholder shown as the name, and the view
        // mapper is skipped.
        view.findViewById<TextView>(R.id.restaurant_name).text = this.availability?.name ?: "NAME"

        this.availability?.apply {
            viewMapper.configureView(itemView, this, false, false)
        }
        // The listener is replaced on every bind and captures the bind parameters, not the fields.
        // A recycled row therefore reports its latest restaurant.
        itemView.setOnClickListener {
            // The correlation id is set even when availability is null, but in that case no event
            // is emitted.
            AnalyticsV2Helper.setCorrelationId(correlationId)
            availability?.let {
                eventStream.onNext(SavedListEvent.Item(it))
            }
        }
    }
}
