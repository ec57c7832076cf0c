/*
 * Binds a list of invite items to party-member cells, each inflated from view_invite_friends and
 * filled in by InviteGuestsViewHolder. The data list is a public var, so whoever swaps it must
 * also call notifyDataSetChanged, as InviteGuestsView does.
 */
package com.opentable.invitefriends

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.helpers.CountryHelper
import com.opentable.helpers.PersonNameHelper
import com.opentable.helpers.ResourceHelperWrapper
import com.opentable.helpers.StringsWrapper

class InviteGuestsAdapter(var data: List<InviteGuestsItem>) : RecyclerView.Adapter<InviteGuestsViewHolder>() {
    /**
     * One name helper is built per adapter and shared by every holder it creates.
     */
    private val nameHelper: PersonNameHelper = PersonNameHelper(CountryHelper.getInstance(), ResourceHelperWrapper(), StringsWrapper())

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteGuestsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_invite_friends, parent, false)
        return InviteGuestsViewHolder(view, nameHelper)
    }

    override fun onBindViewHolder(holder: InviteGuestsViewHolder, position: Int) {
        holder.bind(data[position])
    }
}
