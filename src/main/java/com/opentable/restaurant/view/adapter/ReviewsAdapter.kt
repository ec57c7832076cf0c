/*
 * Shows a list of reviews in a RecyclerView, with an optional header row before them.
 * getItemViewType sorts each position into header, review, empty or invalid. onCreateViewHolder
 * builds a holder for each type, and onBindViewHolder fills only real review rows, shifting the
 * position by one when a header exists. setReviews replaces the backing list and triggers a full
 * refresh.
 */
package com.opentable.restaurant.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.opentable.R
import com.opentable.activities.restaurant.reviews.ReviewViewHolder
import com.opentable.dataservices.mobilerest.model.Review

class ReviewsAdapter(context: Context) : RecyclerView.Adapter<ReviewViewHolder>() {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var reviews = ArrayList<Review>()
    private var error: VolleyError? = null
    private var headerView: View? = null

    /**
     * The count is the number of reviews plus one extra row when a header view is present, so 5
     * reviews with a header give 6.
     */
    override fun getItemCount(): Int = reviews.size + if (headerView != null) 1 else 0

    /**
     * Holder for rows whose content is fixed when they are created (the header or the error
     * state); its bind does nothing, and onBindViewHolder skips it anyway.
     */
    inner class FixedViewHolder(view: View?) : ReviewViewHolder(view!!) {
        override fun bind(review: Review, restaurantName: String?, mobileHeader: Boolean, hasShadow: Boolean) { }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder = when(viewType) {
        TYPE_HEADER -> FixedViewHolder(headerView)
        TYPE_REVIEW -> ReviewViewHolder.create(inflater, parent)
        else -> {
            // Both TYPE_EMPTY and TYPE_INVALID end up here and get an error-state row that shows
            // the reviews error text.
            val view = inflater.inflate(R.layout.list_item_error_state, parent, false)
            view.findViewById<TextView>(android.R.id.message).setText(R.string.reviews_error)
            FixedViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
        if (holder !is FixedViewHolder) {
            // Subtracts the header offset, so position 3 maps to reviews[2] with a header and to
            // reviews[3] without one.
            val review = reviews[position - if(headerView != null) 1 else 0]
            holder.bind(review, restaurantName, true, false)
        }
    }

    override fun getItemViewType(position: Int): Int = when {
        headerView != null && position == 0 -> TYPE_HEADER
        // A review whose first component equals the literal "empty review" becomes TYPE_EMPTY, and
        // any other review becomes TYPE_REVIEW; positions past the end of the list are
        // TYPE_INVALID.
        position - (if(headerView != null) 1 else 0) < reviews.size ->
            if ("empty review" != reviews[position - if(headerView != null) 1 else 0].component1()) TYPE_REVIEW else TYPE_EMPTY
        else -> TYPE_INVALID
    }

    override fun getItemId(position: Int): Long = when {
        headerView != null && position == 0 -> headerView.hashCode().toLong()
        // A review's id is the hash of its first component, falling back to -1 when that component
        // is null.
        position - (if(headerView != null) 1 else 0) < reviews.size -> reviews[position - if(headerView != null) 1 else 0].component1()?.hashCode()?.toLong() ?: TYPE_INVALID.toLong()
        else -> TYPE_INVALID.toLong()
    }

    fun setReviews(reviews: List<Review>?) {
        // A null list is ignored and the current reviews stay; otherwise the input is copied, so
        // later changes to the caller's list do not reach the adapter.
        if (reviews != null) {
            this.reviews = ArrayList(reviews)
            notifyDataSetChanged()
        }
    }

    companion object {
        private const val TYPE_INVALID = -1
        private const val TYPE_EMPTY = 0
        private const val TYPE_REVIEW = 1
        private const val TYPE_HEADER = 2
        private const val restaurantName = ""
    }
}
