/*
 * Binds one restaurant review into a recycled list row. bind fills the rating, author, metro,
 * occasion, initials and body text, then the feedback row (classic like/dislike buttons, or a
 * vote-state row when isNewExperience), then the photo grid and the restaurant's reply.
 * RecyclerView reuses the holder, so most set methods set the visibility of every view they own on
 * each call, and the photo adapter and the reply's expanded flag persist across rebinds. Body text
 * is styled with bold, colored spans built from server-supplied ranges or highlight terms. Work
 * that depends on measured views, such as reply ellipsis detection and grid setup, is posted to
 * run after layout.
 */
package com.opentable.activities.restaurant.reviews

import android.content.res.Resources
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.opentable.R
import com.opentable.activities.restaurant.info.photogallery.PhotoGalleryActivity
import com.opentable.activities.restaurant.photogrid.PhotoGridActivity
import com.opentable.analytics.adapters.RestaurantPhotoAnalyticsAdapter
import com.opentable.dataservices.mobilerest.model.Review
import com.opentable.dataservices.mobilerest.model.ReviewFeedback
import com.opentable.dataservices.mobilerest.model.restaurant.Photo
import com.opentable.helpers.ProfileColorHelper
import com.opentable.helpers.ResourceHelper
import com.opentable.helpers.UserDetailManager
import com.opentable.otkit.widget.CircularTextView
import com.opentable.ui.view.IconRatingBar
import com.opentable.utils.DateTimeUtils
import com.opentable.utils.inflate

import kotlinx.android.extensions.LayoutContainer

/**
 * A single holder serves both feedback layouts: isNewExperience is fixed at construction and
 * decides both how init builds the feedback container and which feedback method bind calls.
 */
