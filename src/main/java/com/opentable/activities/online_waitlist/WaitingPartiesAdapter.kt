package com.opentable.activities.online_waitlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.restaurant.WaitingParties

/**
 * The parties on a waitlist, numbered by their place in line: the diner's own party by the name
 * it is greeted by, the others by their size. A party about to join (newPartySize) ends the list.
 */
class WaitingPartiesAdapter : RecyclerView.Adapter<WaitingPartiesAdapter.PartyViewHolder>() {

    private var parties: List<WaitingParties> = emptyList()
    private var greetingsName: String? = null
    private var newPartySize: Int? = null
    private var startingWaitingPosition = 0

    fun setData(parties: List<WaitingParties>, greetingsName: String?, newPartySize: Int?) {
        this.parties = parties
        this.greetingsName = greetingsName
        this.newPartySize = newPartySize
    }

    /** The place in line (from 0) of the first party given to setData. */
    fun setStartingWaitingPosition(position: Int) {
        startingWaitingPosition = position
    }

    override fun getItemCount(): Int = parties.size + if (newPartySize != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartyViewHolder =
        PartyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.waiting_party_item, parent, false))

    override fun onBindViewHolder(holder: PartyViewHolder, position: Int) {
        val party = parties.getOrNull(position)
        val size = party?.partySize ?: newPartySize ?: 0
        val isDiner = party == null || party.isCurrentUser
        holder.bind(startingWaitingPosition + position + 1, size, if (isDiner) greetingsName else null)
    }

    class PartyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val place: TextView = view.findViewById(R.id.waiting_party_place)
        private val name: TextView = view.findViewById(R.id.waiting_party_name)

        fun bind(placeInLine: Int, partySize: Int, dinerName: String?) {
            val context = itemView.context
            place.text = placeInLine.toString()
            val partyText = context.resources.getQuantityString(R.plurals.waiting_party_size, partySize, partySize)
            name.text = if (dinerName.isNullOrEmpty()) partyText else context.getString(R.string.waiting_party_diner, dinerName, partyText)
        }
    }
}
