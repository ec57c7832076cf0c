/*
 * Feeds a RecyclerView with a fixed header view, one row per review from a ReviewsResult, and a
 * fixed footer view. Callers set request and call executeSearch, and the provider's success and
 * error listeners, holding the adapter weakly, write results back through updateResponse or clear
 * them. Page 1 replaces the list, and later pages are appended just before the footer. Each bound
 * review row gets click handlers that post feedback through SubmitReviewFeedbackProvider and, on
 * success, update that Review in place and redraw its row. Position 0 is always the header, so
 * review indices are position minus one throughout.
 */
package com.opentable.activities.restaurant.reviews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.android.volley.Response
import com.android.volley.VolleyError
import com.opentable.R
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.dataservices.mobilerest.model.ReviewFeedback
import com.opentable.dataservices.mobilerest.model.ReviewsRequest
import com.opentable.dataservices.mobilerest.model.ReviewsResult
import com.opentable.dataservices.mobilerest.provider.ReviewsProvider
import com.opentable.dataservices.mobilerest.provider.SubmitReviewFeedbackProvider
import com.opentable.dataservices.oauth.AnonymousTokenHelper
import com.opentable.ui.view.TextViewWithIcon
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * Expects the header and footer view as fixed views that remain in place.
 * Everything else is populated by the reviews provider.
 */
