/*
 * Shows the reviews for one popular dish in a RecyclerView, under a header that holds either dish
 * photos or just a title. onCreate injects the presenter and initializes it from the intent extras
 * before building the views. The presenter then drives the screen through the contract callbacks
 * for headers, reviews, progress and tag failure. The nested ReviewsAdapter puts an optional
 * header at position 0 and shifts each review index by one when the header is present. An empty
 * review list is replaced by a single placeholder that renders as a message row. Like and dislike
 * clicks post feedback and redraw the row on success.
 */
package com.opentable.activities.restaurant.info.popular_dishes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.opentable.R;
import com.opentable.activities.restaurant.info.photogallery.PhotoGalleryActivity;
import com.opentable.activities.restaurant.reviews.ReviewViewHolder;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.ReviewFeedback;
import com.opentable.dataservices.mobilerest.model.restaurant.Photo;
import com.opentable.dataservices.mobilerest.model.restaurant.PopularDish;
import com.opentable.dataservices.mobilerest.provider.SubmitReviewFeedbackProvider;
import com.opentable.mvp.DaggerMVPDiningModeActivity;
import com.opentable.views.ProgressNetworkImageView;
import com.opentable.views.ThumbnailGallery;

import java.util.ArrayList;

import timber.log.Timber;

public class PopularDishesActivity extends DaggerMVPDiningModeActivity<PopularDishesPresenter> implements PopularDishesContract$View {

    private static final String EXTRA_TAG = "extraTag";
    /**
     * Carries the restaurant name, which initPresenter copies into the static restaurantName
     * field.
     */
    private static final String EXTRA_REST_NAME = "extraRestaurantName";

    /**
     * This is static and is copied into each screen's ReviewsAdapter when it is created. It holds the name from
     * the last launched instance and is shared by every instance.
     */
    private static String restaurantName;

    /**
     * Placeholder appended when the review list is empty; it is built with the same string
     * getItemViewType compares to a review's id, so the adapter shows it as the message row
     * instead of a review.
     */
    private final Review EMPTY_REVIEW = new Review("empty review");

    private RecyclerView recyclerView;

    private View errorBlock;
    private TextView errMessage;
    private View progress;
    private ReviewsAdapter recyclerAdapter;

    /**
     * Builds the launch intent; the dish goes in as a Parcelable extra and is read back in
     * initPresenter.
     */
    public static Intent getIntent(final Context context, final PopularDish popularDish, final String restaurantName) {
        final Intent res = new Intent(context, PopularDishesActivity.class);
        res.putExtra(EXTRA_TAG, popularDish);
        res.putExtra(EXTRA_REST_NAME, restaurantName);
        return res;
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is created, because it sets the static restaurantName that
        // is copied into the adapter a few steps later.
        initPresenter();
        setContentView(R.layout.activity_popular_dishes);
        recyclerView = (RecyclerView) findViewById(R.id.reviews_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty with no header, so the list shows nothing until the presenter supplies a
        // header or reviews.
        recyclerAdapter = new ReviewsAdapter(this);
        recyclerAdapter.restaurantName = restaurantName;
        recyclerView.setAdapter(recyclerAdapter);
        // The error block and its message come from the platform empty and message ids in the
        // layout, and only handleTagFailure uses them.
        errorBlock = findViewById(android.R.id.empty);
        errMessage = (TextView) findViewById(android.R.id.message);
        progress = findViewById(R.id.progress);
    }

    @Override
    public void setHeaderPhotos(final ArrayList<Photo> photos, final String tag) {
        // Inflated against the RecyclerView to get layout params but not attached; the adapter
        // shows it as row 0. The title formats the photo count into the gallery string.
        ViewGroup dishHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.popular_dishes_hdr_layout, recyclerView, false);
        final TextView galleryTitle = (TextView) dishHeader.findViewById(R.id.gallery_title);
        galleryTitle.setText(getString(R.string.rst_photos_photogallery_title, photos.size()));
        configureThumbnail(photos, dishHeader);
        // A null tag leaves the header with just the title and thumbnails.
        if (tag != null) {
            TextView tagTv = new TextView(new ContextThemeWrapper(this, R.style.RestaurantTagItem), null, 0);
            tagTv.setText(tag);
            dishHeader.addView(tagTv);
        }
        // Replaces any earlier header; while a header is present, every review position shifts
        // down by one.
        recyclerAdapter.setHeaderView(dishHeader);

    }

