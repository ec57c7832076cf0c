/*
 * Shows a flat list of group headers and dishes that setItems replaces whole. Headers and dishes
 * use separate view types: dishes are drawn as cards when compact and as rows otherwise. All rows
 * share one Holder whose price and description views may be absent. Binding sets a dish's price or
 * out-of-stock text and enables the row only when the dish is in stock, and only then does a tap
 * reach the listener.
 */
package com.opentable.takeout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.helpers.CurrencyHelper

/**
 * Takeout dishes with their prices, under their group names. The profile's preview shows a row of
 * dish cards (compact); the menu screen shows every dish with its description. A tap on a dish is
 * handed to the listener; a dish out of stock says so and takes no tap.
 */
class TakeoutMenuAdapter(
    private val compact: Boolean,
    private val showDescriptions: Boolean,
    private val listener: OnItemSelectedListener
) : RecyclerView.Adapter<TakeoutMenuAdapter.Holder>() {

    private val items = mutableListOf<TakeoutMenuItem>()
    /**
     * Read at bind time, so a later change shows only on rows bound afterwards.
     */
    var currency: String = "USD"

    fun setItems(newItems: List<TakeoutMenuItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Header and dish rows never share a holder, so a recycled header never carries a dish's click
     * handler.
     */
    override fun getItemViewType(position: Int) = if (items[position] is TakeoutMenuItem.Header) HEADER else DISH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = when {
            viewType == HEADER -> R.layout.takeout_menu_header
            compact -> R.layout.takeout_menu_card
            else -> R.layout.takeout_menu_row
        }
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val item = items[position]) {
            is TakeoutMenuItem.Header -> holder.name.text = item.name
            is TakeoutMenuItem.Item -> {
                val dish = item.takeoutMenuItem
                holder.name.text = dish.name
                holder.price?.text = if (dish.inStock) {
                    CurrencyHelper.formatCurrencyWithCents((dish.price ?: 0L).toFloat(), currency)
                } else {
                    holder.itemView.context.getString(R.string.takeout_out_of_stock)
                }
                // Visibility, enabled state and click handler are set on every bind so a recycled
                // row does not keep an earlier dish's state.
                holder.description?.visibility = if (showDescriptions && !dish.description.isNullOrEmpty()) View.VISIBLE else View.GONE
                holder.description?.text = dish.description
                holder.itemView.isEnabled = dish.inStock
                holder.itemView.setOnClickListener { if (dish.inStock) listener.onItemSelected(item) }
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every layout, the header one included, must hold this id; the other two views may be
         * missing and are then null.
         */
        val name: TextView = view.findViewById(R.id.takeout_item_name)
        val price: TextView? = view.findViewById(R.id.takeout_item_price)
        val description: TextView? = view.findViewById(R.id.takeout_item_description)
    }

    companion object {
        private const val HEADER = 0
        private const val DISH = 1
    }
}
