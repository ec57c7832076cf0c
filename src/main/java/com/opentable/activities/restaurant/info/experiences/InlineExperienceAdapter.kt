/*
 * Binds each item's nested experience into a card's name and description views and applies
 * maxLines on every bind. An item without an experience shows empty text and ignores taps.
 */
package com.opentable.activities.restaurant.info.experiences

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.activities.restaurant.info.AvailabilityCallback
import com.opentable.dataservices.mobilerest.model.InlineExperienceItemDto

/**
 * The restaurant's experiences in its availability section, one card each (name, description);
 * a tap hands the experience to the callback. maxLines limits each description.
 */
class InlineExperienceAdapter(
    private val experiences: List<InlineExperienceItemDto>,
    private val callback: AvailabilityCallback,
    private val maxLines: Int
) : RecyclerView.Adapter<InlineExperienceAdapter.Holder>() {

    override fun getItemCount() = experiences.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.inline_experience_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Each item wraps the experience; the callback gets only the inner experience, never the
        // item.
        val experience = experiences[position].experience
        holder.name.text = experience?.name
        holder.description.text = experience?.description
        holder.description.maxLines = maxLines
        // Set again on every bind so a recycled card reports the experience it now shows.
        holder.itemView.setOnClickListener { experience?.let { callback.onExperienceSelected(it) } }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder, not on every bind.
         */
        val name: TextView = view.findViewById(R.id.inline_experience_name)
        val description: TextView = view.findViewById(R.id.inline_experience_description)
    }
}
