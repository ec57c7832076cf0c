/*
 * Draws the experience detail rows from data, each row a title, an optional body and a strip of
 * buttons, and turns the diner's taps into ExperienceDetailEvents on one PublishSubject. The
 * adapter keeps its own party size and selected date and updates them before emitting, so later
 * binds use the new values without waiting for new data. Replacing data redraws the whole list.
 * registerLifeCycleObserver has to be called for the stream to complete when the screen is
 * destroyed.
 */
package com.opentable.experience

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.helpers.OtDateFormatter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Date

/**
 * The rows of an experience's details. The diner's taps (a slot, the host, the party size, a
 * suggested day) come out of [observableExperienceEvents].
 */
class ExperienceDetailAdapter(private var partySize: Int, private var selectedDate: Date?) :
    RecyclerView.Adapter<ExperienceDetailAdapter.ItemHolder>() {

    /**
     * Subscribers get only the events emitted after they subscribe, so taps made before a
     * subscription are lost.
     */
    private val events = PublishSubject.create<ExperienceDetailEvent>()

    val observableExperienceEvents: Observable<ExperienceDetailEvent> = events

    var data: List<ExperienceDetailListItem> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row, because no diff is taken.
            notifyDataSetChanged()
        }

    /** The events end with the screen. */
    fun registerLifeCycleObserver(lifecycle: Lifecycle) {
        // Once the subject completes, later onNext calls from taps are ignored.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) events.onComplete()
        })
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.experience_detail_item, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val res = holder.itemView.resources
        // Holders are reused, so the old buttons and click listener are cleared first. Otherwise a
        // recycled row would keep another row's buttons or still open a host.
        holder.actions.removeAllViews()
        holder.itemView.setOnClickListener(null)
        when (val item = data[position]) {
            is ExperienceDetailInfo -> {
                // The item's date line shows only once the adapter has a selected date. A missing
                // restaurant name or price is skipped rather than printed.
                holder.bind(item.name, listOfNotNull(item.restaurantName, item.price, selectedDate?.let { item.date }).joinToString("\n"))
                // The size label is a disabled button that only shows the number.
                holder.addAction(res.getString(R.string.experience_party_size, partySize), false) {}
                // Minus is disabled at 1, so the party never drops below one; plus has no upper
                // bound.
                holder.addAction("-", partySize > 1) { changeParty(partySize - 1) }
                holder.addAction("+", true) { changeParty(partySize + 1) }
            }
            is ExperienceDetailDateTime -> {
                holder.bind(res.getString(R.string.experience_other_dates), null)
                item.dates.forEach { date ->
                    holder.addAction(OtDateFormatter.getDateFormat(date), true) {
                        // The date is stored before the event is emitted, so rows bound later use
                        // it.
                        selectedDate = date
                        events.onNext(DateUpdate(date))
                    }
                }
            }
            is ExperienceDetailAvailability -> {
                val slots = item.availability?.timeSlots.orEmpty()
                // A null result means the fetch is still running. An empty or fully booked slot
                // list shows the no-times text; otherwise there is no body, only the slot buttons.
                holder.bind(res.getString(R.string.experience_select_time), when {
                    item.result == null -> res.getString(R.string.experience_loading_times)
                    slots.none { it.isAvailable } -> res.getString(R.string.experience_no_times)
                    else -> null
                })
                slots.forEach { slot ->
                    holder.addAction(OtDateFormatter.getTimeFormat(slot.dateTime), slot.isAvailable) {
                        events.onNext(ExperienceAvailabilityEvent(slot))
                    }
                }
            }
            is ExperienceDetailAbout -> holder.bind(res.getString(R.string.experience_about), item.description)
            is ExperienceDetailHost -> {
                holder.bind(res.getString(R.string.experience_hosted_by), item.restaurantAvailability?.name)
                // The row can be tapped only when the host is known.
                item.restaurantAvailability?.let { host -> holder.itemView.setOnClickListener { events.onNext(Host(host)) } }
            }
        }
    }

    private fun changeParty(size: Int) {
        partySize = size
        // Only position 0 is redrawn, which assumes the info row is the first row.
        notifyItemChanged(0)
        events.onNext(PartyUpdate(size))
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.experience_item_title)
        private val text: TextView = view.findViewById(R.id.experience_item_text)
        val actions: LinearLayout = view.findViewById(R.id.experience_item_actions)

        fun bind(titleText: String?, body: String?) {
            title.text = titleText
            text.text = body
            // An empty or null body hides the text view, so the row has no blank line.
            text.visibility = if (body.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        fun addAction(label: String?, enabled: Boolean, onClick: () -> Unit) {
            // A new Button is made for each action on every bind, and it is cleared again at the
            // next bind.
            actions.addView(Button(itemView.context).apply {
                text = label
                isEnabled = enabled
                setOnClickListener { onClick() }
            })
        }
    }
}
