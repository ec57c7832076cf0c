/*
 * Feeds a RecyclerView with restaurant availability rows: setData replaces the list and addData
 * appends to it. Each bind hands drawing to the shared SearchResultViewMapper and sends row taps
 * to the ItemInteractor. Because every holder uses that one mapper, setSearchTime and the
 * showMatchRelevance flag set in bind affect all rows mapped after them.
 */
package com.opentable.premium

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability
import com.opentable.R
import com.opentable.viewmapper.SearchResultViewMapper
import java.util.Date

class PremiumAccessAdapter(
        private val interactor: ItemInteractor, private val viewMapper: SearchResultViewMapper) : RecyclerView.Adapter<PremiumAccessAdapter.SearchViewHolder>() {
    /**
     * The list is replaced rather than changed in place; addData builds a new concatenated list.
     */
    private var data: List<RestaurantAvailability> = emptyList()

    fun setData(value: List<RestaurantAvailability>) {
        data = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SearchViewHolder(viewMapper.getView(null, parent))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(data[position], viewMapper, interactor)
    }

    fun getItemRange(fromIndex: Int, toIndex: Int): List<RestaurantAvailability> {
        // Both bounds give an empty list for out-of-range input; toIndex is exclusive, so toIndex
        // may equal data.size to include the last item.
        return if (fromIndex >= 0 && fromIndex <= toIndex && toIndex <= data.size) {
            data.subList(fromIndex, toIndex)
        } else {
            emptyList()
        }
    }

    fun addData(data: List<RestaurantAvailability>) {
        // The old size is read before setData swaps the list, so with 3 rows and 2 added, the
        // inserted range covers positions 3 and 4.
        val start = this.data.size
        setData(this.data + data)
        notifyItemRangeInserted(start, data.size)
    }

    fun setSearchTime(searchTime: Date) {
        viewMapper.setSearchTime(searchTime)
    }

    inner class SearchViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Starts false and is passed both to the mapper and into the row's tag.
         */
        private var promotedInventory = false

        init {
            // Drawable resource used as the row background
            v.setBackgroundResource(2131231004)
        }

        fun bind(data: RestaurantAvailability, viewMapper: SearchResultViewMapper, itemClickListener: ItemInteractor) {
            viewMapper.showMatchRelevance = true
            viewMapper.mapDataToView(data, itemView, (itemView.parent as? ViewGroup), promotedInventory, false)
            // The whole availability record is kept as the view's default tag, next to the
            // promotedInventory flag stored under R.id.restaurantId.
            itemView.setTag(data)
            itemView.setTag(R.id.restaurantId, promotedInventory)
            itemView.setOnClickListener {
                itemClickListener.onItemSelected(data)
            }
            itemView.visibility = View.VISIBLE
        }
    }

    interface ItemInteractor {
        fun onItemSelected(availability: RestaurantAvailability)
    }
}
