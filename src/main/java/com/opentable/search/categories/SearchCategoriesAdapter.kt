/*
 * Shows the category grid from a flat list of items that setData replaces as a whole. Each item's
 * viewTypeId picks the row layout in onCreateViewHolder. onBindViewHolder fills section headers
 * with their text, and fills category cards with their name and a click handler that hands the
 * category to the ItemListener. The all-restaurants row gets nothing at bind time; its click
 * handling is attached once, when its holder is made.
 */
package com.opentable.search.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R

/**
 * The category grid's rows: the "all restaurants" row, section headers and category cards, keyed by
 * [SearchCategoryItemType.viewTypeId].
 */
class SearchCategoriesAdapter(@JvmField val listener: ItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemListener {
        fun onClick(searchCategory: SearchCategory)
    }

    /**
     * Empty until setData runs, so the grid starts with no rows.
     */
    private var items: List<SearchCategoryItemType> = emptyList()

    fun setData(data: List<SearchCategoryItemType>) {
        items = data
        // Redraws every row; no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewTypeId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Any view type other than these two gets a category card. So Header items must report
            // SECTION_HEADER_VIEW_TYPE and category items neither constant, or the casts in
            // onBindViewHolder fail.
            SearchCategoriesFactory.ALL_RESTAURANTS_VIEW_TYPE ->
                AllRestaurantViewHolder(inflater.inflate(R.layout.search_category_all_restaurants, parent, false), this)
            SearchCategoriesFactory.SECTION_HEADER_VIEW_TYPE ->
                HeaderViewHolder(inflater.inflate(R.layout.search_category_header, parent, false))
            else -> CategoryViewHolder(inflater.inflate(R.layout.search_category_card, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is SearchCategoryItemType.Header -> (holder as HeaderViewHolder).name.text = item.sectionText
            is SearchCategoryItemType.CategoryItem -> (holder as CategoryViewHolder).bind(item.category)
            else -> Unit
        }
    }

    class AllRestaurantViewHolder(itemView: View, @JvmField val adapter: SearchCategoriesAdapter) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(AllRestaurantClickListener(this))
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.search_category_name)
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.search_category_name)

        fun bind(category: SearchCategory) {
            name.text = category.name
            // Set on every bind, so a recycled card reports the category it now shows.
            itemView.setOnClickListener { listener.onClick(category) }
        }
    }
}
