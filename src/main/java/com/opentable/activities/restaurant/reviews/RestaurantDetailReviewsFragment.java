/*
 * Shows a restaurant's reviews in a paged RecyclerView with a stats header, a sort label and a
 * progress footer, and shows an error or a placeholder row when there is nothing to list. A host
 * passes the restaurant to setRestaurant, which builds a ReviewsRequest and asks the
 * ReviewsAdapter for the first page. Scrolling to the end calls loadNextPage for each following
 * page. Adapter notifications reach onDataChanged through ReviewsObserver, which records the page,
 * keeps the result and clears the mLoading flag that stops searches from overlapping. A sort
 * picked in ReviewSortOptionsDialog returns through onSortOptionSelected, which saves the choice
 * and restarts from page one, while the saved Bundle carries state across recreation, with the
 * restaurant and results written to files.
 */
package com.opentable.activities.restaurant.reviews;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.analytics.adapters.RestaurantOpenTableAnalyticsAdapter;
import com.opentable.dataservices.mobilerest.model.Review;
import com.opentable.dataservices.mobilerest.model.ReviewsRequest;
import com.opentable.dataservices.mobilerest.model.ReviewsResult;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.di.AppComponentHolder;
import com.opentable.utils.ABTests;
import com.opentable.utils.FeatureConfigManager;
import com.opentable.utils.SerializationUtils;
import com.opentable.views.EndScrollWatcherLayoutManager;
import com.opentable.views.ReviewStatsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class RestaurantDetailReviewsFragment extends Fragment implements ReviewSortOptionsDialog.Callback {

    /**
     * Shared-preferences key holding the ordinal of the last chosen sort, read only when no sort
     * was restored from saved state.
     */
    public static final String PREF_SORT_OPTION = "preferredSortOption";
    private static final String IS_FIRST_RUN = "isFirstRun";
    private static final String EXTRA_SORT_OPTION = "currentSortOption";
    private static final String EXTRA_RESULTS_FILE = "resultsFile";
    private static final String EXTRA_RESTAURANT_FILE = "restaurantFile";

    /**
     * Names passed to SerializationUtils.writeExtraToFile; the Bundle keeps the string that call
     * returns under EXTRA_RESTAURANT_FILE and EXTRA_RESULTS_FILE.
     */
    private static final String RESTAURANT_FILE = "RestaurantDetailReviewsFragmentRestaurant";
    private static final String RESULTS_FILE = "RestaurantDetailReviewsFragmentReviewsResultSet";

    private static final String REQUEST = "request";
    private static final String CURRENT_PAGE = "currentPage";
    private static final String ERROR_MESSAGE = "errorMessage";
    private static final String TOTAL_AVAILABLE = "totalAvailable";
    /**
     * Last page number whose results arrived; 0 means no page has loaded yet, and each request
     * asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 0;
    private RecyclerView mRecyclerView;
    private LayoutInflater mLayoutInflater;
    private ReviewsAdapter mAdapter;
    private RestaurantAvailability mRestaurant;
    private ReviewStatsView mHeader;
    private View mProgress;
    private View mEmptyView;
    private View mFooter;
    private ReviewsObserver mObserver;
    private TextView headerLabel;
    private View headerLabelArrow;
    private ReviewsRequest.Option sortOption;
    private ReviewsRequest mRequest;
    private ReviewsResult mResult;
    private CharSequence mErrorMessage;
    /**
     * Total review count handed to the adapter; showEmptyMessage sets it to 1 so the single
     * placeholder row is the whole list.
     */
    private int mTotalAvailable = 0;
    /**
     * True while a search is outstanding; it blocks loadNextPage and the sort label, and onStop
     * copies it into mReloadOnStart.
     */
    private boolean mLoading = false;
    /**
     * Set in onStop when a search was cancelled before it finished, so that onStart runs it again.
     */
    private boolean mReloadOnStart = false;
    private View mBackgroundStripe;
    /**
     * Placeholder row that showEmptyMessage shows when the restaurant has no reviews.
     */
    private final Review EMPTY_REVIEW = new Review("empty review");
    /**
     * True until the header animation has played; whichever of setUserVisibleHint or setRestaurant
     * first sees the fragment visible with review data plays it and clears this.
     */
    private boolean mFirstRun = true;
    private final RestaurantOpenTableAnalyticsAdapter analytics = AppComponentHolder.INSTANCE.getAppComponent()
            .restaurantAnalytics();


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // State is restored before the views are built so initializeReviewsHeader labels the
        // restored sort option.
        initializeExtras(savedInstanceState);

        mLayoutInflater = inflater;
        final View view = inflater.inflate(2131558972, container, false);
        initializeViews(view);

        return view;
    }

    /**
     * With a null Bundle only the sort option is set, from preferences; otherwise every saved
     * field is read back.
     */
    public final void initializeExtras(Bundle extras) {

        if (extras != null) {
            // Load our ReviewsRequest.
            mRequest = extras.getParcelable(REQUEST);

            mCurrentPage = extras.getInt(CURRENT_PAGE, 0);
            mTotalAvailable = extras.getInt(TOTAL_AVAILABLE, 0);
            mFirstRun = extras.getBoolean(IS_FIRST_RUN);
            mErrorMessage = extras.getCharSequence(ERROR_MESSAGE);
            // The sort is stored as an enum ordinal; a missing key gives 0, the first Option
            // constant.
            sortOption = ReviewsRequest.Option.values()[extras.getInt(EXTRA_SORT_OPTION, 0)];

            // The restaurant and results are read from files whose names the Bundle holds, not
            // from the Bundle itself.
            mRestaurant = SerializationUtils.readExtraFromFile(extras.getString(EXTRA_RESTAURANT_FILE), RestaurantAvailability.class);
            // A missing restaurant is only logged, not treated as fatal.
            if (mRestaurant == null) {
                Timber.w("CYL-2993: null restaurant loaded from extra");
            }
            mResult = SerializationUtils.readExtraFromFile(extras.getString(EXTRA_RESULTS_FILE), ReviewsResult.class);
        }

        // The branch above always sets sortOption, so only a fresh start reaches this with null;
        // the preference also defaults to ordinal 0.
        if (sortOption == null) {
            int preferredSort = OpenTableApplication.getSharedPreferences().getInt(PREF_SORT_OPTION, 0);
            sortOption = ReviewsRequest.Option.values()[preferredSort];
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registers the destroyed fragment with the reference watcher obtained from the
        // application.
        OpenTableApplication.getRefWatcher(getActivity()).watch(this);
        if (mRecyclerView != null) {
            // Removes every scroll listener on the list, including the analytics listener added in
            // initializeViews.
            mRecyclerView.clearOnScrollListeners();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The footer spinner starts hidden; only the restart branch below shows it again.
        hideListLoadingView(false);

        // A new observer is made on each start because onStop unregisters and drops the previous
        // one.
        mObserver = new ReviewsObserver();
        mAdapter.registerAdapterDataObserver(mObserver);

        // Priority is the page that onStop cancelled, asked again, then cached results, then a
        // saved error, then the page spinner while no restaurant has arrived yet.
        if (mReloadOnStart) {
            mReloadOnStart = false;
            showListLoadingView();
            mAdapter.executeSearch();
        } else if (mResult != null) {
            updateHeader();
            mAdapter.setRequest(mRequest);
            mAdapter.setTotalAvailable(mTotalAvailable);
            mAdapter.setResults(mResult);
        } else if (!TextUtils.isEmpty(mErrorMessage)) {
            setErrorMessage(mErrorMessage);
        } else if (mRestaurant == null) {
            showPageLoadingView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            // Pending searches are dropped on stop and requested again in onStart.
            mAdapter.cancelAllRequests();
            // Cancelling leaves mLoading as it was, so a search in flight at stop is rerun in
            // onStart with the page number already set on the request.
            mReloadOnStart = mLoading;
            mObserver = null;
        }

        if (mHeader != null) {
            mHeader.onStop();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isFragmentVisible) {

        super.setUserVisibleHint(isFragmentVisible);

        // If the fragment is visible and this is the first time it's being viewed,
        // animate the expanding borders.
        if (mFirstRun && isFragmentVisible && mRestaurant != null && mRestaurant.getReviews() != null) {
            mHeader.animateHeader();
            mFirstRun = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putParcelable(REQUEST, mRequest);
        outState.putInt(CURRENT_PAGE, mCurrentPage);
        // The total comes from the adapter rather than from mTotalAvailable.
        outState.putInt(TOTAL_AVAILABLE, mAdapter.getTotalAvailable());
        outState.putBoolean(IS_FIRST_RUN, mFirstRun);
        outState.putCharSequence(ERROR_MESSAGE, mErrorMessage);
        // Saved as an ordinal, matching how initializeExtras reads it back through
        // Option.values().
        outState.putInt(EXTRA_SORT_OPTION, sortOption.ordinal());

        // Large objects go to files and only the returned names go into the Bundle, mirroring
        // initializeExtras.
        outState.putString(EXTRA_RESTAURANT_FILE, SerializationUtils.writeExtraToFile(mRestaurant, RESTAURANT_FILE));
        outState.putString(EXTRA_RESULTS_FILE, SerializationUtils.writeExtraToFile(mResult, RESULTS_FILE));
    }

    public final void initializeViews(final View view) {

        mRecyclerView = view.findViewById(R.id.review_list);
        mProgress = view.findViewById(R.id.m_progress);

        // The layout manager runs this callback when scrolling reaches the end of the list;
        // another page is requested only while the adapter reports more results.
        EndScrollWatcherLayoutManager layoutManager =
                new EndScrollWatcherLayoutManager(getContext(), () -> {
                    if (mAdapter.hasMoreResults()) {
                        loadNextPage();
                    }
                });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports a scroll to analytics each time the list comes to rest, not on every
                // scroll step.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    analytics.trackReviewsScrolled();
                }
            }
        });

        // Header for aggregate stats and images
        mHeader = (ReviewStatsView)mLayoutInflater.inflate(2131558988, mRecyclerView, false);
        mHeader.initViews();

        // Footer for progress spinner
        final View footerView = mLayoutInflater.inflate(2131558987, mRecyclerView, false);
        // The loading methods show and hide only the footer's progress child, while the whole
        // footer view goes to the adapter.
        mFooter = footerView.findViewById(android.R.id.progress);

        mEmptyView = view.findViewById(android.R.id.empty);
        mBackgroundStripe = view.findViewById(R.id.m_background_stripe);
        ABTests.recordTest(ABTests.Test.REVIEWS_VOTING_UPDATE);
        // Records the voting test, then passes the voting feature flag into the adapter.
        boolean testEnabled = FeatureConfigManager.get().isNewVotingExperienceEnabled();
        mAdapter = new ReviewsAdapter(getContext(), mHeader, footerView, testEnabled);
        mAdapter.setAnalytics(analytics);
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, clearing and refilling the list on a sort change happens without
        // item animations.
        mRecyclerView.setItemAnimator(null);

        // Must come after mHeader is inflated, because the sort label and arrow are looked up
        // inside the header.
        initializeReviewsHeader();

        // Make a usable margin for progress and empty messages
        int stripeheight = getResources().getDimensionPixelOffset(2131165811);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mProgress.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The page spinner is pinned to the top, pushed down by the stripe height plus one more
        // dimension.
        layoutParams.topMargin = getResources().getDimensionPixelOffset(2131165301) + stripeheight;

        ViewGroup emptyParent = (ViewGroup) mEmptyView;
        // Only the empty view's first child is repositioned, and only when there is one; the cast
        // requires the empty view to be a ViewGroup.
        if (emptyParent.getChildCount() > 0) {
            View emptyLabel = emptyParent.getChildAt(0);

            FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) emptyLabel.getLayoutParams();
            labelParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            labelParams.topMargin = stripeheight;
        }
    }

    public final void initializeReviewsHeader() {
        headerLabel = mHeader.findViewById(R.id.reviews_sort_label);
        headerLabelArrow = mHeader.findViewById(R.id.reviews_sort_label_arrow);

        // Taps are ignored while a search runs, so a new sort cannot start during a page load.
        View.OnClickListener listener = view -> {
            if (!mLoading) {
                showSortOptionsDialog();
            }
        };

        if (headerLabel != null) {
            updateReviewHeaderLabel(headerLabel);
            headerLabel.setOnClickListener(listener);
        }

        if (headerLabelArrow != null) {
            headerLabelArrow.setOnClickListener(listener);
        }
    }

    public final void updateReviewHeaderLabel(final TextView headerView) {
        // Any Option other than the three listed gets the default label.
        switch (sortOption) {
            case NewestReview:
                headerView.setText(2131887542);
                break;
            case HighestRating:
                headerView.setText(2131887540);
                break;
            case LowestRating:
                headerView.setText(2131887541);
                break;
            default:
                headerView.setText(2131887539);
        }
    }

    public final void showSortOptionsDialog() {
        ReviewSortOptionsDialog.create(sortOption).show(getChildFragmentManager(), ReviewSortOptionsDialog.TAG);
    }

    public final void enableHeaderLabel(final boolean isEnabled) {
        if (headerLabel != null) {
            headerLabel.setEnabled(isEnabled);
        }
        if (headerLabelArrow != null) {
            headerLabelArrow.setEnabled(isEnabled);
        }
    }

    @Override
    public void onSortOptionSelected(final ReviewsRequest.Option option) {

        // Resetting the page to 0 makes updateAdapter request page 1 of the new ordering.
        sortOption = option;
        mCurrentPage = 0;

        // Save user preference
        updateSortOptionPreference();

        updateAdapter();

        // Disable the sort header until the new results arrive
        enableHeaderLabel(false);
        // Two analytics calls: this one sends the query value, and trackSortChanged sends it with
        // the restaurant id, which it skips when no restaurant is set.
        analytics.trackReviewSorted(option.getQueryValue());

        trackSortChanged(option);

        // The label text changes now, but it stays disabled until onDataChanged enables it again.
        if (headerLabel != null) {
            updateReviewHeaderLabel(headerLabel);
        }
    }

    /**
     * Restarts the list from page 1 with the current sort, working on the existing mRequest and
     * mResult: it empties the held reviews, hands them to the adapter, cancels pending requests
     * and starts a new search.
     */
    public final void updateAdapter() {

        showListLoadingView();

        mRequest.setSortBy(sortOption);
        mRequest.setPageNumber(mCurrentPage + 1);

        // Clear out the current results in prep for new query
        mResult.getReviews().clear();
        mAdapter.setResults(mResult);
        mAdapter.setRequest(mRequest);
        // Reports removal of every position the adapter still counts after the reviews were
        // emptied.
        if (mAdapter.getItemCount() > 0) {
            mAdapter.notifyItemRangeRemoved(0, mAdapter.getItemCount());
        }
        // Marked loading before the search starts so loadNextPage cannot send a second request
        // meanwhile.
        mLoading = true;
        mAdapter.cancelAllRequests();
        mAdapter.executeSearch();
    }

    public final void updateSortOptionPreference() {
        OpenTableApplication.getSharedPreferences().edit().putInt(PREF_SORT_OPTION, sortOption.ordinal()).apply();
    }

    /**
     * Can be called more than once; a restaurant delivered again keeps its loaded or loading
     * reviews, and a different one starts from page 1.
     */
    public void setRestaurant(final RestaurantAvailability restaurant) {

        // Without review data, show an error message instead.
        if (restaurant == null || restaurant.getReviews() == null) {
            hidePageLoadingView();
            setErrorMessage(getText(2131887721));
            // The restaurant is kept even without reviews so trackEnterScreen can report its id.
            mRestaurant = restaurant;
            trackEnterScreen();
            return;
        }

        // When the same restaurant is delivered again, the loaded or loading reviews are kept and
        // only the screen entry is tracked.
        if (mRestaurant != null && (mResult != null || mLoading) && restaurant.getId() == mRestaurant.getId()) {
            trackEnterScreen();
            return;
        }

        mRestaurant = restaurant;

        updateHeader();

        // Plays the header animation here when the fragment was already visible before review data
        // arrived.
        if (mFirstRun && getUserVisibleHint()) {
            mHeader.animateHeader();
            mFirstRun = false;
        }

        // Kill any existing reviews
        mResult = null;
        mCurrentPage = 0;

        // This is a new restaurant, so load up a new set of reviews.
        mRequest = new ReviewsRequest(restaurant.getId());
        mRequest.setSortBy(sortOption);
        mAdapter.setRequest(mRequest);
        mAdapter.setRestaurantName(restaurant.getName());

        //noinspection ConstantConditions
        if (restaurant.getReviews().getReviewCount() > 0) {
            mTotalAvailable = restaurant.getReviews().getReviewCount();
            mAdapter.setTotalAvailable(mTotalAvailable);
            loadNextPage();
        } else {
            showEmptyMessage();
        }
        trackEnterScreen();
    }

    public final void updateHeader() {

        // Nothing to show before a restaurant arrives; after that, the page spinner is hidden
        // while the header is filled.
        if (mRestaurant == null) return;

        hidePageLoadingView();
        mHeader.setRestaurant(mRestaurant);
    }

    public final void loadNextPage() {

        // Skips when there is no restaurant or a page is in flight, so repeated end-of-list
        // callbacks cannot stack requests.
        if (mRestaurant == null || mLoading) {
            return;
        }

        if (mAdapter.hasMoreResults()) {
            mLoading = true;
            showListLoadingView();
            // Example: with page 2 loaded mCurrentPage is 2, so this asks for page 3, and
            // onDataChanged later copies 3 back into mCurrentPage.
            mRequest.setPageNumber(mCurrentPage + 1);
            mAdapter.executeSearch();
        }
    }

    public final void trackEnterScreen(){
        if (mRestaurant != null) {
            analytics.trackNewReviewSearch("Entered reviews search screen", mRestaurant.getId());
        }
    }

    public final void trackSortChanged(ReviewsRequest.Option selectedSortOption) {
        if (mRestaurant != null) {
            analytics.trackNewReviewSearch("Sort option changed", mRestaurant.getId(), null, selectedSortOption
                    .getQueryValue());
        }
    }

    /**
     * Runs on each change or insertion the adapter reports, and returns early once the fragment
     * has no activity, since the view and resource calls below need one.
     */
    public final void onDataChanged() {
        if (getActivity() == null) {
            return;
        }

        // Did we get an error or no reviews?
        if (handleErrorsOrEmpty(mAdapter.getError())) {
            hideListLoadingView(false);
        } else {
            // On success the requested page becomes the current page.
            mCurrentPage = mRequest.getPageNumber();
            mRecyclerView.setVisibility(View.VISIBLE);
            // When no pages remain the footer is hidden through ChildAttachListener, after a child
            // is attached, instead of at once.
            if (!mAdapter.hasMoreResults()) {
                hideListLoadingView(true);
            }
        }
        // Both branches take the adapter's results, so onSaveInstanceState and setRestaurant see
        // the latest ones.
        mResult = mAdapter.getResults();
        // Ends the loading state and re-enables the sort label that onSortOptionSelected disabled.
        mLoading = false;
        enableHeaderLabel(true);
    }

    public final void showListLoadingView() {
        if (mFooter != null) {
            mFooter.setVisibility(View.VISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * With fade false the footer hides at once; with true it waits until the list attaches a child
     * view.
     */
    public final void hideListLoadingView(boolean fade) {
        if (mFooter != null) {
            if (fade) {
                // Once we have loaded all items, wait to hide the footer until a
                // child view is attached to the list.
                mRecyclerView.addOnChildAttachStateChangeListener(new ChildAttachListener(this));
            } else {
                mFooter.setVisibility(View.GONE);
            }
        }
    }

    public final void showPageLoadingView() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    public final void hidePageLoadingView() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * After having loaded some reviews, if there's either an error or nothing to show then take the appropriate steps
     * to make that happen.
     *
     * @return <code>true</code> if there was an error or nothing to show.
     */
    public final boolean handleErrorsOrEmpty(final VolleyError error) {

        boolean hasError = error != null;
        // An adapter count of 0 or less counts as empty.
        boolean isEmpty = mAdapter.getItemCount() <= 0;

        if (!hasError && !isEmpty) {
            return false;
        }

        Timber.d("No reviews:%s", (hasError ? error.getLocalizedMessage() : "no error"));

        // A message replaces the list only when no page has loaded yet; a failure on a later page
        // keeps the reviews already shown.
        if (mCurrentPage == 0) {
            if (hasError) {
                setErrorMessage(getString(2131887458));
            } else {
                showEmptyMessage();
            }
        }

        return true;
    }

    public final void setErrorMessage(final CharSequence errorMessage) {

        // Kept so onStart and onSaveInstanceState can show the message again after recreation.
        mErrorMessage = errorMessage;
        // Hide the aggregate score block in the header.
        mHeader.findViewById(R.id.aggregate_stars).setVisibility(View.GONE);

        final TextView errorView = mEmptyView.findViewById(android.R.id.message);
        errorView.setText(errorMessage);

        mEmptyView.setVisibility(View.VISIBLE);
        // The list and the background stripe are hidden so that only the message shows.
        mRecyclerView.setVisibility(View.GONE);
        mBackgroundStripe.setVisibility(View.GONE);
    }

    /**
     * If we have no reviews, display something for the user to see instead of empty space.
     */
    public final void showEmptyMessage() {
        // Example: a restaurant with 0 reviews ends up on page 1 with a total of 1, so the single
        // EMPTY_REVIEW row is the whole list.
        mRequest.setPageNumber(1);
        mTotalAvailable = 1;
        mAdapter.setTotalAvailable(1);

        // An anonymous result whose getReviews builds a new one-item list holding EMPTY_REVIEW on
        // every call.
        mResult = new ReviewsResult() {
            @NonNull @Override
            public ArrayList<Review> getReviews() {
                return new ArrayList<>(Collections.singletonList(EMPTY_REVIEW));
            }
        };
        mAdapter.setResults(mResult);
        mBackgroundStripe.setVisibility(View.GONE);
    }

    /**
     * Only whole-data changes and insertions reach onDataChanged; removals, such as the ones
     * updateAdapter reports, fall to the base class's empty methods.
     */
    public class ReviewsObserver extends RecyclerView.AdapterDataObserver {

        /**
         * Private, so only the enclosing fragment creates observers.
         */
        private ReviewsObserver() {}

        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }
    }

    /**
     * Static and holding only a weak reference, so a listener still waiting does not keep a
     * destroyed fragment reachable.
     */
    public static class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
        private final WeakReference<RestaurantDetailReviewsFragment> fragmentRef;

        public ChildAttachListener(final RestaurantDetailReviewsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChildViewAttachedToWindow(final View childView) {
            RestaurantDetailReviewsFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.hideListLoadingView(false);
                fragment.mRecyclerView.removeOnChildAttachStateChangeListener(this);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(final View childView) {
            // No-op
        }
    }
}
