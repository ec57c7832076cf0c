package com.opentable.experience.transaction.variablepricing

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.experience.ExperienceDetailAdapter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The guest types of a variable-priced experience, each with its count changed by - and +; no
 * more guests than the party can be chosen. Each change comes out of [observableExperienceEvents]
 * as the row with its new count. A change payload [highlight incomplete, selection complete]
 * marks the rows while the diner has tried to go on with too few guests.
 */
class ExperiencesPerGuestAdapter(private val partySize: Int) : RecyclerView.Adapter<ExperienceDetailAdapter.ItemHolder>() {

    private val events = PublishSubject.create<ExperiencesPerGuestListItem>()

    val observableExperienceEvents: Observable<ExperiencesPerGuestListItem> = events

    private var highlightIncomplete = false

    var data: List<ExperiencesPerGuestListItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** The events end with the screen. */
    fun registerLifeCycleObserver(lifecycle: Lifecycle) {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) events.onComplete()
        })
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ExperienceDetailAdapter.ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.experience_detail_item, parent, false))

    override fun onBindViewHolder(holder: ExperienceDetailAdapter.ItemHolder, position: Int, payloads: MutableList<Any>) {
        (payloads.lastOrNull() as? List<*>)?.let { highlightIncomplete = it.firstOrNull() == true }
        onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: ExperienceDetailAdapter.ItemHolder, position: Int) {
        val item = data[position]
        val chosen = data.sumOf { it.quantity }
        holder.actions.removeAllViews()
        holder.bind(item.priceType.name, item.price)
        holder.itemView.findViewById<TextView>(R.id.experience_item_title).setTextColor(
            if (highlightIncomplete) ContextCompat.getColor(holder.itemView.context, R.color.gold_button_background_pressed) else Color.BLACK
        )
        holder.addAction(item.quantity.toString(), false) {}
        holder.addAction("-", item.quantity > 0) { change(position, item.quantity - 1) }
        holder.addAction("+", chosen < partySize) { change(position, item.quantity + 1) }
    }

    private fun change(position: Int, quantity: Int) {
        val changed = data[position].copy(quantity = quantity)
        data = data.toMutableList().also { it[position] = changed }
        events.onNext(changed)
    }
}