class ReviewsAdapter @JvmOverloads constructor(
    context: Context,
    private val headerView: View,
    private val footerView: View,
    private val newVotingExp: Boolean = false,
) : RecyclerView.Adapter<ReviewViewHolder>() {

    /**
     * Must be set before executeSearch, which does nothing while it is null; its pageNumber and
     * size also drive hasMoreResults.
     */
    var request: ReviewsRequest? = null
    var restaurantName: String? = null

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * request is still null when this initializer runs, so executeSearch copies the current
     * request onto the provider before each execute.
     */
    private val provider = ReviewsProvider(ReviewsSuccessListener(this), ReviewsErrorListener(this), request)
    private val anonymousTokenHelper = AnonymousTokenHelper()

    var results: ReviewsResult? = null
    /**
     * True only between executeSearch for a page above 1 and the next response or error.
     */
    private var appendResults: Boolean = false
    /**
     * Compared against pageNumber * size in hasMoreResults; nothing in this class assigns it.
     */
    var totalAvailable = 0
    var error: VolleyError? = null
    var analytics: RestaurantOpenTableAnalyticsAdapter? = null

    init {
        // The stable ids come from getItemId, which hashes the header, the footer and each review
        // id.
        setHasStableIds(true)
    }

    fun executeSearch() {
        request?.let {
            provider.request = it
            // Page 1 replaces results, and any later page is appended to the existing list.
            appendResults = it.pageNumber > 1
            provider.execute()
        }
    }

    fun updateResponse(response: ReviewsResult) {
        // If no results exist yet, even a later page is treated as a full replacement.
        if (appendResults && results != null) {
            response.reviews?.let {
                // Taken before addReviews, while it still points at the footer: with 10 reviews
                // itemCount is 12, so 5 new reviews are inserted at positions 11 to 15 and the
                // footer moves to 16.
                val firstPosition = itemCount - 1
                results?.addReviews(it)
                val count = it.size
                notifyItemRangeInserted(firstPosition, count)
            }
        } else {
            results = response
            notifyDataSetChanged()
        }

        appendResults = false
    }

    fun hasValidResults() = results?.reviews != null

    /**
     * Returns true if there are more results in the backend. A false response means the user has
     * reached the end of the result set.
     */
    fun hasMoreResults(): Boolean {
        val request = request
        // True until both results and request exist. After that, with totalAvailable 45 and size
        // 20, page 2 gives true (45 > 40) and page 3 gives false (45 > 60 fails).
        return results == null || request == null || totalAvailable > request.pageNumber * request.size
    }

    fun cancelAllRequests() {
        provider.cancelAllRequests()
    }

    override fun getItemCount(): Int {
        val reviewsCount = results?.reviews?.size ?: 0
        // With no reviews list the adapter reports zero rows, which hides the header and footer
        // too.
        val itemListCount = if (hasValidResults()) reviewsCount + 2 else 0 //2 for header/footer
        return itemListCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
        return when (viewType) {
            TYPE_HEADER -> FixedViewHolder(headerView)
            TYPE_FOOTER -> FixedViewHolder(footerView)
            // Both review types use the same holder, but separate view types keep them in separate
            // recycled pools.
            TYPE_REVIEW, TYPE_REVIEW_WITH_PHOTOS -> ReviewViewHolder(
                inflater.inflate(
                    ReviewViewHolder.LAYOUT,parent, false
                ), newVotingExp
            )
            // Empty review item layout
            else -> FixedViewHolder(inflater.inflate(2131558990, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
        // Header, footer and empty rows have nothing to bind.
        if (holder is FixedViewHolder) return
        val reviewPosition = position - 1 //Subtract header view
        results?.reviews?.getOrNull(reviewPosition)?.let { review ->
            holder.bind(review, restaurantName)
            // Listeners are reattached on every bind because holders are recycled across reviews.
            setButtonClickListeners(holder)
        }
    }

    fun setButtonClickListeners(holder: ReviewViewHolder) {
        if (newVotingExp) {
            holder.newLikeButton.setOnClickListener {
                // A click posts a vote only while the button's tag equals "not_checked"; any other
                // tag makes the click a no-op. In this mode only a like action is offered.
                if ("not_checked" == holder.newLikeButton.tag) {
                    vote(holder, true)
                }
            }
        } else {
            holder.likeButton.setOnClickListener {
                if ("not_checked" == holder.likeButton.tag) {
                    vote(holder, true)
                }
            }
            holder.dislikeButton.setOnClickListener {
                if ("not_checked" == holder.dislikeButton.tag) {
                    vote(holder, false)
                }
            }
        }
    }

    fun vote(holder: ReviewViewHolder, isLiked: Boolean) {
        getClickedReview(holder)?.let {
            postFeedback(
                if (isLiked) {
                    ReviewFeedback.Feedback.POSITIVE
                } else {
                    ReviewFeedback.Feedback.NEGATIVE
                }, it, holder)
        } // Does not need to check if we failed to get a review.
    }

    fun getClickedReview(holder: ReviewViewHolder): Review? {
        // Uses the holder's current position, so a row that moved still resolves to its review;
        // NO_POSITION (-1) gives index -2 and therefore null.
        return  results?.reviews?.getOrNull(holder.adapterPosition - 1)  // Subtract header view offset
    }

    fun postFeedback(rating: ReviewFeedback.Feedback, review: Review, holder: ReviewViewHolder) {
        val listener = com.android.volley.Response.Listener<Any> {
            // Runs only after the server accepts the vote. The like and dislike flags are set as
            // opposites, and the matching count rises by one, staying null if it was null.
            val liked = rating == ReviewFeedback.Feedback.POSITIVE
            review.isLiked = liked
            review.isDisliked = !liked
            if (liked) {
                review.positiveFeedback = review.positiveFeedback?.plus(1)
            } else {
                review.negativeFeedback = review.negativeFeedback?.plus(1)
            }
            analytics?.trackReviewVote(liked)
            // Reads the holder's position when the response arrives, since the row may have moved
            // while the request was in flight.
            notifyItemChanged(holder.adapterPosition)
        }
        val errorListener = com.android.volley.Response.ErrorListener { volleyError ->
            // Vote error message
            Toast.makeText(holder.likeButton.context, 2131887545, Toast.LENGTH_SHORT).show()
            volleyError.message?.let { Timber.e(it) }
        }
        val engine = SubmitReviewFeedbackProvider(listener, errorListener, rating, review.id)
        engine.execute()
    }

    /**
     * Position 0 is always the header, and positions past the last review map to the footer.
     * Reviews whose id is "empty review" get the empty type, and reviews with photos get their own
     * type. With no reviews list the type is TYPE_INVALID, which onCreateViewHolder also sends to
     * the empty layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return TYPE_HEADER
        results?.reviews?.let { reviews ->
            val reviewPosition = position - 1
            return when {
                reviewPosition >= reviews.size || reviewPosition < 0 -> TYPE_FOOTER
                "empty review" == reviews[reviewPosition].id -> TYPE_EMPTY
                !reviews[reviewPosition].photos.isNullOrEmpty() -> TYPE_REVIEW_WITH_PHOTOS
                else -> TYPE_REVIEW
            }
        }
        return TYPE_INVALID
    }

    // Stable item IDs enables animations, among other things
    override fun getItemId(position: Int): Long {
        if (position == 0) return headerView.hashCode().toLong()

        results?.reviews?.let {
            // Review rows hash their id, and a null id yields -1. Any position past the reviews is
            // treated as the footer.
            return if (position - 1 < it.size) {
                results?.reviews?.get(position - 1)?.id?.hashCode()?.toLong() ?: -1L
            } else {
                footerView.hashCode().toLong()
            }
        }

        // Reached only when no reviews list exists yet.
        return -1L
    }

    override fun toString(): String {
        return "ReviewsAdapter{" +
                "request=" + request +
                ", provider=" + provider +
                ", results=" + results +
                ", appendResults=" + appendResults +
                ", totalAvailable=" + totalAvailable +
                ", error=" + error + " " + (if (error == null) "" else error!!.message) +
                ", anonymousTokenHelper=" + anonymousTokenHelper +
                '}'
    }

    class ReviewsSuccessListener(adapter: ReviewsAdapter) : Response.Listener<ReviewsResult> {

        /**
         * Held weakly so an in-flight request does not keep a discarded adapter alive; if the
         * adapter has been collected, the response is dropped.
         */
        private val adapterRef: WeakReference<ReviewsAdapter> = WeakReference(adapter)

        override fun onResponse(response: ReviewsResult) {
            adapterRef.get()?.let {
                // Clears any earlier failure before the new data is applied.
                it.error = null
                it.updateResponse(response)
            }
        }
    }

    class ReviewsErrorListener(adapter: ReviewsAdapter) : Response.ErrorListener {

        private val adapterRef: WeakReference<ReviewsAdapter> = WeakReference(adapter)

        override fun onErrorResponse(error: VolleyError?) {
            adapterRef.get()?.let {
                // Only errors that carry a message are logged, but the state below is reset either
                // way.
                if (error != null && !error.message.isNullOrEmpty()) {
                    Timber.d(error)
                }

                it.error = error
                // Dropping results makes itemCount zero. Resetting appendResults means the next
                // success replaces the list rather than appending to it.
                it.results = null
                it.appendResults = false
                it.notifyDataSetChanged()
            }
        }
    }

    //A view that doesn't have any bindings. Used to represent the header and footer.
    class FixedViewHolder(view: View) : ReviewViewHolder(view) {
        /**
         * Binding is a no-op, and onBindViewHolder also returns before reaching it for these
         * holders.
         */
        override fun bind(review: Review, restaurantName: String?, showVoteButtons: Boolean, showPhotos: Boolean) {}
    }

    class ReviewLoadingViewHolder(view: View) : ViewHolder(view)

    class ReviewHeaderViewHolder(view: View) : ViewHolder(view) {
        /**
         * Fills the sort bar. The count text depends on whether this is a review search, the label
         * follows the sort option, and onSort, if given, runs when the sort label is tapped.
         */
        fun bind(reviewCount: Int, isReviewSearch: Boolean, sortOption: ReviewsRequest.Option, onSort: (() -> Unit)?) {
            val count = if (isReviewSearch) {
                itemView.context.getString(2131887497, reviewCount)
            } else {
                itemView.context.getString(2131887496, reviewCount)
            }
            itemView.findViewById<TextView>(R.id.review_sort_reviewCount)?.text = count

            val sortLabel = itemView.context.getString(
                when (sortOption) {
                ReviewsRequest.Option.HighestRating -> 2131887694
                ReviewsRequest.Option.LowestRating -> 2131887695
                else -> 2131887696 // Newest first
            })

            itemView.findViewById<TextViewWithIcon>(R.id.review_sort_sort)?.text = sortLabel
            itemView.findViewById<TextViewWithIcon>(R.id.review_sort_sort).setOnClickListener {
                onSort?.invoke()
            }
        }
    }

    companion object {
        /**
         * These are RecyclerView view types; TYPE_INVALID and TYPE_EMPTY both end up with the
         * empty layout in onCreateViewHolder.
         */
        private const val TYPE_INVALID = -1
        private const val TYPE_EMPTY = 0
        private const val TYPE_REVIEW = 1
        private const val TYPE_HEADER = 2
        private const val TYPE_FOOTER = 3
        private const val TYPE_REVIEW_WITH_PHOTOS = 4
    }
}
