/*
 * Binds each partner's name into a TextView row and passes taps to the DeliveryCallback.
 */
package com.opentable.activities.restaurant.info.delivery

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.dataservices.mobilerest.model.restaurant.DeliveryPartner

/** The restaurant's delivery partners, one button each; a tap hands the partner to the callback. */
class DeliveryPartnerAdapter(
    private val partners: List<DeliveryPartner>,
    private val callback: DeliveryCallback
) : RecyclerView.Adapter<DeliveryPartnerAdapter.Holder>() {

    override fun getItemCount() = partners.size

    /**
     * The root of the delivery_partner_item layout must be a TextView, which is also the holder's
     * only view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.delivery_partner_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val partner = partners[position]
        holder.name.text = partner.name
        // Set again on every bind, so a recycled row reports the partner it now shows.
        holder.name.setOnClickListener { callback.onPartnerSelected(partner) }
    }

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)
}
