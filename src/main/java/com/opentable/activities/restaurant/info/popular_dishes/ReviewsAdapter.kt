/*
 * Shows a list of reviews in a RecyclerView, with a fixed empty-state row for any entry whose
 * component1() equals "empty review". setReviews swaps in the whole list and triggers a full
 * rebind. getItemViewType then picks the layout for each position, and onBindViewHolder fills only
 * real review rows.
 */
package com.opentable.activities.restaurant.info.popular_dishes

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opentable.R
import com.opentable.activities.restaurant.reviews.ReviewViewHolder
import com.opentable.dataservices.mobilerest.model.Review

class ReviewsAdapter(context: Context) : RecyclerView.Adapter<ReviewViewHolder>() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var reviews = emptyList<Review>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder =
        when (viewType) {
            // The parent is passed so layout params apply, but attachToRoot is false because
            // RecyclerView attaches rows itself.
            TYPE_REVIEW -> ReviewViewHolder(inflater.inflate(R.layout.review_list_item, parent, false))
            else -> FixedViewHolder(inflater.inflate(R.layout.v2_row_no_reviews, parent, false)
                .apply { findViewById<TextView>(android.R.id.message).setText(R.string.no_reviews_message) })
        }

    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
        // The empty-state row gets its message when it is created, so it is skipped here.
        if (holder !is FixedViewHolder) {
            // Every review is shown fully expanded and without the restaurant name.
            holder.bind(reviews[position], isExpanded = true, showRestaurantName = false)
        }
    }

    override fun getItemCount(): Int = reviews.size

    // A review with the "empty review" id stands for the empty-state row
    override fun getItemViewType(position: Int): Int =
        when (reviews[position].component1()) {
            "empty review" -> TYPE_EMPTY
            else -> TYPE_REVIEW
        }

    /**
     * The id is the hash of the review's component1(), or -1 when that value is null.
     */
    override fun getItemId(position: Int): Long =
        reviews[position].component1()?.hashCode()?.toLong() ?: -1L

    fun setReviews(reviews: List<Review>) {
        this.reviews = reviews
        // The whole list is refreshed with no diffing, so any change rebinds every row.
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Any view type other than TYPE_REVIEW falls to the empty-state holder in
         * onCreateViewHolder.
         */
        private const val TYPE_REVIEW = 1
        private const val TYPE_EMPTY = 0
    }
}