    public final void configureThumbnail(final ArrayList<Photo> photos, final ViewGroup dishHeader) {
        final ThumbnailGallery gallery = (ThumbnailGallery) dishHeader.findViewById(R.id.thumbnail_gallery);
        gallery.setData(photos);
        // position is used as an index into the same photos list passed to setData just above.
        gallery.setOnItemClickListener((adapterView, view, position, l) -> {
            ProgressNetworkImageView poster = (ProgressNetworkImageView) view.findViewById(R.id.poster);
            Photo photo = photos.get(position);
            // pivot falls back to an empty string when the list holds a null photo.
            String pivot = photo != null ? photo.getRid() : "";
            // The scale-up animation needs the thumbnail's bitmap, so a click before it has loaded
            // shows a not-ready toast instead of opening the gallery.
            if(poster != null && poster.getBitmap() != null) {
                ContextCompat.startActivity(PopularDishesActivity.this, PhotoGalleryActivity.start(PopularDishesActivity.this, pivot, photos, position, photo, gallery.getHeight()),
                        ActivityOptionsCompat.makeThumbnailScaleUpAnimation(poster, poster.getBitmap(), 0, 0).toBundle());
            } else {
                Toast.makeText(PopularDishesActivity.this, R.string.OtgPhotoNotReady, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void handleTagFailure() {
        // Hides the whole list, so any header already set is hidden as well.
        recyclerView.setVisibility(View.GONE);
        errorBlock.setVisibility(View.VISIBLE);
        errMessage.setText(R.string.rst_reviews_no_popular_dishes);
    }

    @Override
    public void setReviews(final ArrayList<Review> reviews) {
                // An empty list is not shown as zero rows. EMPTY_REVIEW is appended to the
                // caller's own list, and both branches of the conditional pass that same list, so
                // a list of size 0 becomes size 1 with one TYPE_EMPTY row.
                if (reviews.size() > 0) {
                    recyclerAdapter.setReviews(reviews);
                } else {
                    recyclerAdapter.setReviews(reviews.add(EMPTY_REVIEW) ? reviews : reviews);
                }
    }

    @Override
    public void startProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void setNoPhotosTitle(final String title) {
        // Used when there are no photos: the title becomes a styled tag view inside the empty
        // header layout, which replaces any earlier header.
        final TextView tagTv = new TextView(new ContextThemeWrapper(this, R.style.RestaurantTagItem), null, 0);
        tagTv.setText(title);
        final ViewGroup emptyHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.popular_dishes_empty_hdr_layout, recyclerView, false);
        emptyHeader.addView(tagTv);
        recyclerAdapter.setHeaderView(emptyHeader);
    }

    @Override
    public void setActivityTitle(String title) {
        setActionBarTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Injection fills presenter before init is called; the dish comes from the Parcelable extra
     * and is null if the intent lacks it.
     */
    public final void initPresenter() {
        getComponent().inject(this);
        PopularDish tag = getIntent().getParcelableExtra(EXTRA_TAG);
        restaurantName = getIntent().getStringExtra(EXTRA_REST_NAME);
        presenter.init(tag);
    }

    /**
     * Lays out an optional header at position 0 followed by the reviews; each position-to-index
     * conversion subtracts one when headerView is set.
     */
    public static class ReviewsAdapter extends RecyclerView.Adapter<ReviewViewHolder> {

        /**
         * TYPE_INVALID marks a position past the end of reviews; onCreateViewHolder treats it like
         * TYPE_EMPTY through its default case.
         */
        private static final int TYPE_INVALID = -1;
        private static final int TYPE_EMPTY = 0;
        private static final int TYPE_REVIEW = 1;
        private static final int TYPE_HEADER = 2;

        public VolleyError error;
        private View headerView;
        private String restaurantName;
        /**
         * Starts empty and is replaced wholesale by setReviews, which keeps the given list
         * instance rather than copying it.
         */
        private ArrayList <Review> reviews = new ArrayList<>();

        private final LayoutInflater inflater;

        public ReviewsAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setHeaderView(final View view) {
            headerView = view;
        }

        @Override
        public int getItemCount() {
            // Example: a header and three reviews give four rows.
            int baseCount = headerView != null ? 1 : 0;

            return baseCount + reviews.size();
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view;
            switch (viewType) {
                // TYPE_EMPTY and any other unmatched type, including TYPE_INVALID, show the fixed
                // search-failure message.
                case TYPE_EMPTY:
                default:
                    view = inflater.inflate(R.layout.search_list_fixed_msg, parent, false);
                    ((TextView) view.findViewById(android.R.id.message)).setText(R.string.search_failure);
                    return new FixedViewHolder(view);
                case TYPE_HEADER:
                    // Reuses the single headerView instance, so the header is never inflated here.
                    return new FixedViewHolder(headerView);
                case TYPE_REVIEW:
                    view = inflater.inflate(R.layout.review_list_item, parent, false);
                    ReviewViewHolder holder = new ReviewViewHolder(view);
                    return holder;
            }

        }

        @Override
        public void onBindViewHolder(final ReviewViewHolder holder, final int position) {
            // with states and types, we should never hit this for (empty|busy|error) as those
            // views are purely set by the viewType... but just in case...
            if (!(holder instanceof FixedViewHolder)) {
                int correctedIdx = position - (headerView != null ? 1 : 0);
                holder.bind(reviews.get(correctedIdx), restaurantName);
                // Listeners are set again on every bind, replacing those left from the review the
                // holder showed before.
                setButtonClickListeners(holder);
            }
        }

        public final void setButtonClickListeners(final ReviewViewHolder holder) {
            holder.getLikeButton().setOnClickListener((view) -> {
                // Votes only while the button's tag is "not_checked"; whatever sets that tag lies
                // outside this adapter.
                if ("not_checked".equals(holder.getLikeButton().getTag())) {
                    vote(holder, true);
                }
            });
            holder.getDislikeButton().setOnClickListener((view) -> {
                if ("not_checked".equals(holder.getDislikeButton().getTag())) {
                    vote(holder, false);
                }
            });
        }

        public final void vote(ReviewViewHolder holder, boolean isLike) {
            // Looked up from the holder's position at click time, so the review matches the row
            // currently shown even after the holder has been rebound.
            Review review = getClickedReview(holder);
            postFeedback(isLike ? ReviewFeedback.Feedback.POSITIVE : ReviewFeedback.Feedback.NEGATIVE, review, holder);
        }

        public final Review getClickedReview(ReviewViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Subtracts 1 only when a header is present, like the checks elsewhere in the adapter.
            int correctedIdx = position - (headerView != null ? 1 : 0);
            return reviews.get(correctedIdx);
        }

        public final void postFeedback(final ReviewFeedback.Feedback rating, final Review review,
                                  final ReviewViewHolder holder) {
            // On success the like and dislike flags are set as opposites, and the row is redrawn
            // at the holder's position when the response arrives. On failure a toast and a log
            // warning are the only effects, so the review keeps its previous flags.
            new SubmitReviewFeedbackProvider(mobileRestResponse -> {
                boolean isLike = rating.equals(ReviewFeedback.Feedback.POSITIVE);
                review.setLiked(isLike);
                review.setDisliked(!isLike);
                notifyItemChanged(holder.getAdapterPosition());
            }, throwable -> {
                Toast.makeText(holder.getLikeButton().getContext(), R.string.rating_failure_error, Toast.LENGTH_SHORT).show();
                Timber.w(throwable.getMessage());
            }, rating, review.getId()).execute();
        }

        @Override
        public int getItemViewType(final int position) {
            // Example with a header and two reviews: position 0 is TYPE_HEADER, positions 1 and 2
            // map to indexes 0 and 1, and position 3 gives TYPE_INVALID. Without a header,
            // position 0 is reviews.get(0).
            if (headerView != null) {
                if (position == 0) return TYPE_HEADER;
            }
            int size = reviews.size();
            int correctedIdx = position - (headerView != null ? 1 : 0);
            if (correctedIdx < size) {
                if ("empty review".equals(reviews.get(correctedIdx).getId())) {
                    return TYPE_EMPTY;
                } else {
                    return TYPE_REVIEW;
                }
            }
            return TYPE_INVALID;
        }

        @Override
        public long getItemId(final int position) {
            if (headerView != null) {
                if (position == 0) return headerView.hashCode();
            }
            final int correctedIdx = position - (headerView != null ? 1 : 0);
            final int size = reviews.size();
            final Review review = correctedIdx < size ? reviews.get(correctedIdx) : null;
            return review != null ? review.getId().hashCode() : -1L;
        }

        /**
         * The whole data set is announced as changed, so all visible rows rebind.
         */
        public void setReviews(ArrayList<Review> reviews) {
            this.reviews = reviews;
            notifyDataSetChanged();
        }
    }

    /**
     * Holder for the header and message rows, whose content is set when the view is created; its
     * four-argument bind does nothing.
     */
    public static class FixedViewHolder extends ReviewViewHolder {
        public FixedViewHolder(final View token) {
            super(token);
        }

        @Override
        public void bind(final Review review, final String restaurantName, final boolean showDatePosted, final boolean showNumberOfThumbUps) {
        }
    }

}
