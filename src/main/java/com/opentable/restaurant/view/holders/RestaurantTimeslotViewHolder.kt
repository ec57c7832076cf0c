/*
 * Binds the availability row of a restaurant profile. It hands the slot list and display flags to
 * a TimeSlotPanel, then wires the panel adapter's callbacks so that slot taps, group taps and
 * availability-alert taps are published as RestaurantProfileEvent values on the shared
 * eventStream. The holder keeps no state of its own, and subscribers of the subject decide what
 * each event does.
 */
package com.opentable.restaurant.view.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.activities.restaurant.info.TimeSlotPanel
import com.opentable.activities.restaurant.info.TimeSlotViewAdapter
import com.opentable.dataservices.mobilerest.model.TimeSlot
import com.opentable.restaurant.view.AvailabilityAlertClick
import com.opentable.restaurant.view.RestaurantProfileEvent
import com.opentable.restaurant.view.TimeSlotClicked
import com.opentable.restaurant.view.TimeSlotGroupCLicked
import com.opentable.restaurant.view.adapter.Availability

import io.reactivex.subjects.PublishSubject

import kotlinx.android.extensions.LayoutContainer

class RestaurantTimeslotViewHolder(
    override val containerView: View,
    val eventStream: PublishSubject<RestaurantProfileEvent>
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(data: Availability) {
        // The listeners below are assigned after setData, on whatever adapter the panel holds at
        // that point. The two unnamed booleans are passed as false and true.
        containerView.findViewById<TimeSlotPanel>(R.id.rest_profile_timeslots).setData(
            data.slots,
            false,
            data.isAvailabilityAlertEnabled, data.isGroceryStore,
            data.hideSpecials,
            true
        )
        // The ?. skips the assignment when the panel has no adapter, and in that case slot taps
        // publish nothing.
        containerView.findViewById<TimeSlotPanel>(R.id.rest_profile_timeslots).adapter?.slotClickListener =
            object : TimeSlotViewAdapter.SlotClickListener {
                override fun onSlotClick(slot: TimeSlot) {
                    eventStream.onNext(TimeSlotClicked(slot))
                }

                // A group tap sends the whole list in one TimeSlotGroupCLicked event rather than
                // one event per slot.
                override fun onSlotGroupClick(slots: List<TimeSlot>) {
                    eventStream.onNext(TimeSlotGroupCLicked(slots))
                }
            }

        containerView.findViewById<TimeSlotPanel>(R.id.rest_profile_timeslots).adapter
            ?.availabilityAlertItemClickListener = object : TimeSlotViewAdapter.AvailabilityAlertItemClickListener {
            override fun onAvailabilityAlertItemClick() {
                // The alert event carries no data, so the single shared INSTANCE is emitted each
                // time.
                eventStream.onNext(AvailabilityAlertClick.INSTANCE)
            }
        }

    }

}