open class ReviewViewHolder @JvmOverloads constructor(override val containerView: View, private val isNewExperience: Boolean = false) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * NOT_CHECKED and CHECKED are written into the like and dislike buttons' tag so the selected
     * state can be read back from the view. Only NOT_CHECKED is visible outside this class.
     */
    companion object {
        const val LAYOUT = R.layout.review_list_item
        const val NOT_CHECKED = "not_checked"
        private const val CHECKED = "checked"
    }

    /**
     * Created by the first bind that has photos, then kept and refilled through setPhotos on later
     * binds, so a recycled holder does not build a new adapter.
     */
    var adapter: YourReviewPhotosAdapter? = null
    /**
     * Reset to false on every setRestaurantReply and flipped by the read more click, so an
     * expanded state never carries over to the next review bound here.
     */
    var reviewReplyExpanded = false
    val analyticsAdapter = RestaurantPhotoAnalyticsAdapter()
    val likeButton: ImageButton by lazy {
        containerView.findViewById<ImageButton>(R.id.reviewLikeButton)
    }
    /**
     * Looks up the same view id as likeButton. updateLikeButton works through this property.
     */
    val newLikeButton: ImageButton by lazy {
        containerView.findViewById<ImageButton>(R.id.reviewLikeButton)
    }
    val dislikeButton: ImageButton by lazy {
        containerView.findViewById<ImageButton>(R.id.reviewDislikeButton)
    }
    /**
     * Read once when the holder is constructed and used as the available width when sizing photo
     * tiles.
     */
    private val screenWidth: Int = itemView.context.resources.displayMetrics.widthPixels

    /**
     * Stored by bind before any other step, including the early return for the "empty review" id.
     */
    private var showAnswers: Boolean = true

    private val voteReview: VoteReview = VoteReview()

    /**
     * In the new experience, the feedback container's existing children are removed and replaced
     * with the view returned by inflate, before any bind runs.
     */
    init {
        if (isNewExperience) {
            containerView.findViewById<FrameLayout>(R.id.review_feedback_container_lyt).apply {
                removeAllViews()
                addView(inflate(2131558985, false))
            }
        }
    }

    /**
     * Calls run in a fixed order: rating, author and date, metro and count, occasion, initials,
     * body, feedback row, photos, reply. Each step reads only the review and its arguments, so
     * changing the order does not change the data that is shown.
     */
    @JvmOverloads
    open fun bind(
        review: Review,
        restaurantName: String? = null,
        isPreview: Boolean = false,
        showAnswers: Boolean = true
    ) {
        this.showAnswers = showAnswers
        // A review whose id is "empty review" is not bound at all; the row keeps whatever the
        // views already show.
        if ("empty review" == review.id) {
            return
        }
        val resources = itemView.resources

        // When overallRating is null, the rating bar is not touched. Otherwise the float value is
        // shown and repeated in the accessibility description.
        review.statistics.overallRating?.toFloat()?.let { givenRating ->
            containerView.findViewById<IconRatingBar>(R.id.reviewRatingBar).apply {
                rating = givenRating
                contentDescription = String.format(
                    ResourceHelper.getString(R.string.description_rating), givenRating.toString()
                )
            }
        }

        setAuthorAndDate(review, resources)
        setMetroAndNumberOfReviews(review, resources)
        setOccasion(review, resources)
        setProfileInitials(review, resources)
        setReviewContent(review, isPreview)

        // Only the new layout drops the list container's bottom padding; its other three paddings
        // are kept unchanged.
        if (isNewExperience) {
            containerView.findViewById<LinearLayout>(R.id.review_list_item_container).apply {
                setPadding(paddingLeft, paddingTop, paddingRight, 0)
            }
            setNewReviewFeedbackContainer(review, resources, isPreview)
        } else {
            setReviewFeedbackContainer(review, resources, isPreview)
        }

        setReviewPhotos(review)
        setRestaurantReply(review, restaurantName, resources)
    }

    /**
     * The collapsed height depends on the rating. For example, 4.0 gives 1 line, while 3.5 gives 3
     * lines because the test is strictly greater than 3.5. A null rating also gives 3 lines.
     */
    fun setRestaurantReply(review: Review, restaurantName: String?, resources: Resources) {
        // Replies to highly rated reviews start collapsed to a single line
        val initialMaxLines =
            review.statistics.overallRating?.let { rating ->
                if (rating.toFloat() > 3.5) {
                    1
                } else {
                    3
                }
            } ?: 3

        val message = review.reply?.message
        // A null or empty reply message hides the whole reply container and skips all reply
        // wiring.
        if (!message.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.review_reply_restaurant_name).text = restaurantName

            // The reply date is shown only when dateTime is present; otherwise the date view is
            // set to GONE so a recycled row shows no stale date.
            itemView.findViewById<TextView>(R.id.review_reply_date).apply {
                review.reply?.dateTime?.let { dateTime ->
                    text = DateTimeUtils.getReviewDateText(dateTime, resources, true)
                    visibility = View.VISIBLE
                } ?: kotlin.run {
                    visibility = View.GONE
                }
            }

            itemView.findViewById<TextView>(R.id.review_reply_message).apply {
                val readMoreString = context.resources.getString(R.string.read_more)
                val readLessString = context.resources.getString(R.string.read_less)

                // Max lines, the expanded flag and the button label are reset before new text is
                // set, because the holder may still carry the state of a previously expanded
                // reply.
                maxLines = initialMaxLines
                reviewReplyExpanded = false
                text = message
                itemView.findViewById<TextView>(R.id.review_reply_read_more).text = readMoreString

                // "Read more" is only shown once the laid out reply turns out to be ellipsized
                post {
                    layout?.let { textLayout ->
                        val lines = textLayout.lineCount

                        itemView.findViewById<TextView>(R.id.review_reply_read_more).visibility =
                            if (lines > 0 && textLayout.getEllipsisCount(lines - 1) > 0) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                    }
                }

                // Each tap toggles between the rating-based collapsed height and the expanded
                // height. Analytics are recorded only on expanding. The change is posted so it
                // applies on the next UI pass.
                itemView.findViewById<TextView>(R.id.review_reply_read_more).setOnClickListener {
                    post {
                        if (reviewReplyExpanded) {
                            maxLines = initialMaxLines
                            itemView.findViewById<TextView>(R.id.review_reply_read_more).text = readMoreString
                            reviewReplyExpanded = false
                        } else {
                            analyticsAdapter.trackReviewReadMore()
                            // Expanding sets a cap of 100 lines rather than removing the limit.
                            maxLines = 100
                            itemView.findViewById<TextView>(R.id.review_reply_read_more).text = readLessString
                            reviewReplyExpanded = true
                        }
                    }
                }
            }

            // When showAnswers is false, this branch does not change the container's visibility.
            if (showAnswers) {
                itemView.findViewById<ConstraintLayout>(R.id.review_reply_container).visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.review_reply_container).visibility = View.GONE
        }
    }

    fun setReviewPhotos(review: Review) {
        // A null photo array becomes an empty one, which takes the GONE branch below.
        val photos: Array<Photo> =
            review.photos?.let { it } ?: kotlin.run { arrayOf<Photo>() }

        if (photos.isNotEmpty()) {
            containerView.findViewById<RecyclerView>(R.id.review_photos).visibility =
                View.VISIBLE

            // Each tile width subtracts one fixed spacing plus one gap per column boundary from
            // the screen width, then divides by the column count using integer division. For
            // example, width 1080, spacing 32, gap 8 and 3 columns give 32 + 8×2 = 48, then (1080
            // − 48) / 3 = 344.
            val reviewPhotoColumnCount = itemView.context.resources.getInteger(2131427377)
            val mPreviewPhotoSpacing =
                itemView.context.resources.getDimensionPixelSize(2131165826) +
                    itemView.context.resources.getDimensionPixelSize(2131165821) * (reviewPhotoColumnCount - 1)
            val tileWidth = (screenWidth - mPreviewPhotoSpacing) / reviewPhotoColumnCount

            // tileWidth and the column count are passed in only when the adapter is created. Later
            // binds reuse it with the first bind's sizes and replace only its photo list.
            if (adapter == null) {
                adapter = YourReviewPhotosAdapter(
                    ArrayList(photos.asList()), tileWidth, reviewPhotoColumnCount
                )
            }

            // The grid setup is posted to the list container so it runs after the current layout
            // pass.
            containerView.findViewById<LinearLayout>(R.id.review_list_item_container)
                .post {
                    // At most one decoration is removed per bind: the first one, if any exists.
                    if (containerView.findViewById<RecyclerView>(R.id.review_photos)
                            .itemDecorationCount > 0
                    ) {
                        containerView.findViewById<RecyclerView>(R.id.review_photos)
                            .removeItemDecorationAt(0)

                    }
                    // A fresh GridLayoutManager and the shared adapter are attached on each bind,
                    // so the grid always uses the current column count.
                    containerView.findViewById<RecyclerView>(R.id.review_photos).layoutManager = GridLayoutManager(
                        itemView.context,
                        reviewPhotoColumnCount
                    )
                    containerView.findViewById<RecyclerView>(R.id.review_photos).adapter = adapter
                    // The adapter receives a new ArrayList copy of this review's photos, replacing
                    // the previous review's list.
                    adapter?.setPhotos(ArrayList(photos.asList()))

                    // The listener is replaced on each bind. Both handlers read adapter?.photos
                    // when tapped, so they act on the list most recently passed to setPhotos.
                    adapter?.setThumbnailClickListener(object : YourReviewPhotosAdapter.Listener {

                        private fun trackViewPhotosGoal() {
                            analyticsAdapter.trackViewReviewPhotoGoal()
                        }

                        // Opens the gallery at the tapped index with the adapter's full photo
                        // list.
                        override fun onThumbnailClicked(position: Int) {
                            trackViewPhotosGoal()
                            itemView.context.startActivity(
                                PhotoGalleryActivity.start(
                                    itemView.context, null, adapter?.photos, position
                                )
                            )
                        }

                        // The overlay opens the grid activity with every photo, passing the list
                        // size as the count and 0 as the starting index.
                        override fun onOverlayClicked(position: Int) {
                            trackViewPhotosGoal()
                            adapter?.photos?.let {
                                itemView.context.startActivity(
                                    PhotoGridActivity.start(
                                        itemView.context, it, it.size, 0
                                    )
                                )
                            }
                        }
                    })
                    adapter?.notifyDataSetChanged()
                }
        } else {
            containerView.findViewById<RecyclerView>(R.id.review_photos).visibility = View.GONE
        }
    }

    /**
     * Shows the new divider and hides the classic one. The review counts as liked if either
     * isLiked is true or reviewRating is POSITIVE, and the resulting state from VoteReview is
     * rendered by handleReviewState.
     */
    fun setNewReviewFeedbackContainer(review: Review, resources: Resources, topAnswersPreview: Boolean) {
        itemView.findViewById<View>(R.id.reviewFeedbackDividerNew).visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.reviewFeedbackDivider).visibility = View.GONE

        val positive = review.isLiked || review.reviewRating == ReviewFeedback.Feedback.POSITIVE

        handleReviewState(
            voteReview.getVoteReviewState(
                UserDetailManager.get().user,
                review.positiveFeedback,
                positive,
                topAnswersPreview
            ),
            resources
        )
    }

    /**
     * Maps each vote state to the label and like button. Empty shows a fixed string and an unliked
     * button. Hidden removes the container. Multiple and Self show the pluralized feedback count,
     * and only Self marks the button as liked.
     */
    fun handleReviewState(state: VoteReviewState, resources: Resources?) {
        itemView.findViewById<TextView>(R.id.reviewHelpfulnessLabel).let {
            val parentLyt = itemView.findViewById<FrameLayout>(R.id.review_feedback_container_lyt)
            // The container is made visible first so every state except Hidden ends up visible,
            // even on a recycled row where it was previously hidden.
            parentLyt.visibility = View.VISIBLE

            if (state == VoteReviewState.VoteReviewEmpty) {
                it.text = resources?.getString(2131887507)
                updateLikeButton(false)
            } else if (state == VoteReviewState.VoteReviewHidden) {
                itemView.findViewById<FrameLayout>(R.id.review_feedback_container_lyt).visibility = View.GONE
            } else if (state is VoteReviewState.VoteReviewMultiple) {
                // With null resources, the count label keeps its previous text; only the like
                // button is updated.
                if (resources != null) {
                    it.text = String.format(
                        resources.getQuantityString(2131755042, state.feedbackCount), state.feedbackCount
                    )
                }
                updateLikeButton(false)
            } else if (state is VoteReviewState.VoteReviewSelf) {
                if (resources != null) {
                    it.text = String.format(
                        resources.getQuantityString(2131755042, state.feedbackCount), state.feedbackCount
                    )
                }
                updateLikeButton(true)
            }
        }
    }

    /**
     * Sets the button's background, tag and accessibility text together so they always agree. When
     * liked, a separate string is prepended to the upvote description, separated by ". ".
     */
    fun updateLikeButton(liked: Boolean) {
        val likeButton = newLikeButton
        val likeDescription = itemView.context.getString(R.string.description_upvote_review)
        likeButton.setBackgroundResource(if (liked) 2131231543 else 2131231542)
        likeButton.tag = if (liked) CHECKED else NOT_CHECKED
        likeButton.contentDescription = if (liked) "${itemView.context.getString(2131886520)}. $likeDescription" else
            "$likeDescription"
    }

    /**
     * The classic like and dislike buttons are shown only to a logged-in user outside a preview.
     * In every other case, both the feedback row and its divider are hidden.
     */
    fun setReviewFeedbackContainer(review: Review, resources: Resources, topAnswersPreview: Boolean) {
        val user = UserDetailManager.get().user

        if (user.isLoggedIn && !topAnswersPreview) {
            val likeDescription = itemView.context.getString(R.string.description_upvote_review)
            val dislikeDescription = itemView.context.getString(R.string.description_downvote_review)
            // The like button counts as selected when isLiked is true or reviewRating is POSITIVE.
            // Background, tag and accessibility text all follow that one test.
            if (review.isLiked || review.reviewRating == ReviewFeedback.Feedback.POSITIVE) {
                containerView.findViewById<ImageButton>(R.id.reviewLikeButton)
                    .setBackgroundResource(2131231543)
                containerView.findViewById<ImageButton>(R.id.reviewLikeButton).tag =
                    CHECKED
                containerView.findViewById<ImageButton>(R.id.reviewLikeButton).contentDescription =
                    "${itemView.context.getString(2131886520)}. $likeDescription"
            } else {
                containerView.findViewById<ImageButton>(R.id.reviewLikeButton)
                    .setBackgroundResource(2131231542)
                containerView.findViewById<ImageButton>(R.id.reviewLikeButton).tag =
                    NOT_CHECKED
                containerView.findViewById<ImageButton>(R.id.reviewLikeButton).contentDescription =
                    "$likeDescription"
            }

            // The dislike button follows the same pattern, using isDisliked or a NEGATIVE
            // reviewRating.
            if (review.isDisliked || review.reviewRating == ReviewFeedback.Feedback.NEGATIVE) {
                containerView.findViewById<ImageButton>(R.id.reviewDislikeButton)
                    .setBackgroundResource(2131231541)
                containerView.findViewById<ImageButton>(R.id.reviewDislikeButton).tag =
                    CHECKED
                containerView.findViewById<ImageButton>(R.id.reviewDislikeButton).contentDescription =
                    "${itemView.context.getString(2131886520)}. $dislikeDescription"
            } else {
                containerView.findViewById<ImageButton>(R.id.reviewDislikeButton)
                    .setBackgroundResource(2131231540)
                containerView.findViewById<ImageButton>(R.id.reviewDislikeButton).tag =
                    NOT_CHECKED
                containerView.findViewById<ImageButton>(R.id.reviewDislikeButton).contentDescription =
                    "$dislikeDescription"
            }

            // The helpfulness label is set before the container is made visible, so the row
            // appears with its count already in place.
            setHelpfulnessLabel(review, resources)

            containerView.findViewById<RelativeLayout>(R.id.reviewFeedbackContainer).visibility =
                View.VISIBLE
        } else {
            containerView.findViewById<RelativeLayout>(R.id.reviewFeedbackContainer).visibility =
                View.GONE
            containerView.findViewById<View>(R.id.reviewFeedbackDivider).visibility =
                View.GONE
        }
    }

    /**
     * A non-null highlights list selects the highlight styling, and boldRanges are then ignored.
     * If that path returns null, the elvis falls back to getContentText, which reads the same
     * review field. A null or empty result hides the body.
     */
    fun setReviewContent(review: Review, forPreview: Boolean) {
        val text = review.highlights?.let {
            getContentHighlightText(review)
        } ?: kotlin.run { getContentText(review) }

        if (text.isNullOrEmpty()) {
            containerView.findViewById<TextView>(R.id.reviewContent).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.reviewContent).apply {
                setText(text)
                visibility = View.VISIBLE
                // Preview rows cap the body at 8 lines and turn off text selection. Non-preview
                // binds do not reset either setting.
                if (forPreview) {
                    maxLines = 8
                    setTextIsSelectable(false)
                }
            }
        }
    }

    /**
     * When authorDetails is present, its color and initials are applied individually, and each
     * only if non-null. When authorDetails is null, the circle gets a fixed color and a fixed
     * string from resources instead.
     */
    fun setProfileInitials(review: Review, resources: Resources) {
        review.authorDetails?.let { authorDetails ->
            authorDetails.publicProfileColor?.let {
                containerView.findViewById<CircularTextView>(R.id.circularTextView)
                    .setSolidColor(ProfileColorHelper.getColor(itemView.context, it))
            }

            authorDetails.initials?.let {
                containerView.findViewById<CircularTextView>(R.id.circularTextView).text = it
            }
        } ?: kotlin.run {
            containerView.findViewById<CircularTextView>(R.id.circularTextView).setSolidColor(
                ContextCompat.getColor(itemView.context, 2131100030)
            )
            containerView.findViewById<CircularTextView>(R.id.circularTextView).text = resources.getString(2131887447)
        }
    }

    /**
     * The occasion label is shown with the occasion's own string resource, or hidden when the
     * review has no occasion.
     */
    fun setOccasion(review: Review, resources: Resources) {
        review.occasion?.let {
            val occasionText = resources.getString(it.stringResource)
            containerView.findViewById<TextView>(R.id.reviewOccasionLabel).apply {
                text = occasionText
                visibility = View.VISIBLE
            }
        } ?: kotlin.run {
            containerView.findViewById<TextView>(R.id.reviewOccasionLabel).visibility = View.GONE
        }
    }

    /**
     * A null or empty author is replaced by a resource string. The date view is written only when
     * reservationDate is present.
     */
    fun setAuthorAndDate(review: Review, resources: Resources) {
        containerView.findViewById<TextView>(R.id.review_author).text = if (review.author.isNullOrEmpty()) {
            itemView.resources.getString(2131887446)
        } else {
            review.author
        }
        review.reservationDate?.let {
            val dateString = DateTimeUtils.getReviewDateText(it, resources, false)
            containerView.findViewById<TextView>(R.id.review_date).text = dateString
        }
    }

    fun setMetroAndNumberOfReviews(review: Review, resources: Resources) {
        // The total counts both text reviews and rating-only reviews; missing authorDetails or
        // missing counts add 0.
        val numberOfReviews = (review.authorDetails?.approvedTextReviews ?: 0) + (review.authorDetails?.approvedRatingOnlyReviews ?: 0)

        // When the total is above 0, the text is the metro, a bullet, then the pluralized count,
        // or only the count when metro is null or empty. For example, 2 + 1 gives a quantity of 3.
        containerView.findViewById<TextView>(R.id.number_of_reviews).visibility = if (numberOfReviews > 0) {
            val reviewString = resources.getQuantityString(2131755009, numberOfReviews, numberOfReviews)

            (review.authorMetro?.let { metro ->

                if (metro.isNotEmpty()) {
                    "$metro \u2022 $reviewString"
                } else {
                    reviewString
                }
            } ?: kotlin.run {
                reviewString
            }).also { displayString ->
                containerView.findViewById<TextView>(R.id.number_of_reviews).text = displayString
            }

            View.VISIBLE
        } else {
            // A total of 0 makes the view INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            View.INVISIBLE
        }
    }

    /**
     * positiveFeedback is converted to Int, and only values above 0 show the pluralized label. A
     * null, zero or negative value hides it.
     */
    fun setHelpfulnessLabel(review: Review, resources: Resources) {
        review.positiveFeedback
            ?.toInt()
            ?.takeIf {
                it > 0
            }?.let { helpfulnessCount ->
                containerView.findViewById<TextView>(R.id.reviewHelpfulnessLabel).apply {
                    text = resources.getQuantityString(
                        2131755041, helpfulnessCount, helpfulnessCount
                    )
                    visibility = View.VISIBLE
                }
            } ?: kotlin.run {
            containerView.findViewById<TextView>(R.id.reviewHelpfulnessLabel).visibility = View.GONE
        }
    }

    /**
     * Returns the raw review text unchanged when boldRanges is null or empty, or when the text is
     * null or empty. Otherwise it returns a SpannableStringBuilder with a color span and a bold
     * span over each range.
     */
    fun getContentText(review: Review): CharSequence? {
        var text: CharSequence? = review.review
        review.boldRanges?.takeUnless { ranges ->
            ranges.isEmpty() || text.isNullOrEmpty()
        }?.let { ranges ->
            SpannableStringBuilder(text).also { builder ->
                ranges.forEach { range ->
                    val boldTextColor = ForegroundColorSpan(ResourceHelper.getColor(2131100015))
                    val boldSpan = StyleSpan(Typeface.BOLD)
                    // Each range covers location up to location + length, end exclusive. For
                    // example, location 4 and length 5 styles characters 4 through 8.
                    val start = range.location
                    val end = range.location + range.length
                    builder.setSpan(
                        boldTextColor,
                        start,
                        end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    builder.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
                .also { builder ->
                    text = builder
                }
        }
        return text
    }

    /**
     * Works the same way as getContentText, but takes its spans from highlight terms' start and
     * end indices and uses a different color.
     */
    fun getContentHighlightText(review: Review): CharSequence? {
        var text: CharSequence? = review.review
        review.highlights?.takeUnless { terms ->
            terms.isEmpty() || text.isNullOrEmpty()
        }?.let { terms ->
            SpannableStringBuilder(text).also { builder ->
                terms.forEach { term ->
                    val color = ForegroundColorSpan(ResourceHelper.getColor(2131099710))
                    val bold = StyleSpan(Typeface.BOLD)
                    // A missing index becomes 0. A term with both indices null therefore gets a
                    // zero-length span at position 0.
                    val start = term.startIndex ?: 0
                    val end = term.endIndex ?: 0

                    builder.setSpan(color, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    builder.setSpan(bold, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }.also { builder ->
                text = builder
            }
        }
        return text
    }
}
